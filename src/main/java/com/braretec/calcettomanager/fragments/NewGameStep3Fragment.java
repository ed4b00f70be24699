package com.braretec.calcettomanager.fragments;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.PlayersSelectableAdapter;
import com.braretec.calcettomanager.domain.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// AGGIUNGI PARTITA step 3
public class NewGameStep3Fragment extends BaseFragment {
	
	private ListView lv = null;
	private List<Player> playersList;
	private TextView emptyText;
	private TextView txtTotale = null;
	
	private PlayersSelectableAdapter adapter = null;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newgame_step3, container, false);
		initFragment(getString(R.string.titolo_partita_step3),view,true);
		initView(view);
		initButtons(view);
		// Must run before initGameDetails, which reads the playersList and adapter set here.
		loadPlayersList();
		initGameDetails();
		apriAlertNovita("cm_news_selectplayers");
		return view;
	}
	
	// inizializza view elementi grafici
	private void initView(View v) {
		((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// riferimenti ai controlli xml		
		// inizializzazione listview
		lv = (ListView)v.findViewById(android.R.id.list);
		emptyText = (TextView) v.findViewById(R.id.lstVuota);
		txtTotale = (TextView) v.findViewById(R.id.txtTotaleSel);
		// inizializzazione box di ricerca
		initFiltroGiocatori(v);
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

	// presetta il giocatore come selezionato
	private void initGameDetails() {
		// azzera il contatore dei giocatori selezionati
		impostaContatoreGiocatori(0);
		// Ricopia informazioni sul giocatore memorizzate in precedenza    
    	for (Player gioc : getCurrentGame().getSelectedPlayers()) {
    		// per ogni elemento della lista dei giocatori principale...
    		for (Player gioc2: playersList) {
    			// se è lo stesso giocatore...
    			if(gioc2.getFacebookId().equals(gioc.getFacebookId()))
    			{
    				// allora setta lo stato selezione
    				gioc2.setStatoSelezione(gioc.getStatoSelezione());
    			}
    		}				
    	}
    	// Counted after the states are copied, so the label reflects the restored selection.
    	impostaContatoreGiocatori(adapter.getSelectedPlayers().size());
    	nascondiAttesa();
	}
		
	// vai al prossimo step
	protected void onNextTouched() {
		Integer num = adapter.getSelectedPlayers().size();
		impostaContatoreGiocatori(num);
		Integer tot = getCurrentGame().getPlayersNumber()*2;
		// se non sono stati selezionati tutti i giocatori
		if(!tot.equals(num))
		{
				Integer mancanti = tot-num;
				generaMessaggioDiAvviso(getString(R.string.error_gioc_sel_non_suff,mancanti.toString()));
		}else
		{
			// memorizza i giocatori selezionati nella partita corrente
			getCurrentGame().getSelectedPlayers().clear();
			getCurrentGame().getSelectedPlayers().addAll(adapter.getSelectedPlayers());
			showFragment(new NewGameStep4Fragment(), true);
		}
	}	
	
	// inizializza filtro di ricerca per i giocatori	
	private void initFiltroGiocatori(final View v)
	{
		final EditText txtSearchGioc = (EditText)v.findViewById(R.id.txtPlayersSearch);	
		txtSearchGioc.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            	filterPlayersList(v,txtSearchGioc.getText().toString().trim());
            }
        });
	}
	
	// filtra lista giocatori
	private void filterPlayersList(final View v,final String filtro)
	{
		final List<Player> filteredPlayersList = new ArrayList<Player>();
    	for (Player g : playersList) {
    		// Uses a case-insensitive prefix match on the name with Italian rules. An empty filter
    		// keeps every player.
    		if(g.getNome().toLowerCase(Locale.ITALY).startsWith(filtro.toLowerCase(Locale.ITALY)))
    		{
    			filteredPlayersList.add(g);
    		}
		}
    	// A new adapter is built on each text change for the list only. The adapter field keeps the
    	// whole roster, so counts and Next also see the selected players the filter hides.
    	PlayersSelectableAdapter filteredAdapter = new PlayersSelectableAdapter(getActivity(),filteredPlayersList,getCurrentGame(),getCurrentUser());
    	// il nuovo adapter deve continuare ad aggiornare il contatore dei selezionati
    	filteredAdapter.registerDataSetObserver(new DataSetObserver() {
			
			@Override
			public void onChanged() {
				super.onChanged();
				// Counts over the adapter field, the whole roster, not the filtered instance this
				// observer was registered on.
				impostaContatoreGiocatori(adapter.getSelectedPlayers().size());
			}
		});
    	// Looks up the same list view as the lv field.
    	ListView lv = (ListView)v.findViewById(android.R.id.list);
		lv.setAdapter(filteredAdapter);
	}
	
	// Carica la lista dei giocatori nella listview
	private void loadPlayersList()
	{
		try {
			// Both views stay hidden while loading. If anything throws, they remain hidden and
			// only the error message appears.
			emptyText.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			// estrae i giocatori dal database
			playersList = getDatabaseHelper().recuperaElencoGiocatori();					
			// crea l'adapter dei giocatori
			adapter = new PlayersSelectableAdapter(getActivity(),playersList,getCurrentGame(),getCurrentUser());				
			// registro un data change observer per il contatore dei selezionati
			adapter.registerDataSetObserver(new DataSetObserver() {
				
				@Override
				public void onChanged() {
					super.onChanged();
					impostaContatoreGiocatori(adapter.getSelectedPlayers().size());
				}
			});
			lv.setAdapter(adapter);		
			// se ci sono elementi allora visualizza la lista giocatori altrimenti visualizza messaggio
			if(playersList.size() > 0)
			{
				emptyText.setVisibility(View.GONE);
				lv.setVisibility(View.VISIBLE);
			}else
			{
				emptyText.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}			
		} catch (Exception e) {
			generaMessaggioDiErrore(getString(R.string.error_app));
		}
		
	}

	protected void impostaContatoreGiocatori(Integer giocatoriSelezionati) {
		
		Integer tot = getCurrentGame().getPlayersNumber()*2;
		// Shown as selected/total, e.g. "7/10". It turns green only when the two are exactly
		// equal.
		txtTotale.setText(String.valueOf(giocatoriSelezionati)+"/"+tot);
		// equals compares the values. Using == on two Integer objects compares references and can
		// fail for counts above 127.
		if(tot.equals(giocatoriSelezionati))
		{
			txtTotale.setTextColor(Color.GREEN);
		}else
		{
			txtTotale.setTextColor(Color.RED);
		}
	}
	
}
