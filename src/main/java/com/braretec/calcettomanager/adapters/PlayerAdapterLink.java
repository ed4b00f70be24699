/*
 * Lists players as rows showing the name and localized role, and opens a player's detail screen
 * when the row is tapped. getView builds each row from the shared player list and attaches a click
 * listener. That listener first stores the player's Facebook id as the application's current
 * player id, then shows a new PlayersDetailFragment. The context must be a BaseFragmentActivity
 * for the tap to succeed.
 */
package com.braretec.calcettomanager.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.fragments.PlayersDetailFragment;
import com.braretec.calcettomanager.utils.Utilita;

import java.util.List;

public class PlayerAdapterLink extends BaseAdapter {
	protected LayoutInflater inflater;
	protected Context mContext;
	protected List<Player> mListe;
	protected boolean isLoggato;
	
	public PlayerAdapterLink(Context _context, List<Player> _mListe, boolean _isLoggato) {
		inflater = LayoutInflater.from(_context);
		mContext = _context;
		mListe=_mListe;
		isLoggato=_isLoggato;
	}

	@Override
	public int getCount() {
		return mListe.size();
	}

	@Override
	public Object getItem(int position) {
		return mListe.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id names a different player once the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a new row, so the listener attached below always belongs to this
		// position.
		View view = inflater.inflate(R.layout.item_player_list_link, null);
		
		TextView txtItemPlayerName=(TextView)view.findViewById(R.id.txtItemPlayerName);
		txtItemPlayerName.setText(mListe.get(position).getNome());
		
		TextView txtItemPlayerRole=(TextView)view.findViewById(R.id.txtItemPlayerRole);
		String ruolo=Utilita.traduciRuolo(mListe.get(position).getData().getRuolo(), mContext);
		txtItemPlayerRole.setText(ruolo);

        view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
                    String id=mListe.get(position).getFacebookId();
					((BaseFragmentActivity)mContext).getCMApplication().setCurrentPlayerId(id);
					((BaseFragmentActivity)mContext).showFragment(new PlayersDetailFragment(),true);					

				} catch (Exception e) {
					// Any failure in the tap handler, such as the context not being a
					// BaseFragmentActivity, is caught and shown in a dialog with the exception
					// message.
					new AlertDialog.Builder(mContext)
					.setTitle("Argh")
					.setMessage(e.getMessage())
					.setIcon(R.drawable.ic_launcher)
					.setNeutralButton("Close", null)
					.show();
				}
			}
        
        });
        return view;
	}
	

}
