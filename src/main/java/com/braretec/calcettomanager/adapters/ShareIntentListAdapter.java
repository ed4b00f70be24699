/*
 * Fills each row of the share list with the label and icon that the package manager loads for a
 * ResolveInfo item. It reuses a recycled row when the list offers one and otherwise inflates the
 * layout given to the constructor.
 */
package com.braretec.calcettomanager.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;

/**
 * Rows of the share dialog: each app's icon and label. Items are ResolveInfo.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {
	private int layoutId;

	public ShareIntentListAdapter(Context context, int layoutId, Object[] items) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds both views, so inflating only when convertView is null
		// avoids a new view on every scroll. attachToRoot is false because the list adds the row
		// itself.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		// Every item must be a ResolveInfo, because any other object makes this cast throw
		// ClassCastException.
		ResolveInfo info = (ResolveInfo) getItem(position);
		PackageManager pm = getContext().getPackageManager();
		((TextView) row.findViewById(R.id.txtShareLabel)).setText(info.loadLabel(pm));
		((ImageView) row.findViewById(R.id.imgShareIcon)).setImageDrawable(info.loadIcon(pm));
		return row;
	}
}
