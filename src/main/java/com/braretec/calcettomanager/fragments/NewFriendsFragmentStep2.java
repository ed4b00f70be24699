package com.braretec.calcettomanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.PlayerAdapterLink;
import com.braretec.calcettomanager.domain.FacebookFriend;
import com.braretec.calcettomanager.domain.Player;

import java.util.ArrayList;
import java.util.List;

// AGGIUNGI AMICI step 2
public class NewFriendsFragmentStep2 extends BaseFragment {

	private FacebookFriend facebookUser;
	private List<Player> playersList;
	private TextView emptyText;
	private ListView lv = null;
	
	private ProfilePictureView profilePictureView;
	private TextView txtProfileName;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_newfriends_step2, container, false);
		initFragment("Nuovi Amici",view,true);
		// The selected Facebook friend is read before initView, which uses its id and name for the
		// header.
		facebookUser = getBaseActivity().getCMApplication().getSelectedFacebookUser();
		initView(view);
		initButtons(view);
		return view;
	}
	
	// inizializza i bottoni con i relativi listeners
	private void initButtons(View view) {
		// inizializza i bottoni
		Button btnPlayersAdd = (Button)view.findViewById(R.id.btnPlayersAdd);
		if(btnPlayersAdd != null){
			btnPlayersAdd.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The action runs on ACTION_DOWN, as soon as the finger touches and not on
					// release. Returning false leaves the event to the button's own handling.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						onAddTouched();
		  			}
					return false;
				}
			});
		}
	}
	
	private void initView(View v) {
		((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// inizializza il listView
		lv = (ListView)v.findViewById(android.R.id.list);
		emptyText = (TextView) v.findViewById(R.id.lstVuota);
		
		// riempie la view corrente con i dati dell'utente
		profilePictureView = (ProfilePictureView) v.findViewById(R.id.imgProfilePicture);
		profilePictureView.setCropped(true);
		profilePictureView.setProfileId(facebookUser.getId());
		txtProfileName = (TextView) v.findViewById(R.id.txtProfileName);
		txtProfileName.setText(facebookUser.getNome());
		
		// riempie la lista dei giocatori
		loadPlayersList();
	}
	
	private void onAddTouched() {
		getApplication().setCurrentPlayerId("0");
		showFragment(new PlayersDetailFragment(),true);		
	}
	
	// Carica la lista dei giocatori nella listview (solo quelli non già agganciati)
	private void loadPlayersList()
	{
		try {
			// Both views stay hidden while loading. If anything throws, they remain hidden and
			// only the error message appears.
			emptyText.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			// estrae i giocatori dal database
			List<Player> playersListFull = getDatabaseHelper().recuperaElencoGiocatori();
			// li copia in una nuova lista
			playersList = new ArrayList<Player>();
			// Only players that are not CM users are listed. If none remain, the empty-list text
			// is shown instead.
			for (Player p : playersListFull) {
				if (!p.isCMUser()) {
					playersList.add(p);
				}
			}
			// crea l'adapter dei giocatori passando lista e stato di login
			PlayerAdapterLink adapter = new PlayerAdapterLink(getActivity(),playersList,getCurrentUser().isLoggato());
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

}
