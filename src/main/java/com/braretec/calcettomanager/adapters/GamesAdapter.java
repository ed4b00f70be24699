/*
 * Feeds the list of played games. Each row shows a month-and-year header when the month differs
 * from the row above, then the player count, the field (or "-"), the date with time and the score.
 * Non-local games can also show an invitation or draft icon. Rows are recycled through a
 * ViewHolder kept in the view tag, so every optional part is reset or rewritten on each bind. A
 * tap stores the game on the shared BaseFragment and opens GameDetailsFragment. A month gets a
 * single header only when its games sit next to each other in the list.
 */
package com.braretec.calcettomanager.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.fragments.BaseFragment;
import com.braretec.calcettomanager.fragments.GameDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.List;

/*
** "Partite Disputate"
* Adapter
 */
public class GamesAdapter extends android.widget.BaseAdapter {

	protected LayoutInflater inflater;
    protected List<Game> mListe;
	private final BaseFragment  mFragment;
	/**
	 * Static, so all instances share it. It formats the full month name, a dash and the four-digit
	 * year, and that text is both the header and the key compared between neighbouring rows.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("MMMM - yyyy");

    public GamesAdapter(BaseFragment _mFragment, List<Game> mListe) {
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

    	// convertView is a row handed back for reuse. The holder is built only when it is null, so
    	// the findViewById lookups run once per inflated row.
    	View rowView = convertView;
    	ViewHolder viewHolder;

    	if (rowView == null) {

    		rowView = inflater.inflate(R.layout.item_game_list, null);

			viewHolder = new ViewHolder();
			viewHolder.pnlItemPlayerSeparator = (RelativeLayout)rowView.findViewById(R.id.pnlItemPlayerSeparator);
			viewHolder.txtItemPlayerSeparator = (TextView)rowView.findViewById(R.id.txtItemPlayerSeparator);
			viewHolder.txtItemGameNumber = (TextView)rowView.findViewById(R.id.txtItemGameNumber);
			viewHolder.txtItemGameDate = (TextView)rowView.findViewById(R.id.txtItemGameDate);
			viewHolder.txtItemGameField = (TextView)rowView.findViewById(R.id.txtItemGameField);
			viewHolder.txtItemGameResult = (TextView)rowView.findViewById(R.id.txtItemGameResult);
			viewHolder.imgItemGameIcon = (ImageView)rowView.findViewById(R.id.imgItemGameIcon);

			rowView.setTag(viewHolder);
		}

		// ******* RECYCLING ********
		viewHolder = (ViewHolder)rowView.getTag();

		// getPlayersNumber and both goal counts must be non-null, since toString() is called on
		// them directly. The field falls back to "-" when it is null or empty.
		Game currentGame = mListe.get(position);

		// MESE E ANNO
		viewHolder.pnlItemPlayerSeparator.setVisibility(View.GONE);
		String mesePrecedente = "";
		// Row 0 keeps the empty string, which never equals a formatted month, so the first row
		// always gets a header. A later row gets one only when its month-year text differs from
		// the previous row's.
		if ((position -1) >= 0)  mesePrecedente = sdf.format(mListe.get(position -1).getDate().getTime());
		String meseCorrente = sdf.format(mListe.get(position).getDate().getTime());
		if (!mesePrecedente.equals(meseCorrente)){
			viewHolder.pnlItemPlayerSeparator.setVisibility(View.VISIBLE);
			viewHolder.txtItemPlayerSeparator.setText(meseCorrente);
		}

		// NUMERO DI GIOCATORI PER PARTITA
		viewHolder.txtItemGameNumber.setText(currentGame.getPlayersNumber().toString());

		// CAMPO DA GIOCO
		if (currentGame.getSoccerField() != null && !currentGame.getSoccerField().equals(""))
            viewHolder.txtItemGameField.setText(currentGame.getSoccerField());
		else
            viewHolder.txtItemGameField.setText("-");

		// DATA PARTITA
		String strData = SimpleDateFormat.getDateInstance().format(currentGame.getDate().getTime());
        // The locale's default date style comes first, then a 24-hour HH:mm time after a space.
        strData = strData + " " + new SimpleDateFormat("HH:mm").format(currentGame.getDate().getTime());
        viewHolder.txtItemGameDate.setText(strData);

		// RISULTATO PARTITA
        String result = currentGame.getNumGoalTeamA().toString() + " - " + currentGame.getNumGoalTeamB().toString();
        // The score reads team A's goals, a spaced dash, then team B's goals.
        viewHolder.txtItemGameResult.setText(result);

		// ONCLICK LISTENER PER PARTITA SELEZIONATA
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The game is read from the list at tap time, and the selection is stored on the
				// fragment before the details fragment is shown. The game last held in memory is
				// dropped, so the details load again (with the remote states of an online game).
				Game _game = mListe.get(position);
				mFragment.setSelectedGame(_game);
				mFragment.setCurrentGame(null);
				mFragment.showFragment(new GameDetailsFragment(),true);
			}
		});	
		
		// ICONE PARTITA/INVITO
		viewHolder.imgItemGameIcon.setVisibility(View.GONE);
		// The icon is hidden above for every row and shown only here. A local game never has one.
		// Any other game shows the ticket when the current user's Facebook id differs from the
		// game's Facebook user id. It shows the work icon when the ids match and the game is a
		// draft (BOZZA).
		if (currentGame.getTipoPartita() != Game.TipoPartita.LOCALE)
		{
			// CASO INVITO!!
			if (!mFragment.getCurrentUser().getFacebookId().equals(currentGame.getFacebookUserId()))
			{
				viewHolder.imgItemGameIcon.setVisibility(View.VISIBLE);
				viewHolder.imgItemGameIcon.setImageResource(R.drawable.ic_ticket_small);
			}
			else
				// CASO BOZZA!!
				if (currentGame.getTipoPartita() == Game.TipoPartita.BOZZA)
				{
					viewHolder.imgItemGameIcon.setVisibility(View.VISIBLE);
					viewHolder.imgItemGameIcon.setImageResource(R.drawable.ic_work);
				}
		}

	    return rowView;
    }

	// ****************************************************************
	// ************************ VIEW HOLDER ***************************
	private class ViewHolder {
		/**
		 * Views looked up once per inflated row and reused while the row is recycled.
		 */
		public TextView txtItemPlayerSeparator;
		public RelativeLayout pnlItemPlayerSeparator;
		public TextView txtItemGameNumber;
		public TextView txtItemGameDate;
		public TextView txtItemGameField;
		public TextView txtItemGameResult;
		public ImageView imgItemGameIcon;
	}
	// ********************* END OF VIEW HOLDER ***********************
	// ****************************************************************

}
