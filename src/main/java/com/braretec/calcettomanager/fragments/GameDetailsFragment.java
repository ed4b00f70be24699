/*
 * Shows the details of one game and runs the actions the user can take on it. onCreateView binds
 * the views and touch handlers, then either renders the current game at once or starts
 * LoadGameDetailsAsyncTask, whose result becomes the current game before initGameDetails fills the
 * header, team list and scorer list. initGameDetails also sets which controls are visible, based
 * on the game's TipoPartita and on whether the current user's Facebook id matches the game's.
 * Confirmed actions start SaveGameAsyncTask, CalcelPublishAsyncTask or DeleteGameAsyncTask, store
 * each one in the base activity's task field, and handle its TaskResult on the UI thread. Game
 * state is shared through the base class's getCurrentGame and getSelectedGame, and the tasks
 * change it from their background threads.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.login.widget.ProfilePictureView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.ScorerAdapter;
import com.braretec.calcettomanager.adapters.TeamsGameAdapterBase;
import com.braretec.calcettomanager.adapters.TeamsGameAdapterBozza;
import com.braretec.calcettomanager.adapters.TeamsGameAdapterLazy;
import com.braretec.calcettomanager.adapters.TeamsGameAdapterLocale;
import com.braretec.calcettomanager.database.DatabaseException;
import com.braretec.calcettomanager.dialogs.DialogRisultatoFragment;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Game.TipoPartita;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;
import com.braretec.calcettomanager.tasks.TaskResult.TipoEsito;
import com.braretec.calcettomanager.utils.ShareHelper;

import java.text.SimpleDateFormat;

/**
 * Implements the result dialog's listener so that DialogRisultatoFragment can hand the edited
 * score back through onFinishRisultatoDialog.
 */
public class GameDetailsFragment extends BaseFragment implements
													DialogRisultatoFragment.DialogRisultatoActionListener{

	private TextView txtGameHeaderNum;
	private TextView txtGameHeaderField;
	private TextView txtGameHeaderData;

	private TextView txtNomeRosso;
	private TextView txtNomeBlu;
	private TextView txtGolRosso;
	private TextView txtGolBlu;
	private ImageView imgTipoPartita;  
	private RelativeLayout pnlGameDetails;
	private ProfilePictureView imgEditPlayerPhoto;  

	private RelativeLayout pnlGameEditImg;
	private RelativeLayout pnlNavigate;
	private LinearLayout pnlBloccoRisultato;

	
	/**
	 * Set in initGameDetails to one of three subclasses chosen by TipoPartita; it keeps its
	 * previous value, null on the first call, if the type matches none of them.
	 */
	private TeamsGameAdapterBase adapterTeams = null;
	private ScorerAdapter adapterScorer = null;
	
	private ListView lstTeams = null;

	private ListView lstScorer = null;
	private Button btnNext = null;
	private Button btnEdit = null;
	private Button btnUndoPublish = null;
	private ImageButton btnDelete = null;
	private ImageButton btnShare = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_game_details, container, false);

		initFragment(getString(R.string.titolo_archivio_dettaglio),view,true);

		initView(view);
		initButtons(view);

		
		// The wait message is set up before either branch, because both end in initGameDetails,
		// which calls nascondiAttesa.
		initWait(getResources().getString(R.string.msg_recupero_partita));
		
		// Reuse the already loaded game, otherwise fetch its details
		if (this.getCurrentGame()!=null && this.getCurrentGame().equals(this.getSelectedGame())) 
			initGameDetails();
		else{
			// The running task is kept in the base activity's task field; its onPostExecute stores
			// the loaded game with setCurrentGame and then calls initGameDetails.
			getBaseActivity().task = new LoadGameDetailsAsyncTask(getBaseActivity()).execute(null, null, null);
		}

		return view;
	}

	private void initGameDetails(){
		
		// Builds the header text from the default locale's date format, a space and a 24-hour
		// time, so a game at half past eight in the evening ends with "20:30".
		String strData = SimpleDateFormat.getDateInstance().format(this.getCurrentGame().getDate().getTime());
		strData = strData + " " + new SimpleDateFormat("HH:mm").format(this.getCurrentGame().getDate().getTime());
		
		txtGameHeaderData.setText(strData);
		txtGameHeaderNum.setText(this.getCurrentGame().getPlayersNumber().toString());

		
		// A null or empty field name is shown as "-".
		if (this.getCurrentGame().getSoccerField()!=null && !this.getCurrentGame().getSoccerField().equals("")){
			txtGameHeaderField.setText(this.getCurrentGame().getSoccerField());


		}
		else{
			txtGameHeaderField.setText("-");
		}
		
		txtNomeRosso.setText(this.getCurrentGame().getNameTeamA());
		txtNomeBlu.setText(this.getCurrentGame().getNameTeamB());
		txtGolRosso.setText(this.getCurrentGame().getNumGoalTeamA().toString());
		txtGolBlu.setText(this.getCurrentGame().getNumGoalTeamB().toString());
		
		
		// Only the TipoPartita.LOCALE adapter also receives the game type; the other two get just
		// the two team lists.
		if (this.getCurrentGame().getTipoPartita()== TipoPartita.PUBBLICA){
			adapterTeams = new TeamsGameAdapterLazy(getActivity(),this.getCurrentGame().getPlayersTeamA(),this.getCurrentGame().getPlayersTeamB());
		}
		else if (this.getCurrentGame().getTipoPartita()== TipoPartita.BOZZA){
			adapterTeams = new TeamsGameAdapterBozza(getActivity(),this.getCurrentGame().getPlayersTeamA(),this.getCurrentGame().getPlayersTeamB());
		}
		else if (this.getCurrentGame().getTipoPartita()== TipoPartita.LOCALE){
			adapterTeams = new TeamsGameAdapterLocale(getActivity(),this.getCurrentGame().getPlayersTeamA(),this.getCurrentGame().getPlayersTeamB(),this.getCurrentGame().getTipoPartita());
		}

		
		lstTeams.setAdapter(adapterTeams);
		
		
		adapterScorer =  new ScorerAdapter(this, this.getCurrentGame().getScorerTeamA(), this.getCurrentGame().getScorerTeamB());
		lstScorer.setAdapter(adapterScorer);
		
		pnlGameDetails.setVisibility(View.VISIBLE);
		
		// initGameDetails is where the wait state ends after a load, a save or an unpublish, once
		// the details panel has been made visible.
		nascondiAttesa();
		
		btnNext.setVisibility(View.VISIBLE);
		
		// The label matches the branch onNextTouched takes: publish for TipoPartita.BOZZA and save
		// for every other type.
		if (this.getCurrentGame().getTipoPartita()== TipoPartita.BOZZA){
			btnNext.setText(getResources().getString(R.string.lbl_publish));
			btnNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_publish,0,0,0);
		}
		else{
			btnNext.setText(getResources().getString(R.string.lbl_save));
			btnNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save,0,0,0);
		}

		
		// initGameDetails runs again after each successful save or unpublish, so these views are
		// hidden first and shown again only for a TipoPartita.PUBBLICA game whose Facebook id is
		// the current user's.
		pnlGameEditImg.setVisibility(View.GONE);
		btnUndoPublish.setVisibility(View.GONE);
		if (this.getCurrentGame().getTipoPartita()== TipoPartita.PUBBLICA && this.getCurrentGame().getFacebookUserId().equals(this.getCurrentUser().getFacebookId())){
			pnlGameEditImg.setVisibility(View.VISIBLE);
			btnUndoPublish.setVisibility(View.VISIBLE);
		}

	
		pnlNavigate.setVisibility(View.VISIBLE);
		
		// Edit and delete are offered only for TipoPartita.LOCALE and TipoPartita.BOZZA games;
		// published games instead get the undo-publish button shown above.
		btnDelete.setVisibility(View.GONE);
		btnEdit.setVisibility(View.GONE);
		if (this.getCurrentGame().getTipoPartita()==TipoPartita.LOCALE || this.getCurrentGame().getTipoPartita()==TipoPartita.BOZZA){
			btnEdit.setVisibility(View.VISIBLE);
			btnDelete.setVisibility(View.VISIBLE);
		}
		
		if (this.getCurrentGame().getTipoPartita()==TipoPartita.PUBBLICA)
			this.apriAlertNovita("cm_news_partita_dett");
		
		if (this.getCurrentGame().getTipoPartita()!=TipoPartita.LOCALE)
			imgEditPlayerPhoto.setProfileId(this.getCurrentGame().getFacebookUserId());
		
		// Icon rules: never shown for TipoPartita.LOCALE. A game owned by someone else gets the
		// ticket icon, the owner's BOZZA game gets the work icon, and the owner's PUBBLICA game
		// gets none.
		imgTipoPartita.setVisibility(View.GONE);
		if (this.getCurrentGame().getTipoPartita()!=TipoPartita.LOCALE){
			if (!this.getCurrentUser().getFacebookId().equals(this.getCurrentGame().getFacebookUserId())){
				imgTipoPartita.setVisibility(View.VISIBLE);
				imgTipoPartita.setImageResource(R.drawable.ic_ticket_small);
			}else if (this.getCurrentGame().getTipoPartita()== TipoPartita.BOZZA){
				imgTipoPartita.setVisibility(View.VISIBLE);
				imgTipoPartita.setImageResource(R.drawable.ic_work);
			}
		}
	}
	
	/**
	 * Looks up the views and removes list dividers. pnlGameDetails starts hidden and stays hidden
	 * until initGameDetails has filled it.
	 */
	private void initView(View v){
		

		((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		txtGameHeaderData = (TextView)v.findViewById(R.id.txtGameHeaderData);
		txtGameHeaderNum = (TextView)v.findViewById(R.id.txtGameHeaderNum);
		txtGameHeaderField = (TextView)v.findViewById(R.id.txtGameHeaderField);

		txtNomeRosso = (TextView)v.findViewById(R.id.txtNomeRosso);
		txtGolRosso = (TextView)v.findViewById(R.id.txtGolRosso);
		txtNomeBlu = (TextView)v.findViewById(R.id.txtNomeBlu);
		txtGolBlu = (TextView)v.findViewById(R.id.txtGolBlu);
		
		lstTeams = (ListView)v.findViewById(R.id.lstTeams);
		lstTeams.setDivider(null);
		lstTeams.setDividerHeight(0);

		lstScorer = (ListView)v.findViewById(R.id.lstScorer);
		lstScorer.setDivider(null);
		lstScorer.setDividerHeight(0);	
		
		pnlNavigate = (RelativeLayout)v.findViewById(R.id.pnlNavigate);
		
		pnlGameDetails = (RelativeLayout)v.findViewById(R.id.pnlGameDetails);
		pnlGameDetails.setVisibility(View.GONE);
		
		pnlBloccoRisultato = (LinearLayout)v.findViewById(R.id.pnlBloccoRisultato);	
		
		pnlGameEditImg = (RelativeLayout)v.findViewById(R.id.pnlGameEditImg);	
		imgEditPlayerPhoto = (ProfilePictureView)v.findViewById(R.id.imgEditPlayerPhoto);
		// Crops the profile picture view's image.
		imgEditPlayerPhoto.setCropped(true);
		
		imgTipoPartita= (ImageView)v.findViewById(R.id.imgTipoPartita);
	}

	/**
	 * Every handler fires on ACTION_DOWN and returns false, so the touch is not consumed and the
	 * view's normal press handling still runs. The null checks let the layout leave out any of
	 * these buttons.
	 */
	private void initButtons(View v){

		
		btnNext = (Button) v.findViewById(R.id.btnNext);
		if (btnNext != null) {
			btnNext.setOnTouchListener(new Button.OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						onNextTouched();
					}
					return false;
				}
	
			});
		}
		
		// Only the game owner can edit the result
		if (pnlBloccoRisultato != null && this.getCurrentGame().getFacebookUserId().equals(this.getCurrentUser().getFacebookId())) {
			// The listener is attached once, when the view is built, using the game current at
			// that moment; onResultTouched checks ownership again on each touch.
			pnlBloccoRisultato.setOnTouchListener(new LinearLayout.OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						onResultTouched();
					}
					return false;
				}
	
			});
		}
		
		btnEdit = (Button) v.findViewById(R.id.btnEdit);
		if (btnEdit != null) {
			btnEdit.setOnTouchListener(new Button.OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						onEditTouched();
					}
					return false;
				}
	
			});
		}	
		btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);
		if (btnDelete != null) {
			btnDelete.setOnTouchListener(new Button.OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						onDeleteTouched();
					}
					return false;
				}
	
			});
		}	
		
		btnShare= (ImageButton) v.findViewById(R.id.btnShare);
		if (btnShare != null) {
			btnShare.setOnTouchListener(new Button.OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						onShareTouched();
					}
					return false;
				}

			});
		}
		
		// Shown only for a published game owned by the current user; see initGameDetails.
		btnUndoPublish = (Button) v.findViewById(R.id.btnUndoPublish);
		if (btnUndoPublish != null) {
			btnUndoPublish.setOnTouchListener(new Button.OnTouchListener(){
	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						onUnodPublishTouched();
					}
					return false;
				}
	
			});
		}
	}	
	
	/**
	 * Opens NewGameStep1Fragment. The current game is not passed explicitly, so that fragment
	 * works from the shared current game.
	 */
	protected void onEditTouched() {
		
		
		NewGameStep1Fragment f = new NewGameStep1Fragment();
		showFragment(f,true);
	}	
	
	/**
	 * Asks for confirmation first. On yes, the navigation panel is hidden so that no second action
	 * can start while CalcelPublishAsyncTask runs; its onPostExecute shows the panel again on
	 * failure.
	 */
	protected void onUnodPublishTouched() {
		try {
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.error_waring))
		.setMessage(getString(R.string.msg_ask_spubblicazione_partita))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	initWait(getResources().getString(R.string.msg_spubblicazione_partita));
		    	mostraAttesa();
		    	pnlNavigate.setVisibility(View.GONE);

		    	getBaseActivity().task = new CalcelPublishAsyncTask(getBaseActivity()).execute(null, null, null);
		    }})
		 .setNegativeButton(android.R.string.no, null).show();
		
		} catch (Exception e) {
			generaMessaggioDiErrore(e.getMessage());
		}
	}	
	
	/**
	 * Branches on TipoPartita: LOCALE saves right away, BOZZA checks the invitations and asks
	 * before publishing, and any other type must have changes before SaveGameAsyncTask runs.
	 */
	protected void onNextTouched() {
		try {
			if (this.getCurrentGame().getTipoPartita()==TipoPartita.LOCALE){
				// A LOCALE game only writes the result to the local database, on the UI thread and
				// without a task or web service call.
				getDatabaseHelper().aggiornaRisultatoPartita(this.getCurrentGame());
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_partita_salvata), Toast.LENGTH_SHORT).show();
				initGameDetails();
				// The activity's shared game list is cleared after every successful change, here
				// and in the three tasks.
				this.getBaseActivity().getCurrentGameList().clear();
			}else if (this.getCurrentGame().getTipoPartita()==TipoPartita.BOZZA){
				// Publishing stops here with a warning while any invitation is still open or
				// refused.
				if (!controllaEsitoInviti())
					return;
				
				new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.error_waring))
				.setMessage(getString(R.string.msg_ask_pubblicazione_partita))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				    	initWait(getResources().getString(R.string.msg_pubblicazione_partita));
				    	mostraAttesa();
				    	pnlNavigate.setVisibility(View.GONE);

				    	getBaseActivity().task = new SaveGameAsyncTask(getBaseActivity()).execute(null, null, null);
				    }})
				 .setNegativeButton(android.R.string.no, null).show();
				
				

			}
			else{
				// Saving stops here with a warning when neither the game nor any player's stats
				// report a change.
				if (!controllaPartitaModificata())
					return;
				
				initWait(getResources().getString(R.string.msg_salvataggio_partita));
				mostraAttesa();
				
		    	pnlNavigate.setVisibility(View.GONE);

				getBaseActivity().task = new SaveGameAsyncTask(getBaseActivity()).execute(null, null, null);
			}
		}catch (Exception cEx){
			generaMessaggioDiErrore(cEx.getMessage());
		}
	}
	
	/**
	 * Returns true as soon as one selected player's stats report isCambiato; only if none do does
	 * it fall back to the game's own flag, warning and returning false when that is unset too.
	 */
	private boolean controllaPartitaModificata() {
		for (Player p : this.getCurrentGame().getSelectedPlayers())
			if (p.getStats().isCambiato())
				return true;
		
		if (!this.getCurrentGame().isCambiato()){
			this.generaMessaggioDiAvviso(getString(R.string.msg_game_no_edited));
			return false;
		}
		return true;
	}
	
	// Publishing requires every invited app user to have accepted
	private boolean controllaEsitoInviti() {
		// Skips players who are not app users, and also the current user. Any other player whose
		// selection state is "?" or "N" blocks publishing. For example, three app-user invitees
		// with one still at "?" give a warning and false.
		for (Player p : this.getCurrentGame().getSelectedPlayers())
			if (p.isCMUser() && !p.getFacebookId().equals(this.getCurrentUser().getFacebookId()) &&
					(p.getStatoSelezione().equals("?") || p.getStatoSelezione().equals("N"))){
				this.generaMessaggioDiAvviso(getString(R.string.msg_inviti_attesa));
				return false;
			}
		
		return true;
	}
	
	/**
	 * Confirms before deleting. Any exception while building the dialog shows the fixed
	 * delete-error message rather than the exception's text.
	 */
	protected void onDeleteTouched() {
	try {
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.error_waring))
		.setMessage(getString(R.string.msg_elimina_partita))
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	initWait(getResources().getString(R.string.msg_cancellazione_partita));
		    	mostraAttesa();
		    	pnlNavigate.setVisibility(View.GONE);

		    	getBaseActivity().task = new DeleteGameAsyncTask(getActivity()).execute(null, null, null);
		    }})
		 .setNegativeButton(android.R.string.no, null).show();
		
		
	} catch (Exception ee) {
		generaMessaggioDiErrore(getString(R.string.error_partita_del));
	}

	}
	
	/**
	 * The result of a TipoPartita.BOZZA game cannot be edited. For other types, only the owner
	 * gets the dialog, which starts with the current goals of both teams.
	 */
	protected void onResultTouched() {
		
		if (this.getCurrentGame().getTipoPartita()==TipoPartita.BOZZA)
			return;
		
		if (this.getCurrentGame().getFacebookUserId().equals(this.getCurrentUser().getFacebookId())) {
			
			DialogRisultatoFragment newFragment = new DialogRisultatoFragment(this, this.getCurrentGame().getNumGoalTeamA(),this.getCurrentGame().getNumGoalTeamB());
			newFragment.show(getActivity().getSupportFragmentManager(), "dialogRisultato");
		}
	}	
	
	// Copies the remote stats onto the matching local players
	private void mergeGameDatails(Game localgame, Game remoteGame) throws DatabaseException {
		
		// Each remote player is matched by Facebook id against the local selected players, and the
		// inner break stops at the first match. Remote players with no local match are ignored.
		// For a match, vote, goals, assists, note and selection state are copied, then
		// saveSerialData is called on the local stats.
		for (Player pRem : remoteGame.getSelectedPlayers()){
			for (Player pLoc : localgame.getSelectedPlayers()){
				if (pLoc.getFacebookId().equals(pRem.getFacebookId())){
					pLoc.getStats().setVote(pRem.getStats().getVote());
					pLoc.getStats().setNumGoal(pRem.getStats().getNumGoal());
					pLoc.getStats().setNumAssist(pRem.getStats().getNumAssist());
					pLoc.getStats().setNote(pRem.getStats().getNote());
					pLoc.setStatoSelezione(pRem.getStatoSelezione());

					pLoc.getStats().saveSerialData();
					break;
				}
			}
		}
	}
	
	// Adds the remote teams to the local game, registering unknown players in the database
	private void mergePlayersList(Game localgame, Game remoteGame) throws DatabaseException {
		
		// The remote team A and team B players are appended both to the local selected list and to
		// the matching local team list.
		for (Player pRem : remoteGame.getPlayersTeamA()){
			localgame.getSelectedPlayers().add(pRem);
			localgame.getPlayersTeamA().add(pRem);
		}
		
		for (Player pRem : remoteGame.getPlayersTeamB()){
			localgame.getSelectedPlayers().add(pRem);
			localgame.getPlayersTeamB().add(pRem);
		}
		
		Player pLocDb = null;
		// Each selected player is looked up in the database by Facebook id. An unknown player is
		// inserted and then read back, so the id the database assigned is the one copied onto the
		// player below.
		for (Player pLoc : localgame.getSelectedPlayers()){
			pLocDb = getDatabaseHelper().getGiocatoreByFacebookId(pLoc.getFacebookId());
			if (pLocDb==null){
				getDatabaseHelper().inserisciGiocatore(pLoc);
				pLocDb = getDatabaseHelper().getGiocatoreByFacebookId(pLoc.getFacebookId());
			}
			
			// The database row's id and role replace the values that came from the web service.
			pLoc.setId(pLocDb.getId());
			pLoc.getData().setRuolo(pLocDb.getData().getRuolo());
		}
	}
	
	/**
	 * Copies the archived player's id and role onto p; when no archived player exists, p gets id 0
	 * and an empty role.
	 */
	public void mergePlayerDetails(Player p, Player pArch) {
		if (pArch!=null){
			p.setId(pArch.getId());
			p.getData().setRuolo(pArch.getData().getRuolo());
		}else{
			p.setId(0l);
			p.getData().setRuolo("");
		}
		
	}

	/**
	 * When esito is false, nothing changes. Otherwise the new score is set on the current game and
	 * on the two labels; nothing here writes it to the database or the web service.
	 */
	@Override
	public void onFinishRisultatoDialog(boolean esito, Integer _golA, Integer _golB) {
		
		if (esito){
			this.getCurrentGame().setNumGoalTeamA(_golA);
			this.getCurrentGame().setNumGoalTeamB(_golB);
			
			txtGolRosso.setText(this.getCurrentGame().getNumGoalTeamA().toString());
			txtGolBlu.setText(this.getCurrentGame().getNumGoalTeamB().toString());
		}
		
	}
	
	/**
	 * Hands the fragment and the current game to ShareHelper, which performs the share.
	 */
	protected void onShareTouched() {
		ShareHelper sh = new ShareHelper(this, this.getCurrentGame());
		sh.share();
	}
	
	/**
	 * Loads the selected game in the background along one of three paths: the owner's game stored
	 * with its formations, the owner's game without them, or another user's game fetched entirely
	 * from the web service.
	 */
	private class LoadGameDetailsAsyncTask extends AsyncTask<Void, Void, TaskResult<Game>>{

		private BaseFragmentActivity activity;

		public LoadGameDetailsAsyncTask(BaseFragmentActivity _caller){
			this.activity = _caller;

		}

		@Override
		protected TaskResult<Game> doInBackground(Void... params) {
			
			// Each task here calls avviaTimerTask at the start of its background work.
			getBaseActivity().avviaTimerTask();
			
			TaskResult result = null;
			Game game = null;

			try {

				// The client is built for the current user with 0 as its second argument, the same
				// as in every other task here; a game of the owner that is not online needs none.
				WebServiceClientSecured ws = getSelectedGame().isOwner() && !getSelectedGame().isOnLine() ? null : new WebServiceClientSecured(getCurrentUser(),0,this.activity);
				
				// Owner path. With formations stored, the game comes from the database and, when
				// online, gets the remote stats merged in. Without them, the selected game is used
				// and, when online, the remote players are added. In both cases the merged game is
				// written back with aggiornaPartita and serialized.
				if (getSelectedGame().isOwner()){
					if (getDatabaseHelper().checkPresenzaFormazioni(getSelectedGame().getIdGame())){
						game = getDatabaseHelper().getPartitaByID(getSelectedGame().getIdGame(),getCurrentUser());
						
						if (game.isOnLine()){
							Game gameOnline = ws.getGameDetails(game.getIdRemoto());
							
							mergeGameDatails(game,gameOnline);
							getDatabaseHelper().aggiornaPartita(game);	
						}
					}else{
						game = getSelectedGame();
						
						if (getSelectedGame().isOnLine()){
							Game gameOnline = ws.getGameDetails(getSelectedGame().getIdRemoto());
							
							mergePlayersList(game,gameOnline);
							getDatabaseHelper().aggiornaPartita(game);	
						}
					}
					
					game.saveSerialData();
				}else{
					// Non-owner path: the whole game comes from the web service by its remote id.
					game = ws.getGameDetails(getSelectedGame().getIdRemoto());
				}

				// Success and failure are both wrapped in TaskResult, and onPostExecute branches
				// on getEsito.
				result = new TaskResult<Game>(game); 
			} catch (Exception ex) {
				result = new TaskResult<Game>(ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(TaskResult<Game> result) {
			
			if (result.getEsito() == TipoEsito.OK){
				setCurrentGame(result.getResultObject());
				initGameDetails();
			}
			else{
				generaMessaggioDiErrore(result.getError().getMessage());
			}
		}
	}

	/**
	 * Publishes a BOZZA game or saves any other type, first locally and then on the web service
	 * when the game is online.
	 */
	private class SaveGameAsyncTask extends AsyncTask<Void, Void, TaskResult<String>>{

		private Activity activity;

		public SaveGameAsyncTask(Activity _caller){
			this.activity = _caller;

		}

		@Override
		protected TaskResult<String> doInBackground(Void... param) {

			TaskResult result = null;
			try {
				getBaseActivity().avviaTimerTask();
				
				WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(),0,this.activity);
				
				if (getCurrentGame().getTipoPartita()==TipoPartita.BOZZA){
					// The publication flag is set in memory first. If the database update fails,
					// it goes back to "N" in memory only, since nothing was stored.
					getCurrentGame().setPublicGame("S");
					
					try{
						getDatabaseHelper().aggiornaPubblicazionePartita(getCurrentGame());
					}catch(Exception ee){
						getCurrentGame().setPublicGame("N");
						return new TaskResult<String>(ee);
					}
					
					if (getCurrentGame().isOnLine()){
						try{
							ws.saveGameOnLine(getCurrentGame());
						}catch(Exception ee){
							// Roll back the local publication when the remote save fails
							getCurrentGame().setPublicGame("N");
							getDatabaseHelper().aggiornaPubblicazionePartita(getCurrentGame());
							return new TaskResult<String>(ee);
						}
					}
				}else{

					try {
						
						// Only the owner's copy is written to the local database. An online game
						// is then sent to the web service, whoever owns it.
						if (getCurrentGame().isOwner())
							getDatabaseHelper().aggiornaPartita(getCurrentGame());
						
						if (getCurrentGame().isOnLine())
							ws.saveGameOnLine(getCurrentGame());
					} catch (Exception ee) {
						return new TaskResult<String>(ee);
					}
				}

				// The string payload is never read; onPostExecute checks only getEsito.
				result = new TaskResult<String>("");
			} catch (Exception ex) {
				result = new TaskResult<String>(ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(TaskResult<String> result) {
			// Three outcomes: OK refreshes the screen through initGameDetails, CONNECTION_ERROR
			// shows the connection error, and any other error shows the save error. The last two
			// both restore the navigation panel.
			if (result.getEsito() == TipoEsito.OK){
				resetNextGameMessage();
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_partita_salvata), Toast.LENGTH_SHORT).show();
				getBaseActivity().getCurrentGameList().clear();
				nascondiAttesa();
				initGameDetails();
			}
			else if (result.getEsito() == TipoEsito.CONNECTION_ERROR) {
				 mostraErroreConnessione();
				 // The navigation panel hidden when the task started comes back, so the action
				 // can be tried again.
				 pnlNavigate.setVisibility(View.VISIBLE);
			 } 
			else{
				nascondiAttesa();
				pnlNavigate.setVisibility(View.VISIBLE);
				generaMessaggioDiErrore(getString(R.string.error_partita_save));
			}
		}
	}
	
	/**
	 * The reverse of publishing. The flag goes to "N" locally and then remotely, and each failure
	 * puts "S" back, in both places when the remote save is the step that fails.
	 */
	private class CalcelPublishAsyncTask extends AsyncTask<Void, Void, TaskResult<String>>{

		private Activity activity;

		public CalcelPublishAsyncTask(Activity _caller){
			this.activity = _caller;

		}

		@Override
		protected TaskResult<String> doInBackground(Void... param) {

			TaskResult result = null;
			try {
				
				// resetNextGameMessage runs here, at the start of the background work, while
				// SaveGameAsyncTask and DeleteGameAsyncTask call it in onPostExecute after
				// success.
				resetNextGameMessage();
				
				getBaseActivity().avviaTimerTask();
				
				WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(),0,this.activity);
				
					// If the database update fails, the flag is only reset in memory, because
					// nothing was stored.
					getCurrentGame().setPublicGame("N");
					
					try{
						getDatabaseHelper().aggiornaPubblicazionePartita(getCurrentGame());
					}catch(Exception ee){
						getCurrentGame().setPublicGame("S");
						return new TaskResult<String>(ee);
					}
					
					if (getCurrentGame().isOnLine()){
						try{
							ws.saveGameOnLine(getCurrentGame());
						}catch(Exception ee){
							// Restore the publication when the remote save fails
							getCurrentGame().setPublicGame("S");
							getDatabaseHelper().aggiornaPubblicazionePartita(getCurrentGame());
							return new TaskResult<String>(ee);
						}
					}

				result = new TaskResult<String>("");
			} catch (Exception ex) {
				result = new TaskResult<String>(ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(TaskResult<String> result) {
			// Success handling matches SaveGameAsyncTask, with the publication state re-rendered
			// by initGameDetails.
			if (result.getEsito() == TipoEsito.OK){
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_partita_salvata), Toast.LENGTH_SHORT).show();
				getBaseActivity().getCurrentGameList().clear();
				nascondiAttesa();
				initGameDetails();
			}
			else if (result.getEsito() == TipoEsito.CONNECTION_ERROR) {
				 mostraErroreConnessione();
				 // The navigation panel hidden when the task started comes back, so the action
				 // can be tried again.
				 pnlNavigate.setVisibility(View.VISIBLE);
			 } 
			else{
				nascondiAttesa();
				pnlNavigate.setVisibility(View.VISIBLE);
				generaMessaggioDiErrore(getString(R.string.error_partita_save));
			}
		}
	}

	/**
	 * Deletes the game locally first, then on the web service when it is online. The web service
	 * client is built only in that case.
	 */
	private class DeleteGameAsyncTask extends AsyncTask<Void, Void, TaskResult<String>>{

		private Activity activity;

		public DeleteGameAsyncTask(Activity _caller){
			this.activity = _caller;

		}

		@Override
		protected TaskResult<String> doInBackground(Void... param) {

			TaskResult result = null;
			try {
				getBaseActivity().avviaTimerTask();
				
				try{
					getDatabaseHelper().eliminaPartita(getCurrentGame().getIdGame());
					
					if (getCurrentGame().isOnLine()){
						WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(),0,this.activity);
						ws.deleteGameOnLine(getCurrentGame().getIdRemoto());
					}
				}catch(Exception ee){
					// A remote failure is reported as an error even though the local row was
					// already removed by the step above.
					return new TaskResult<String>(ee);
				}
				
				result = new TaskResult<String>("");
			} catch (Exception ex) {
				result = new TaskResult<String>(ex);
			}

			return result;
		}

		@Override
		protected void onPostExecute(TaskResult<String> result) {
			// On success, the fragment is left right away with backFragmentImmediatly, since the
			// game no longer exists; on failure, only the fixed delete-error message is shown.
			if (result.getEsito() == TipoEsito.OK){
				resetNextGameMessage();
				Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_partita_eliminata), Toast.LENGTH_SHORT).show();
				getBaseActivity().getCurrentGameList().clear();
				nascondiAttesa();
				backFragmentImmediatly();
			}
			else{
				generaMessaggioDiErrore(getString(R.string.error_partita_del));
			}
		}
	}
	
	
}
