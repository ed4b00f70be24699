/*
 * Shows two lists of scorers side by side, one scorer from each list per row. The row count is the
 * size of the longer list. In each row, a side whose list has run out is blanked and its icon
 * hidden. A scorer who scored more than once gets a count such as x3 beside the name.
 */
package com.braretec.calcettomanager.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.ScorerPlayer;
import com.braretec.calcettomanager.fragments.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.List;

public class ScorerAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected List<ScorerPlayer> mListe;
	protected List<ScorerPlayer> mListeB;
	
	static SimpleDateFormat sdf=new SimpleDateFormat("MMMM - yyyy");
	private final BaseFragment mFragment;
	
	/**
	 * The inflater comes from the fragment's activity, so the fragment must be attached when the
	 * adapter is built.
	 */
	public ScorerAdapter(BaseFragment _mFragment,List<ScorerPlayer> mListe,List<ScorerPlayer> mListeB) {
		inflater = LayoutInflater.from(_mFragment.getActivity());
		this.mListe=mListe;
		this.mListeB=mListeB;
		this.mFragment=_mFragment;
	}

	@Override
	public int getCount() {
		// For example, 3 scorers in the first list and 1 in the second give 3 rows, with the
		// second column blank in rows 1 and 2.
		return Math.max(mListe.size(), mListeB.size());
	}

	@Override
	public Object getItem(int position) {
		// Column A's scorer of the row; null where column A is blank, as getView shows it.
		return position < mListe.size() ? mListe.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class ViewHolder {
		ImageView imgScorer;
		TextView txtScorerName;
		TextView txtScorerNum;
		ImageView imgScorerB;
		TextView txtScorerNameB;
		TextView txtScorerNumB;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so each branch below sets visibility and both texts; a blank side
		// would otherwise keep a previous scorer.
		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_scorer, null);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.imgScorer=(ImageView)rowView.findViewById(R.id.imgScorer);
			viewHolder.txtScorerName=(TextView)rowView.findViewById(R.id.txtScorerName);
			viewHolder.txtScorerNum=(TextView)rowView.findViewById(R.id.txtScorerNum);
			viewHolder.imgScorerB=(ImageView)rowView.findViewById(R.id.imgScorerB);
			viewHolder.txtScorerNameB=(TextView)rowView.findViewById(R.id.txtScorerNameB);
			viewHolder.txtScorerNumB=(TextView)rowView.findViewById(R.id.txtScorerNumB);
			rowView.setTag(viewHolder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();	
		
		if (position<mListe.size()) {
			ScorerPlayer currentScorer = mListe.get(position);
			holder.imgScorer.setVisibility(View.VISIBLE);
			holder.txtScorerName.setText(currentScorer.getName());
			// Cleared first so a count of 1 shows nothing, while getNum of 2 shows x2.
			holder.txtScorerNum.setText("");
			if (currentScorer.getNum()>1) holder.txtScorerNum.setText("x"+currentScorer.getNum());
		}
		else {
			holder.imgScorer.setVisibility(View.GONE);
			holder.txtScorerName.setText("");
			holder.txtScorerNum.setText("");
		}
		// The second column follows the same rules, independently of the first.
		if (position<mListeB.size()) {
			ScorerPlayer currentScorerB = mListeB.get(position);
			holder.imgScorerB.setVisibility(View.VISIBLE);
			holder.txtScorerNameB.setText(currentScorerB.getName());
			holder.txtScorerNumB.setText("");
			if (currentScorerB.getNum()>1) holder.txtScorerNumB.setText("x"+currentScorerB.getNum());
		}
		else {
			holder.imgScorerB.setVisibility(View.GONE);
			holder.txtScorerNameB.setText("");
			holder.txtScorerNumB.setText("");
		}
		
		return rowView;
	}
	

}
