package com.braretec.calcettomanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.FieldsAdapter;
import com.braretec.calcettomanager.domain.SoccerField;

import java.util.List;

// AGGIUNGI PARTITA step 2
public class NewGameStep2Fragment extends BaseFragment {

	private TextView txtGameFieldNewEdit = null;
	private ListView lstGameFieldList = null; 
	private TextView txtGameFieldListEmpty = null;	
	private List<SoccerField> soccerFieldsList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newgame_step2, container, false);
		initFragment(getString(R.string.titolo_partita_step2),view,true);
		initView(view);
		initButtons(view);
		// Runs after initView, which looks up the list and empty-text views used here.
		loadSoccerFieldsList();
		initGameDetails();
		return view;
	}
	
	// carica la lista dei campi di calcio
	private void loadSoccerFieldsList() {
		try {
			// estrae i campi dal database
			soccerFieldsList = getDatabaseHelper().getElencoCampi();					
			// crea l'adapter dei campi
			FieldsAdapter adapter = new FieldsAdapter(this,soccerFieldsList);
			lstGameFieldList.setAdapter(adapter);				
			// se non ci sono elementi visualizza il messaggio di lista vuota
			if(soccerFieldsList.size() > 0)
			{
				// Only the empty-list text is toggled. The list view stays visible even with no
				// fields.
				txtGameFieldListEmpty.setVisibility(View.GONE);
			}else
			{
				txtGameFieldListEmpty.setVisibility(View.VISIBLE);
			}			
		} catch (Exception e) {
			// Any exception, including a failed database read, ends up here. onCreateView still
			// continues, so a field name can still be typed.
			generaMessaggioDiErrore(getString(R.string.error_app));
		}	
	}
	
	// inizializza la view gestendo i componenti grafici
	private void initView(View v) {
		((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		txtGameFieldNewEdit = (TextView)v.findViewById(R.id.txtGameFieldNewEdit);
    	lstGameFieldList = (ListView)v.findViewById(R.id.lstGameFieldList);
    	txtGameFieldListEmpty = (TextView) v.findViewById(R.id.txtGameFieldListEmpty);		
	}
	
	// inizializza i bottoni con i relativi listeners
	private void initButtons(View v) {
		// inizializza i bottoni
		Button btnNext = (Button)v.findViewById(R.id.btnNext);
		if(btnNext != null){
			btnNext.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						onNextTouched();
		  			}
					return false;
				}
			});
		}
	}

	// inizializza i dettagli della partita (campo)
	private void initGameDetails() {
		// The name stored in the current game is shown again when returning to this step.
		txtGameFieldNewEdit.setText(getCurrentGame().getSoccerField());		
	}
	
	// vai al prossimo step
	protected void onNextTouched() {
		// There is no check here: a blank entry is stored as an empty string and the wizard still
		// moves to step 3.
		String nomeCampo = txtGameFieldNewEdit.getText().toString().trim();
		// memorizza il campo di calcio scelto dall'utente (testuale)
		getCurrentGame().setSoccerField(nomeCampo);
		showFragment(new NewGameStep3Fragment(), true);
	}

}
