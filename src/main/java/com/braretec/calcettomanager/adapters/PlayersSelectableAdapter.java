/*
 * Shows a selectable list of players for a game, where each row's invite button shows and changes
 * that player's selection state. The constructor fixes one mode for the whole list from the game.
 * The mode is closed if the game's date is already past, otherwise local or online by game type.
 * getView derives each row's button mode from that list mode and the player, initializes the
 * button with the player's stored state, and writes the button's state back into the player after
 * init and on every click. getSelectedPlayers then reads the players flagged as selected from the
 * same shared list.
 */
package com.braretec.calcettomanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.utils.Utilita;
import com.braretec.calcettomanager.views.InviteButton4;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayersSelectableAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Context mContext;
	protected List<Player> mListe;
	private Integer totalPlayers;
	private TipoModalitaAdapter modalita;
	private User currentUser;
	
	public PlayersSelectableAdapter(Context _context, List<Player> _mListe,Game _currentGame,User _currentUser) {
		inflater = LayoutInflater.from(_context);
		mContext = _context;
		mListe=_mListe;
		currentUser=_currentUser;
		totalPlayers=_currentGame.getPlayersNumber();
		// Calendar.compareTo orders by time, so a game dated before now gives a negative result
		// and the list is closed whatever its game type; the mode is not recomputed later.
		if (_currentGame.getDate().compareTo(Calendar.getInstance())<0) modalita=TipoModalitaAdapter.CHIUSA;
		else {
			if (_currentGame.getTipoPartita()==Game.TipoPartita.LOCALE) modalita=TipoModalitaAdapter.LOCALE;
			else modalita=TipoModalitaAdapter.ONLINE;
		}
	}

	@Override
	public int getCount() {
		return mListe.size();
	}
	
	/**
	 * Builds a new list on each call, in list order; it is empty when no player reports
	 * isSelected.
	 */
	public List<Player> getSelectedPlayers() {
		List<Player> giocatoriSel=new ArrayList<Player>();
		for (Player g:mListe) {
			if (g.isSelected()) giocatoriSel.add(g);
		}
		
		return giocatoriSel;
	}

	@Override
	public Object getItem(int position) {
		return mListe.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private enum TipoModalitaAdapter {
		CHIUSA,LOCALE,ONLINE
	}
	
	static class ViewHolder {
	    public TextView txtItemPlayerName;
	    public TextView txtItemPlayerRole;
	    public TextView txtItemPlayerVal;
		public ImageView imgItemPlayerImage;
		public InviteButton4 btnItemPlayerClick;
		public ImageView imgItemPlayerPhone;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		// reuse views
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.item_player_sel_list, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.txtItemPlayerName = (TextView) rowView.findViewById(R.id.txtItemPlayerName);
			viewHolder.txtItemPlayerRole = (TextView) rowView.findViewById(R.id.txtItemPlayerRole);
			viewHolder.txtItemPlayerVal=(TextView)rowView.findViewById(R.id.txtItemPlayerVal);
			viewHolder.imgItemPlayerImage = (ImageView) rowView.findViewById(R.id.imgItemPlayerImage);
			viewHolder.btnItemPlayerClick=(InviteButton4)rowView.findViewById(R.id.btnItemPlayerClick);
			viewHolder.imgItemPlayerPhone = (ImageView) rowView.findViewById(R.id.imgItemPlayerPhone);
			rowView.setTag(viewHolder);
		}
		
		final ViewHolder holder = (ViewHolder) rowView.getTag();

		Player p = mListe.get(position);	

		holder.txtItemPlayerName.setText(p.getNome());
		
		String ruolo=Utilita.traduciRuolo(p.getData().getRuolo(), mContext);
		holder.txtItemPlayerRole.setText(ruolo);
		
		holder.txtItemPlayerVal.setText(p.getPunteggio());
		
		// The app icon marks CM users only in online mode; every other row gets the generic image,
		// and one is set on each bind so a recycled row never keeps the old icon.
		if (modalita==TipoModalitaAdapter.ONLINE && p.isCMUser()) holder.imgItemPlayerImage.setImageResource(R.drawable.ic_launcher);
		else holder.imgItemPlayerImage.setImageResource(R.drawable.img_player_small);

		// For example, in an online game the signed-in user's row gets CHIUSO, another CM user
		// gets UTENTE_CM, and a non-CM player with a phone gets UTENTE_LOCALE_SMS.
		InviteButton4.TipoModalitaBottone mode;
		if (modalita==TipoModalitaAdapter.CHIUSA) mode=InviteButton4.TipoModalitaBottone.CHIUSO;
		else if (modalita==TipoModalitaAdapter.LOCALE) {
			if (p.hasTelefono()) mode=InviteButton4.TipoModalitaBottone.UTENTE_LOCALE_SMS;
			else mode=InviteButton4.TipoModalitaBottone.UTENTE_LOCALE;
		}
		else {
			if (p.getFacebookId().equals(currentUser.getFacebookId())) mode=InviteButton4.TipoModalitaBottone.CHIUSO;
			else if (p.isCMUser()) mode=InviteButton4.TipoModalitaBottone.UTENTE_CM;
			else {
				if (p.hasTelefono()) mode=InviteButton4.TipoModalitaBottone.UTENTE_LOCALE_SMS;
				else mode=InviteButton4.TipoModalitaBottone.UTENTE_LOCALE;
			}
		}

		
		// Reset to GONE first because the row may be recycled from a player who had a phone.
		holder.imgItemPlayerPhone.setVisibility(View.GONE);
		if (p.hasTelefono()) holder.imgItemPlayerPhone.setVisibility(View.VISIBLE);
		
		holder.btnItemPlayerClick.init(mode, p.getStatoSelezione());
		// Keeps the player in step with whatever state the button reports after init, so
		// getSelectedPlayers and later redraws see the same value.
		p.setStatoSelezione(holder.btnItemPlayerClick.getStatoSelezionato());
		// The tag is replaced on every bind, so the listener reads the player this recycled row
		// currently shows rather than the one the row was built for.
		holder.btnItemPlayerClick.setTag(p);
		holder.btnItemPlayerClick.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String state = holder.btnItemPlayerClick.getStatoSelezionato();
				Player gioc1=(Player)holder.btnItemPlayerClick.getTag();
				gioc1.setStatoSelezione(state);
				// Redraws all rows so each button is re-initialized from the updated states.
				notifyDataSetChanged(); //rinfresco la lista
			}
		});
		
		return rowView;
	}
	
}
