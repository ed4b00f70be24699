/*
 * Lets the user review and adjust the two teams built from the game's selected players before
 * moving on. On creation it looks up the views, splits the players into two lists (goalkeepers
 * first, then the rest alternating) and binds each list to its own adapter. The refresh button
 * redraws the split at random, and on API 11+ a long press on a player drags it between the lists.
 * Each change goes through calcolaMedie, which shows each team's share of total value, marks a
 * team panel red when its size differs from the game's player count, and re-sorts both teams by
 * role. The next button copies the teams into the current game only when both sizes match.
 */
package com.braretec.calcettomanager.fragments;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.TeamsAdapter;
import com.braretec.calcettomanager.comparators.PlayersRankComparator;
import com.braretec.calcettomanager.comparators.PlayersRankRoleComparator;
import com.braretec.calcettomanager.comparators.PlayersRoleComparator;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.views.MyDragShadowBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* step 4 : stampa liste selezionate */

public class NewGameStep4Fragment extends BaseFragment{

	
	/**
	 * Players chosen for this game; both generators sort it in place by role and then deal it out
	 * into teamA and teamB.
	 */
	private List<Player> playersList;
	/**
	 * Working teams shown by adapterA and adapterB; drops and regeneration change them in place
	 * and then hand them to the adapters again.
	 */
	private List<Player> teamA;
	private List<Player> teamB;
	
	private TeamsAdapter adapterA=null;
	private TeamsAdapter adapterB=null;

	private TextView txtMediaRossa=null;
	private TextView txtMediaBlue=null;
	private TextView txtNomeRossso=null;
	private TextView txtNomeBlu=null;
	private ListView lvA=null;
	private ListView lvB=null;
	/**
	 * Panels framing each list; their background switches to the red variant whenever that team's
	 * size differs from the expected number of players.
	 */
	private RelativeLayout pnllistaA=null;
	private RelativeLayout pnllistaB=null;
	private RelativeLayout pnlGame = null;
	
	
	/**
	 * initView must run before initGameDetails, because generation ends in calcolaMedie, which
	 * writes to the percentage labels and panels found in initView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
		View view = inflater.inflate(R.layout.fragment_newgame_step4, container, false);
		initFragment (getString(R.string.titolo_partita_step4),view,true);
		initView(view);
		initButtons(view);
		initGameDetails();
		return view;
    }

	private void initView(View v){
		((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		lvA = (ListView)v.findViewById(R.id.listaA);
		lvB = (ListView)v.findViewById(R.id.listaB);
		
		pnllistaA = (RelativeLayout)v.findViewById(R.id.pnllistaA);
		pnllistaB = (RelativeLayout)v.findViewById(R.id.pnllistaB);
		
		txtNomeRossso = (TextView)v.findViewById(R.id.txtNomeRosso);
		txtNomeBlu = (TextView)v.findViewById(R.id.txtNomeBlu);
		txtMediaRossa = (TextView)v.findViewById(R.id.mediaTeamRosso);
		
		txtMediaRossa.setText("0%");
		txtMediaBlue = (TextView) v.findViewById(R.id.mediaTeamBlue);
		txtMediaBlue.setText("0%");
		
		pnlGame = (RelativeLayout) v.findViewById(R.id.pnlGame);
		
		//gestione drag&drop
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){  
			//drag & drop disponibile solo dalle API 11
			inizializzaDragDrop();
			apriAlertNovita("cm_news_dragdrop");
		}
		
	}
	
	private void initButtons (View v){
		// button "prosegui" //
        Button btnNext = (Button) v.findViewById(R.id.btnNext);
        if (btnNext != null){
	        // The action runs on ACTION_DOWN rather than on release, and false is returned so the
	        // button still receives the event for its own handling.
	        btnNext.setOnTouchListener(new View.OnTouchListener()
			{
				
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)	
					{
						onNextTouched();
					}
					return false;
				}
			});
        }
        // button "refresh" //
        ImageButton btnRefresh = (ImageButton) v.findViewById(R.id.btnRefresh);
        if (btnRefresh != null){
	        btnRefresh.setOnTouchListener(new View.OnTouchListener()
			{
				
				public boolean onTouch(View v, MotionEvent event) 
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)	
					{
						onRefreshTouched();
					}
					return false;
				}
			});
        }  
	}

	private void initGameDetails() {
		txtNomeRossso.setText(getCurrentGame().getNameTeamA());
		txtNomeBlu.setText(getCurrentGame().getNameTeamB());
		
		playersList = getCurrentGame().getSelectedPlayers();
		
		teamA = new ArrayList<Player>();
		teamB = new ArrayList<Player>();

		//////genera le due liste di partenza e calcola i relativi valori//

		generaSquadre();

		// Adapters are built only after generaSquadre has filled teamA and teamB, so the lists
		// show the first split as soon as they are bound.
		adapterA = new TeamsAdapter(getActivity(), teamA, true);
		adapterB = new TeamsAdapter(getActivity(), teamB, false);
		//imposta la lista con l'adattatore e nasconde l'indicatore di progresso
		lvA.setAdapter(adapterA); 
		lvA.setDivider(null);
		lvA.setDividerHeight(0);
		
		lvB.setAdapter(adapterB);
		lvB.setDivider(null);
		lvB.setDividerHeight(0);
		// The game panel is shown and the waiting indicator hidden only after both lists are
		// bound.
		pnlGame.setVisibility(View.VISIBLE);
		nascondiAttesa();
	};
	
	/**
	 * When the sizes don't match, nothing happens here; the red panel backgrounds set by
	 * calcolaMedie are the only hint.
	 */
	protected void onNextTouched() {

		//verifica che le liste siano coerenti
		if(controlliCoerenza()){
			// The game's team lists are cleared before being refilled, so moving forward more than
			// once does not add the same players twice.
			getCurrentGame().getPlayersTeamA().clear();
			getCurrentGame().getPlayersTeamB().clear();
			getCurrentGame().getPlayersTeamA().addAll(teamA);
			getCurrentGame().getPlayersTeamB().addAll(teamB);

			//apre fragment successivo
			showFragment(new NewGameStep5Fragment(), true);
		}
	}
	
	protected void onRefreshTouched() {
		// Any exception raised while regenerating or refreshing the lists is caught and reported
		// with the generic application error message.
		try{
			generaSquadreRandom();
			adapterA.setSquadre(teamA);
			adapterB.setSquadre(teamB);
			adapterA.notifyDataSetChanged();
			adapterB.notifyDataSetChanged();
		}catch(Exception e){
			generaMessaggioDiErrore(getString(R.string.error_app));
		}

	}
	
	private void inizializzaDragDrop(){
		
		// A long press starts a drag whose plain-text clip holds the source team letter and the
		// row position, e.g. "A#3" for the fourth row of list A. The row title becomes the clip
		// label.
		lvA.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				TextView title = (TextView) v.findViewById(R.id.firstLine);
				String textData = "A#" + position;
				ClipData data = ClipData.newPlainText(title.getText(), textData);
				v.startDrag(data,new MyDragShadowBuilder(v),null, 0);
				return true;
			}
		});
		
		lvB.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				TextView title = (TextView) v.findViewById(R.id.firstLine);
				String textData = "B#" + position;
				ClipData data = ClipData.newPlainText(title.getText(), textData);
				v.startDrag(data,new MyDragShadowBuilder(v),null, 0);
				return true;
			}
		});
		
		//impostiamo il listener di ascolto del drop
		lvB.setOnDragListener(new View.OnDragListener() {

			// Returning true on ACTION_DRAG_STARTED, which happens only for text/plain clips,
			// keeps this list receiving the rest of the drag. The drop returns the result of
			// processDrop, and every other event returns false.
			public boolean onDrag(View v, DragEvent event) {
				boolean risposta = false;
				System.out.println(v.getClass().getName());
				switch (event.getAction()) {
				
				case DragEvent.ACTION_DRAG_STARTED:
					risposta=processDragStarted(event);
					break;
					
				case DragEvent.ACTION_DRAG_ENTERED:
					// cambia sfondo al contenitore di destinazione
					v.setBackgroundColor(Color.GRAY);
					break;

				case DragEvent.ACTION_DRAG_EXITED:
					// reimposta lo sfondo del contenitore di destinazione
					v.setBackgroundColor(Color.TRANSPARENT);
					break;

				case DragEvent.ACTION_DROP:
					// reimposta lo sfondo del contenitore di destinazione
					v.setBackgroundColor(Color.TRANSPARENT);
					//recupera item
					ClipData data = event.getClipData();
					if (data != null) {
						// The destination letter is appended as a second clip item, so processDrop
						// can read the source from item 0 and the target from item 1.
						ClipData.Item i = new ClipData.Item("B");
						data.addItem(i);
					}
					risposta=processDrop(event);
					break;

				default:
					break;
				}
				return risposta;
			}
		});
		
		//impostiamo il listener di ascolto del drop
		lvA.setOnDragListener(new View.OnDragListener() {

			// Mirrors the list B listener, but tags drops with destination "A".
			public boolean onDrag(View v, DragEvent event) {
				boolean risposta = false;
				System.out.println(v.getClass().getName());
				switch (event.getAction()) {
				
				case DragEvent.ACTION_DRAG_STARTED:
					risposta=processDragStarted(event);
					break;
					
				case DragEvent.ACTION_DRAG_ENTERED:
					// cambia sfondo al contenitore di destinazione
					v.setBackgroundColor(Color.GRAY);
					break;

				case DragEvent.ACTION_DRAG_EXITED:
					// reimposta lo sfondo del contenitore di destinazione
					v.setBackgroundColor(Color.TRANSPARENT);
					break;

				case DragEvent.ACTION_DROP:
					// reimposta lo sfondo del contenitore di destinazione
					v.setBackgroundColor(Color.TRANSPARENT);
					//recupera item
					ClipData data = event.getClipData();
					if (data != null) {
						ClipData.Item i = new ClipData.Item("A");
						data.addItem(i);
					}
					risposta=processDrop(event);
					break;

				default:
					break;
				}
				return risposta;
			}
		});

	}
	
	/**
	 * Returns false only when the clip is missing or empty. For example, item 0 "B#2" plus the
	 * appended item "A" moves player 2 of team B to the end of team A.
	 */
	private boolean processDrop(DragEvent event) {
		boolean returnValue = true;
		//recupera item
		ClipData data = event.getClipData();
		// verifica che non sia null,in tal caso esci
		if (data != null && data.getItemCount() > 0) {
			ClipData.Item i = data.getItemAt(0);
			String text = (String)i.getText();
			String[] valori =  text.split("#");
			
			// valori[1] is the row position and valori[0] the source team letter, both written
			// when the drag started.
			int idGiocatore = Integer.parseInt(valori[1]);
			String squadraSrc = valori[0];
			i = data.getItemAt(1);
			String squadraDest = (String)i.getText();
			updateViewsAfterDropComplete(squadraSrc,squadraDest,idGiocatore);
			
		}else{
			returnValue =  false;
		}
		return returnValue;
	}

	/**
	 * The index is the row position captured when the drag began. When source and target are the
	 * same team, the player is removed and added back at the end. calcolaMedie then recomputes the
	 * percentages and sorts both teams by role again.
	 */
	private void updateViewsAfterDropComplete(String squadraSrc,String squadraDest, int idGiocatore) {
		List<Player> src = null;
		List<Player> dest = null;
		
		if(squadraSrc.equals("A")){
			src = teamA;
		}else{
			src = teamB;
		}
		
		if(squadraDest.equals("A")){
			dest = teamA;
		}else{
			dest = teamB;
		}
				
		Player giocSel = src.get(idGiocatore);
		src.remove(idGiocatore);
		dest.add(giocSel);

		adapterA.setSquadre(teamA);
		adapterB.setSquadre(teamB);
		adapterA.notifyDataSetChanged();
		adapterB.notifyDataSetChanged();
		
		calcolaMedie();
	}

	private boolean processDragStarted(DragEvent event) {
		boolean returnValue;
		// Verifica se la ClipDescription non è null e abbia un MIMETYPE di testo
		ClipDescription clipDesc = event.getClipDescription();
		
		if (clipDesc != null) {
			if (clipDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				returnValue = true;
			} else {
				// MIMETYPE non supportato
				returnValue = false;
			}
		} else {
			// La ClipDecription è null
			returnValue = false;
		}
		return returnValue;
	}
	
	/**
	 * Each team's percentage is its summed value divided by the total of both teams, truncated to
	 * an int. Values 30 and 20 give 60% and 40%, while 1 and 2 give 33% and 66%, so the two may
	 * not add to 100. A zero total makes the division NaN, which the int cast turns into 0%.
	 */
	private void calcolaMedie(){
		Float valoreRosso=(float) 0;
		Float valoreBlu=(float) 0;
		Float valoreTotale=(float)0;
		
		for(Player g: teamA){
			valoreRosso+=g.getValore();
			valoreTotale+=g.getValore();
		}
		
		for(Player g: teamB){
			valoreBlu+=g.getValore();
			valoreTotale+=g.getValore();
		}
		
		String mediaTeamRosso = String.valueOf((int)((double)valoreRosso/valoreTotale.floatValue()*100.0));
		String mediaTeamBlue = String.valueOf((int)((double)valoreBlu/valoreTotale.floatValue()*100.0));
		
		txtMediaRossa.setText(mediaTeamRosso+"%");
		txtMediaBlue.setText(mediaTeamBlue+"%");
		
		//verifica che ogni squadra abbia il numero previsto di giocatori
		int sizeTeam = getCurrentGame().getPlayersNumber();
		if(teamA.size()!=sizeTeam){
			pnllistaA.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_shad_red));
		}else{
			pnllistaA.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_shad));
		}
		
		if(teamB.size()!=sizeTeam){
			pnllistaB.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_shad_red));
		}else{
			pnllistaB.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_main_shad));
		}
		
		//ordinamento per ruolo
				
		PlayersRoleComparator cp = new PlayersRoleComparator();
		// Both teams are re-sorted by role in place after every generation, refresh or drop.
		Collections.sort(teamA,cp);
		Collections.sort(teamB,cp);
		
	}
	
	
	//genera le due squadre iniziali nel modo giusto
	//regola numero 1 = il primo portiere va in una squadra random ed il secondo nell' altra
	private void generaSquadre() {
		List<Player> listaAltriRuoli = new ArrayList<Player>();
		List<Player> listaPortieri = new ArrayList<Player>();
		List<Player> listaA;
		List<Player> listaB;
		
		//sorteggia il team dove inizierà ad essere popolato, se A o B
		if(((int)(Math.random()*10))>=5){
			listaA = teamA;
			listaB = teamB;
		}else{
			listaA = teamB;
			listaB = teamA;			
		}
		
		PlayersRoleComparator cpRuolo = new PlayersRoleComparator();
		Collections.sort(playersList, cpRuolo);
		
		//divide per ruoli senza rilevanza del valore
		int countPortieri = 0;
		// Every player whose role is "P" goes to listaPortieri, and all others go to
		// listaAltriRuoli.
		for(Player g: playersList){
			String ruolo = g.getData().getRuolo();
			if(ruolo.equals("P") && countPortieri < 2){
				listaPortieri.add(g);
			}else{
				listaAltriRuoli.add(g);
			}
		}
		
		//se c'è almeno un portiere procedi con regola numero 1
		if(listaPortieri.size() > 0){
			//ordina la lista portieri per valore
			PlayersRankComparator cpValore = new PlayersRankComparator();
			Collections.sort(listaPortieri, cpValore);
			
			// After sorting by rank, the first goalkeeper goes to listaA and the second to listaB.
			// Any further goalkeepers join the other players to be dealt out.
			for(int i=0;i <listaPortieri.size();i++){
				if(i == 0){
					listaA.add(listaPortieri.get(i));
				}else if(i == 1){
					listaB.add(listaPortieri.get(i));
				}else{
					listaAltriRuoli.add(listaPortieri.get(i));
				}
			}
		}
		
		//ordinamento per valore e ruolo
		PlayersRankRoleComparator cpRuoloValore = new PlayersRankRoleComparator();
		Collections.sort(listaAltriRuoli,cpRuoloValore);
		
		//assegna gli altri giocatori alternando le squadre
		int k = listaA.size() + listaB.size();
		for(int i=0;i <listaAltriRuoli.size();i++){
			if(k%2 == 0){
				listaA.add(listaAltriRuoli.get(i));
			}else{
				listaB.add(listaAltriRuoli.get(i));
			}
			k++;
		}
		
		calcolaMedie();
		
	}
	
	//genera le due squadre in modo random 
	private void generaSquadreRandom(){
		
		// Both teams are emptied first because they still hold the previous split. The rest
		// follows generaSquadre, except that goalkeepers and other players are shuffled instead of
		// sorted by rank.
		teamA.clear();
		teamB.clear();
		List<Player> listaAltriRuoli = new ArrayList<Player>();
		List<Player> listaPortieri = new ArrayList<Player>();
		List<Player> listaA;
		List<Player> listaB;
		
		//sorteggia il team dove inizierà ad essere popolato, se A o B
		if(((int)(Math.random()*10))>=5){
			listaA = teamA;
			listaB = teamB;
		}else{
			listaA = teamB;
			listaB = teamA;			
		}
		
		PlayersRoleComparator cpRuolo = new PlayersRoleComparator();
		Collections.sort(playersList, cpRuolo);
		
		//divide per ruoli salvando portieri
		int countPortieri = 0;
		for(Player g: playersList){
			String ruolo = g.getData().getRuolo();
			if(ruolo.equals("P") && countPortieri < 2){
				listaPortieri.add(g);
			}else{
				listaAltriRuoli.add(g);
			}
		}
		
		//se c'è almeno un portiere assegnali
		if(listaPortieri.size() > 0){
			Collections.shuffle(listaPortieri);
			
			for(int i=0;i <listaPortieri.size();i++){
				if(i == 0){
					listaA.add(listaPortieri.get(i));
				}else if(i == 1){
					listaB.add(listaPortieri.get(i));
				}else{
					listaAltriRuoli.add(listaPortieri.get(i));
				}
			}
		}
		
		//popola le altre liste
		Collections.shuffle(listaAltriRuoli);
				
		int k = listaA.size() + listaB.size();
		for(int i=0;i <listaAltriRuoli.size();i++){
			if(k%2 == 0){
				listaA.add(listaAltriRuoli.get(i));
			}else{
				listaB.add(listaAltriRuoli.get(i));
			}
			k++;
		}
		
		calcolaMedie();
		
	}
	
	/**
	 * True only when each team holds exactly the game's player count, the same test calcolaMedie
	 * uses to colour the panels.
	 */
	private boolean controlliCoerenza(){
		
		//verifica che ogni squadra abbia il numero previsto di giocatori
		int sizeTeam = getCurrentGame().getPlayersNumber();
		return (teamA.size() == sizeTeam && teamB.size() == sizeTeam);
	}




}
