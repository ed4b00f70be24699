/*
 * Lists soccer fields by description for the new-game flow. Tapping a row writes that description
 * onto the fragment's current game, then opens NewGameStep3Fragment. The fragment passed in
 * supplies the activity for the inflater, the current game and the navigation.
 */
package com.braretec.calcettomanager.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.SoccerField;
import com.braretec.calcettomanager.fragments.BaseFragment;
import com.braretec.calcettomanager.fragments.NewGameStep3Fragment;

import java.util.List;

public class FieldsAdapter extends android.widget.BaseAdapter {
	protected LayoutInflater inflater;
	protected List<SoccerField> mListe;

	private BaseFragment mFragment;

	public FieldsAdapter(BaseFragment _mFragment, List<SoccerField> mListe) {
		inflater = LayoutInflater.from(_mFragment.getActivity());
		this.mListe = mListe;
		this.mFragment = _mFragment;
	}

    public int getCount() {
    	return mListe.size();
    }

    public Object getItem(int position)
    {
    	return mListe.get(position);
    }

    public long getItemId(int position)
    {
    	return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
    	View view;
	    // A new row is inflated on each call and convertView is not reused, so no text or listener
	    // carries over from an earlier row.
	    view = inflater.inflate(R.layout.item_field_list, null);
    	try {
		    TextView texte1Recup = (TextView) view.findViewById(R.id.nome);
		    texte1Recup.setText(mListe.get(position).getDescrizione());
		    view.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
				    String nomeCampo = mListe.get(position).getDescrizione();
				    // Only the description string is stored on the game, and it is read from the
				    // list again at tap time.
				    mFragment.getCurrentGame().setSoccerField(nomeCampo);
				    mFragment.showFragment(new NewGameStep3Fragment(), true);
			    }
		    });

	    } catch(Exception e) { System.out.println(e.getMessage()); }

	    return view;
    }
}
