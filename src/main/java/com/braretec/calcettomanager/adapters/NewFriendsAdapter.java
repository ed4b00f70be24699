/*
 * Lists Facebook friends for the new-friends flow. Each row shows the friend's name and a cropped
 * profile picture loaded by the friend's id. Rows are recycled through a ViewHolder kept in the
 * view tag. A tap stores the friend as the application's selected Facebook user and opens
 * NewFriendsFragmentStep2. Any exception in that step is shown in an alert dialog with its
 * message.
 */
package com.braretec.calcettomanager.adapters;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.FacebookFriend;
import com.braretec.calcettomanager.fragments.BaseFragment;
import com.braretec.calcettomanager.fragments.NewFriendsFragmentStep2;

import java.text.SimpleDateFormat;
import java.util.List;

/*
** "Nuovi Amici"
* Users Adapter
 */
public class NewFriendsAdapter extends android.widget.BaseAdapter {

	static SimpleDateFormat sdf = new SimpleDateFormat("MMMM - yyyy");
	protected LayoutInflater inflater;
	protected List<FacebookFriend> mListe;
	private final BaseFragment mFragment;

    public NewFriendsAdapter(BaseFragment _mFragment, List<FacebookFriend> mListe) {
		inflater = LayoutInflater.from(_mFragment.getActivity());
		this.mListe = mListe;
		this.mFragment = _mFragment;
	}

    @Override
    public int getCount() {
    	return mListe.size();
    }

	@Override
    public Object getItem(int position)
    {
    	return mListe.get(position);
    }

	@Override
    public long getItemId(int position)
    {
    	return position;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	View rowView = convertView;
    	ViewHolder viewHolder;

    	if (rowView == null) {

    		rowView = inflater.inflate(R.layout.item_new_friends_list, null);

			viewHolder = new ViewHolder();
			viewHolder.txtItemPlayerName = (TextView)rowView.findViewById(R.id.txtItemPlayerName);
			viewHolder.imgItemPlayerImage = (ProfilePictureView)rowView.findViewById(R.id.imgItemPlayerImage);
            // Cropping is set once, when the row is created, and kept while the view is recycled.
            viewHolder.imgItemPlayerImage.setCropped(true);

			rowView.setTag(viewHolder);
		}

		// ******* RECYCLING ********
		viewHolder = (ViewHolder)rowView.getTag();

		// Name and picture are rewritten on every bind, so a recycled row never keeps another
		// friend's data.
		FacebookFriend currentFriend = mListe.get(position);

		// NOME UTENTE
        viewHolder.txtItemPlayerName.setText(currentFriend.getNome());

		// PROFILE PICTURE POS.
        viewHolder.imgItemPlayerImage.setProfileId(currentFriend.getId());

		// ONCLICK LISTENER PER UTENTE SELEZIONATO
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The friend is read from the list at tap time, by the position captured when the
				// row was bound.
				FacebookFriend _user = mListe.get(position);

				// The host activity must be a BaseFragmentActivity, otherwise the cast throws and
				// the catch shows the dialog. The friend is stored on the application before the
				// next fragment is created.
				try		{
					((BaseFragmentActivity)mFragment.getActivity()).getCMApplication().setSelectedFacebookUser(_user);
					((BaseFragmentActivity)mFragment.getActivity()).showFragment(new NewFriendsFragmentStep2(),true);	}
				catch(Exception e) { new AlertDialog.Builder(mFragment.getActivity()).setTitle("Argh").setMessage(e.getMessage()).setIcon(R.drawable.ic_launcher).setNeutralButton("Close", null).show(); }
			}
		});

	    return rowView;
    }

	// ****************************************************************
	// ************************ VIEW HOLDER ***************************
	private class ViewHolder {
		public TextView txtItemPlayerName;
		public ProfilePictureView imgItemPlayerImage;
	}
	// ********************* END OF VIEW HOLDER ***********************
	// ****************************************************************


}
