package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.TeamsGameAdapterBase;
import com.braretec.calcettomanager.adapters.TeamsGameAdapterLocale;
import com.braretec.calcettomanager.database.DatabaseException;
import com.braretec.calcettomanager.dialogs.DialogSMSFragment;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.SoccerField;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;
import com.braretec.calcettomanager.utils.SendSMSException;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewGameStep5Fragment extends BaseFragment implements DialogSMSFragment.DialogSMSActionListener {
		
	private TeamsGameAdapterBase adapterTeams=null;
	
	private ListView lstTeams=null;
	
	private Button btnNext=null;
	private Button btnShare=null;

	private TextView txtGameHeaderData;	
	private TextView txtGameHeaderNum;	
	private TextView txtGameHeaderField;	
	private TextView txtNomeRosso;	
	private TextView txtNomeBlu;

    private RelativeLayout pnlDisclaimer;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_newgame_step5, container, false);

    	initFragment(getString(R.string.titolo_partita_step5),view,true);
        initWait(getResources().getString(R.string.msg_salvataggio_partita));
        
    	initView(view);
    	initButtons(view);        
        
        nascondiAttesa();
        initGameDetails();
        
        return view;
    }	
	
    /**
     * Inizializza gli elementi nel Layout
     */
    private void initView(View v) {
    	((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	
		txtGameHeaderData=(TextView)v.findViewById(R.id.txtGameHeaderData);
		txtGameHeaderNum=(TextView)v.findViewById(R.id.txtGameHeaderNum);
		txtGameHeaderField=(TextView)v.findViewById(R.id.txtGameHeaderField);
		
				
		txtNomeRosso=(TextView)v.findViewById(R.id.txtNomeRosso);
		txtNomeBlu=(TextView)v.findViewById(R.id.txtNomeBlu);
		
		lstTeams=(ListView)v.findViewById(R.id.lstTeams);
		lstTeams.setDivider(null);
		lstTeams.setDividerHeight(0);
		
		pnlDisclaimer=(RelativeLayout)v.findViewById(R.id.pnlDisclaimer);
		
    }
    
    private void initButtons(View v){
    	
    	btnNext=(Button)v.findViewById(R.id.btnNext);
    	if(btnNext!=null){
    		btnNext.setOnTouchListener(new View.OnTouchListener(){
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
    					onNextTouched();
    		        }												
    				// Returning false leaves the event to the button, so its normal press handling
    				// still runs. The action fires on ACTION_DOWN, before the finger is lifted.
    				return false;									
	        	}			        	
    		});			        	
    	}	
    	
    	btnShare=(Button)v.findViewById(R.id.btnShare);
    	if(btnShare!=null){
    		btnShare.setOnTouchListener(new View.OnTouchListener(){
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
    					onShareTouched();
    		        }												
    				return false;									
	        	}			        	
    		});			        	    		
    	}	
    	    	
    }
    
	private void initGameDetails(){
		
		// The date uses the default locale format, and the time is always 24-hour HH:mm.
		String strData=SimpleDateFormat.getDateInstance().format(getCurrentGame().getDate().getTime());				
		strData=strData+" "+new SimpleDateFormat("HH:mm").format(getCurrentGame().getDate().getTime());  
		txtGameHeaderData.setText(strData);
		
		txtGameHeaderNum.setText(getCurrentGame().getPlayersNumber().toString());
		
		// A null or empty field name shows "-".
		if(getCurrentGame().getSoccerField()!=null && !getCurrentGame().getSoccerField().equals("")){
			txtGameHeaderField.setText(getCurrentGame().getSoccerField());
		}	
		else{
			txtGameHeaderField.setText("-");
		}
		
		txtNomeRosso.setText(getCurrentGame().getNameTeamA());
		txtNomeBlu.setText(getCurrentGame().getNameTeamB());
		
		adapterTeams=new TeamsGameAdapterLocale(getActivity(),getCurrentGame().getPlayersTeamA(),getCurrentGame().getPlayersTeamB(),getCurrentGame().getTipoPartita());
		lstTeams.setAdapter(adapterTeams);
		
		// The disclaimer panel is shown only to a logged-in user.
		pnlDisclaimer.setVisibility(View.GONE);
		if(getCurrentUser().isLoggato()){
			pnlDisclaimer.setVisibility(View.VISIBLE);
		}
		
		apriAlertNovita("cm_news_creategame");
	}
    	
    
    /**
     *  Condivide il messaggio della partita tramite le app installate
	 */
    protected void onShareTouched() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, generaMessaggio());
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

    private String generaMessaggio(){
    	String testoSMS="";
    	    	    	
    	String giorno;
    	Calendar oggi=Calendar.getInstance();
    		
    	if(differenzaTraDateInGiorni(oggi,getCurrentGame().getDate())==1){
    		giorno=getActivity().getString(R.string.lbl_domani);
    	}
    	else{
    		giorno=android.text.format.DateFormat.getDateFormat(getActivity()).format(getCurrentGame().getDate().getTime());
    	}
    	String time=android.text.format.DateFormat.getTimeFormat(getActivity()).format(getCurrentGame().getDate().getTime());    			    			
    	String orario=" "+time;
    	String luogo=getCurrentGame().getSoccerField().trim();
    	
    	String teamA="";
    	for(Player p:getCurrentGame().getPlayersTeamA()) {
    		teamA=teamA+p.getNome().toUpperCase()+", "; 
    	}
    	// Assumes each team has at least one player. With an empty team the string is empty,
    	// length()-2 is -2 and substring throws. The last ", " separator is trimmed here, so
    	// "ANNA, LUCA, " becomes "ANNA, LUCA".
    	teamA=teamA.substring(0,teamA.length()-2); 
    	
    	String teamB="";
    	for(Player p:getCurrentGame().getPlayersTeamB()) {
    		teamB=teamB+p.getNome().toUpperCase()+", "; 
    	}
    	teamB=teamB.substring(0,teamB.length()-2);     	    	 
    	
    	// The field name is trimmed first, so a field of only spaces uses the template without a
    	// location.
    	if(luogo.isEmpty()){
    		testoSMS=getActivity().getString(R.string.msg_sms,giorno,orario,teamA,teamB);    		
    	}
    	else{
    		testoSMS=getActivity().getString(R.string.msg_sms_campo,giorno,orario,luogo,teamA,teamB);		    	    				
    	}   	
    	
    	return(testoSMS);    	
    }        
    
    private long differenzaTraDateInGiorni( Calendar d1, Calendar d2 ) 
    { 
	    // Local calendar days are compared, so a game on the next day is "tomorrow" at any hour.
	    final long milliseconds1 = d1.getTimeInMillis() + d1.getTimeZone().getOffset(d1.getTimeInMillis()); 
	    final long milliseconds2 = d2.getTimeInMillis() + d2.getTimeZone().getOffset(d2.getTimeInMillis()); 
	    final long diffDays = milliseconds2 / (24 * 60 * 60 * 1000) - milliseconds1 / (24 * 60 * 60 * 1000); 
	    return diffDays; 
    }    
    
    /**
     * Click su tasto avanti: apre il dialog degli SMS se necessario, altrimenti salva la partita
     */
	protected void onNextTouched() {
		
		// When an SMS dialog is shown, saving is deferred to onFinishSMSDialog. Otherwise the game
		// is saved at once.
		if(controllaSMS()){			
			DialogSMSFragment newFragment = new DialogSMSFragment(this,getCurrentGame());
		    newFragment.show(getActivity().getSupportFragmentManager(), "dialogSMS");									
		}	
		else{
			salvaPartita();	
		}				
	}			
	
	/**
	 *  Salva la partita mostrando messaggio di attesa (sincronizzazione da thread separato)
	 */
	private void salvaPartita(){

		// This catch only sees errors from mostraAttesa or from starting the task.
		// aggiornaPartitaLocale reports its own errors, and after a failed local save the wait and
		// the sync do not start.
		try{
			if(!aggiornaPartitaLocale()) return;
			mostraAttesa();
			// doInBackground ignores its parameters, so the two nulls carry no data.
			new SyncGameAsyncTask(getBaseActivity()).execute(null,null);			
		}
		catch(Exception e){
			generaMessaggioDiErrore(getString(R.string.error_partita_save));
		}					    	
	}
	
	
	/**
	 * Verifica se per la partita corrente sono stati selezionati giocatori da notificare via SMS
	 */
	private boolean controllaSMS(){
		boolean flag = false;
		for(Player g:getCurrentGame().getSelectedPlayers()){
			if (g.isSMS()){
				flag=true;
				break;
			}
		}
		return flag;		
	}
	
	/**
	 * Verifica se per la partita corrente sono stati selezionati giocatori di Calcetto Manager (diversi dal current user)
	 */
	private boolean controllaUtentiCM(){
		boolean flag = false;
		for(Player g:getCurrentGame().getSelectedPlayers()){
			// The current user is excluded by Facebook id, so a game whose only app user is the
			// creator counts as having no other users.
			if (g.isCMUser() && !g.getFacebookId().equals(getCurrentUser().getFacebookId())){
				flag=true;
				break;
			}
		}
		return flag;		
	}	
	
	/**
	 * Aggiorna la partita locale aggiungendo il campo di gioco alla lista (se non gia' presente) e il game stesso
	 */
	private boolean aggiornaPartitaLocale() {
		try {						
			//se la partita non ha ancora un id faccio l'insert, altrimenti faccio l'update
			if(getCurrentGame().getIdGame()==-1){
				getDatabaseHelper().inserisciPartita(getCurrentGame());
			}
			else{
				getDatabaseHelper().aggiornaPartita(getCurrentGame());
			}									

			if(!getCurrentGame().getSoccerField().trim().equals("")){
				SoccerField campo = new SoccerField(getCurrentGame().getSoccerField().trim());
				// A failure to store the field is ignored, so it never blocks the game save.
				try{
					getDatabaseHelper().inserisciCampo(campo);
				}
				catch(DatabaseException de){
					// se l'inserimento del campo fallisce non fare nulla
				}	
			}
			return true;
		} catch (Exception e) {							
			generaMessaggioDiErrore(getString(R.string.error_partita_save));
			return false;
		}														
	}	
	
	
	/**
	 * Listener alla chiusura del dialog degli SMS
	 */
	@Override
	public void onFinishSMSDialog(boolean confermaInvio, String inputText) {
		        
		// Sending is attempted only on confirmation. The SMS flags are reset and the game is saved
		// whether the dialog was confirmed, cancelled or failed.
		if (confermaInvio) {
        	try{
        		inviaSMS(inputText);    				
    		} 
			catch (SendSMSException ssE) {
				generaMessaggioDiAvviso(ssE.getMessage());	
			}
        }
                       			
        //resetto il flag che ci dice che bisogna inviare un sms (sia che l'utente lo abbia annullato sia che sia stato inviato va resettato). 
        for(Player g:getCurrentGame().getSelectedPlayers()){
			if (g.isSMS()){
				g.setStatoSelezione("?");
			}
		}	        
        
		salvaPartita();		                
	}
	
	/**
	 * Invia l'SMS a tutti i numeri selezionati
	 * @param testoSMS
	 * @throws SendSMSException
	 */
	private void inviaSMS(String testoSMS) throws SendSMSException{
		boolean flagErroreSMS=false;
		SmsManager smsManager = SmsManager.getDefault();	
		String msgInErrore="";
		// A failed send does not stop the loop, so every flagged player is attempted. The
		// exception message lists the failed names separated by spaces.
		for(Player g:getCurrentGame().getSelectedPlayers()){
			if (g.isSMS()){
				try{
					smsManager.sendTextMessage(g.getNumeroTelefono(), null, testoSMS, null, null);
				}
				catch(Exception e){
					flagErroreSMS=true;
					msgInErrore=msgInErrore+g.getNome()+" ";
				}					
			}
		}
		if(flagErroreSMS){
			throw new SendSMSException(msgInErrore);
		}					
	}
				
	/**
	 * Thread per la sincronizzazione
	 */
	private class SyncGameAsyncTask extends AsyncTask<Void, Void, TaskResult<String>>{

		private Activity activity;
	    
	    public SyncGameAsyncTask (Activity _caller) { 
	    	this.activity=_caller;
	    }		
		
		@Override
		protected TaskResult<String> doInBackground(Void... params) {
			TaskResult<String> result;
			
			try {
					// LOCALE games skip all network work. Selected and current game are updated
					// only in the online branch.
					if(getCurrentGame().getTipoPartita()==Game.TipoPartita.LOCALE){
						result = new TaskResult<String>("");
					}
					else{
						getBaseActivity().avviaTimerTask();
						
						WebServiceClientSecured ws=new WebServiceClientSecured(getCurrentUser(), 0, activity);							
						
						boolean flagUtentiCM=controllaUtentiCM();
						if(flagUtentiCM){
							//sincronizzo la partita su web: un id remoto 0 viene portato a -1 prima del salvataggio
							if(getCurrentGame().getIdRemoto()==0){
								getCurrentGame().setIdRemoto(-1);
							}				
							Integer idRemoto=ws.saveGameOnLine(getCurrentGame());				
							getCurrentGame().setIdRemoto(idRemoto);
							getDatabaseHelper().aggiornaIdRemotoPartita(getCurrentGame());
						}
						else{
							// With no other app users left, a game that was online is removed
							// remotely and its remote id goes back to 0.
							if(getCurrentGame().isOnLine()){
								ws.deleteGameOnLine(getCurrentGame().getIdRemoto());
								getCurrentGame().setIdRemoto(0);
								getDatabaseHelper().aggiornaIdRemotoPartita(getCurrentGame());
							}				
						}
						//metto la partita appena creata come partita selezionata e come partita corrente
						setSelectedGame(getCurrentGame());
						setCurrentGame(getCurrentGame());
				
						result = new TaskResult<String>("");
					}	
			} catch (Exception e) {
				result = new TaskResult<String>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(TaskResult<String> result) {
			// Runs on the UI thread. On failure the user stays on this screen with an error.
			if (result.getEsito() == TaskResult.TipoEsito.OK) {
				resetNextGameMessage();				
						
				Toast toast=Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_partita_salvata), Toast.LENGTH_SHORT);
						toast.show();						
				
				if(getCurrentGame().isEditMode()){
					// The games list held the game as it was before the edit.
					getBaseActivity().getCurrentGameList().clear();
					backToDetailGameFragmentFromEdit();
				}
				else{
					// torna alla home page
					backToHomeFragment();
				}	
							
			}
			else {				
				generaMessaggioDiErrore(getString(R.string.error_partita_save));
			}						
		}					
		
	}	

	
	
}
