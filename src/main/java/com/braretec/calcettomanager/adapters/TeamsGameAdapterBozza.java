/*
 * Shows a read-only two-column table for a match draft, pairing the player at each index of team A
 * with the player at the same index of team B. The row count and getItem come from team A only, so
 * team B must have at least as many players or getView throws. Each side shows the name, the
 * localized role, a profile picture loaded through FacebookImageLoader, and a state icon from
 * getImageFromState. That method compares players with the current user of the hosting
 * BaseFragmentActivity.
 */
package com.braretec.calcettomanager.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.utils.FacebookImageLoader;
import com.braretec.calcettomanager.utils.Utilita;

import java.util.List;

public class TeamsGameAdapterBozza extends TeamsGameAdapterBase{
	private LayoutInflater inflater;
	private List<Player> mTeamA;
	private List<Player> mTeamB;
	private Activity mContext;

	/**
	 * The activity must be a BaseFragmentActivity, since getCurrentUser casts it.
	 */
	public TeamsGameAdapterBozza(Activity _context, List<Player> _teamA, List<Player> _teamB) {
		inflater = _context.getLayoutInflater();
		mContext = _context;
		mTeamA = _teamA;
		mTeamB = _teamB;
	}

	@Override
	public int getCount() {
		return mTeamA.size();
	}

	@Override
	public Object getItem(int position) {
		return mTeamA.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
	    public TextView txtItemPlayerName;
	    public TextView txtItemPlayerNameB;
	    public TextView txtItemPlayerRole;
	    public TextView txtItemPlayerRoleB;
	    public ImageView imgProfilePicture;
	    public ImageView imgProfilePictureB;
	    public ImageView imgPlayerState;
	    public ImageView imgPlayerStateB;
	}
	
	/**
	 * Throws ClassCastException if the activity is not a BaseFragmentActivity.
	 */
	public User getCurrentUser() {
		return ((BaseFragmentActivity)mContext).getCurrentUser();
	}
 
    /**
     * Every row is disabled, so the list does not treat taps on them as item clicks.
     */
    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	

		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_player_game_list_bozza, null);
			// configure view holder
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtItemPlayerName = (TextView) rowView.findViewById(R.id.txtItemPlayerName);
			viewHolder.txtItemPlayerNameB = (TextView) rowView.findViewById(R.id.txtItemPlayerNameB);
			viewHolder.txtItemPlayerRole = (TextView) rowView.findViewById(R.id.txtItemPlayerRole);
			viewHolder.txtItemPlayerRoleB = (TextView) rowView.findViewById(R.id.txtItemPlayerRoleB);
			viewHolder.imgProfilePicture = (ImageView) rowView.findViewById(R.id.imgProfilePicture);
			viewHolder.imgProfilePictureB = (ImageView) rowView.findViewById(R.id.imgProfilePictureB);
			viewHolder.imgPlayerState = (ImageView) rowView.findViewById(R.id.imgPlayerState);
			viewHolder.imgPlayerStateB = (ImageView) rowView.findViewById(R.id.imgPlayerStateB);
			rowView.setTag(viewHolder);
		}

		// fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();	
		final Player currentPlayer = mTeamA.get(position);

		holder.txtItemPlayerName.setText(currentPlayer.getNome());
		String ruolo = Utilita.traduciRuolo(currentPlayer.getData().getRuolo(), mContext);
		holder.txtItemPlayerRole.setText(ruolo);
		
		// The icon is set on every bind, so a recycled row never keeps the previous pair's state.
		holder.imgPlayerState.setImageResource(getImageFromState(currentPlayer));
		
		// Only CM users have their Facebook id passed to the loader, and a load is requested on
		// every bind either way, so each recycled row asks for its own player's picture.
		if (currentPlayer.isCMUser()) FacebookImageLoader.getInstance(mContext).loadImage(currentPlayer.getFacebookId(), holder.imgProfilePicture);
		else FacebookImageLoader.getInstance(mContext).loadImage("", holder.imgProfilePicture);
		
		final Player currentPlayerB = mTeamB.get(position);

		holder.txtItemPlayerNameB.setText(currentPlayerB.getNome());
		String ruoloB = Utilita.traduciRuolo(currentPlayerB.getData().getRuolo(), mContext);
		holder.txtItemPlayerRoleB.setText(ruoloB);
		
		holder.imgPlayerStateB.setImageResource(getImageFromState(currentPlayerB));

		if (currentPlayerB.isCMUser()) FacebookImageLoader.getInstance(mContext).loadImage(currentPlayerB.getFacebookId(), holder.imgProfilePictureB);
		else FacebookImageLoader.getInstance(mContext).loadImage("", holder.imgProfilePictureB);
		
		return rowView;
	}
	
	/**
	 * Maps the selection state to an icon: "N" gives ic_accept_no, "S" gives ic_accept_ok, "?1"
	 * gives ic_check_sms, and any other value gives ic_check_off. For "?", the invite icon appears
	 * only for a CM user who is not the current user. For example, the current user in state "?"
	 * keeps the default ic_check. A null state throws on equals.
	 */
	private int getImageFromState(Player p) {
		int stateImg=R.drawable.ic_check;
		
		if (p.getStatoSelezione().equals("N")) stateImg=R.drawable.ic_accept_no;
		else if (p.getStatoSelezione().equals("S")) stateImg=R.drawable.ic_accept_ok;
		else if (p.getStatoSelezione().equals("?")) {
			// invito solo per utenti CM diversi dall'utente corrente
			if (!p.getFacebookId().equals(getCurrentUser().getFacebookId()) && p.isCMUser()) stateImg=R.drawable.ic_invite;
		}
		else if (p.getStatoSelezione().equals("?1")) stateImg=R.drawable.ic_check_sms;
		else stateImg=R.drawable.ic_check_off;
		
		return stateImg;
	}
	

}
