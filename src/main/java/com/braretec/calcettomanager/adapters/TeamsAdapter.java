/*
 * Shows one team's players as formation rows, with isLeft choosing a left-side or right-side
 * layout. Each row shows the player's name and the first letter of the localized role. The
 * background is picked from the raw role code: P, D, C or A get their own drawable, and anything
 * else gets the no-role drawable.
 */
package com.braretec.calcettomanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.utils.Utilita;

import java.util.List;

public class TeamsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Player> mListe;
	private Context mContext;
	private boolean isLeft;

	public TeamsAdapter(Context _context, List<Player> _team, boolean _isLeft) {
		inflater = LayoutInflater.from(_context);
		mContext = _context;
		mListe = _team;
		isLeft=_isLeft;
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
		return position;
	}
	
	/**
	 * This only swaps the list reference; the caller has to call notifyDataSetChanged for the list
	 * to redraw.
	 */
	public void setSquadre(List<Player> _team) {
		mListe=_team;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	

		View view=null;
		if (isLeft)	view = inflater.inflate(R.layout.item_form_l, null);
		else view = inflater.inflate(R.layout.item_form_r, null);
		
		TextView dsRuolo = (TextView)view.findViewById(R.id.dsRuolo);
		// The letter is set only when the layout has dsRuolo and the translated role is not blank;
		// a blank role leaves whatever text the layout defines.
		if (dsRuolo!=null) {
	    	String ruolo=Utilita.traduciRuolo(mListe.get(position).getData().getRuolo(), mContext);
	    	if (!ruolo.trim().equals("")) dsRuolo.setText(ruolo.substring(0, 1));
	    }
		
		RelativeLayout pnlRuolo=(RelativeLayout)view.findViewById(R.id.pnlRuolo);
		// The background is keyed on the raw code rather than the translated text.
		if (pnlRuolo!=null) {
			if ("P".equals(mListe.get(position).getData().getRuolo())) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_portiere);
			else if ("D".equals(mListe.get(position).getData().getRuolo())) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_difensore);
			else if ("C".equals(mListe.get(position).getData().getRuolo())) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_centrocampista);
			else if ("A".equals(mListe.get(position).getData().getRuolo())) pnlRuolo.setBackgroundResource(R.drawable.bg_ico_attaccante);
			else pnlRuolo.setBackgroundResource(R.drawable.bg_ico_no_ruolo);
		}
	    
		TextView texte1Recup=(TextView)view.findViewById(R.id.firstLine);
		texte1Recup.setText(mListe.get(position).getNome());
		
		return view;
	}
}
