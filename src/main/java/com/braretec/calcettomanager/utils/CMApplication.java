/*
 * Keeps app-wide session state in one Application object: the signed-in user, the current and
 * selected games, the Facebook friends list, a selected friend and a next-game message. Several
 * getters build a default on first use, so callers always get a non-null user, current game and
 * friends list. onCreate can point every web service URL at another server before any screen
 * starts.
 */
package com.braretec.calcettomanager.utils;

import android.app.Application;

import com.braretec.calcettomanager.domain.FacebookFriend;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.User;

import java.util.ArrayList;
import java.util.List;

public class CMApplication extends Application {

	/**
	 * Sender ID that ConnectAsyncTask passes to GoogleCloudMessaging.register.
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Log tag used by ConnectAsyncTask.
     */
    public static final String TAG = "CM";

    private User currentUser = null;
	private String currentPlayerId;
	private Game currentGame = null;
	private Game selectedGame = null;
	private List<FacebookFriend> friendsList;
    private String msgNextGame = "";
	private FacebookFriend selectedFacebookUser;

    /**
     * The user and friends list are created up front; the getters below still recreate them if a
     * setter has cleared them.
     */
    public CMApplication(){
		currentUser = new User();
		friendsList = new ArrayList<FacebookFriend>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The web service's address can be set with the system property calcetto.server.
		String server = System.getProperty("calcetto.server");
		if (server != null && !server.isEmpty()) {
			CMConstants.setServer(server);
		}
	}
	
	public User getCurrentUser(){
		if (currentUser == null){
			currentUser = new User();
		}
		return currentUser;
	}

	public void setCurrentUser(User _user){
		currentUser = _user; 
	}
	
	public String getCurrentPlayerId() {
		return currentPlayerId;
	}

	public void setCurrentPlayerId(String currentPlayer) {
		this.currentPlayerId = currentPlayer;
	}

	public FacebookFriend getSelectedFacebookUser() {
		return selectedFacebookUser;
	}

	public void setSelectedFacebookUser(FacebookFriend selectedFacebookUser) {
		this.selectedFacebookUser = selectedFacebookUser;
	}
	
	/**
	 * Builds a draft (BOZZA) game owned by the current user's Facebook id on first call; the id is
	 * captured then, so a game built before login keeps the earlier id until setCurrentGame
	 * replaces it.
	 */
	public Game getCurrentGame(){
		if (currentGame == null){
			currentGame = new Game(getCurrentUser().getFacebookId(),Game.TipoPartita.BOZZA);
		}
        return currentGame;
	}

	public void setCurrentGame(Game currentGame) {
		this.currentGame = currentGame;
	}

    public Game getSelectedGame(){
        return selectedGame;
    }

    public void setSelectedGame(Game selectedGame) {
        this.selectedGame = selectedGame;
    }

	public List<FacebookFriend> getFriendsList(){
		if(friendsList == null){
			friendsList = new ArrayList<FacebookFriend>();
		}
		return friendsList;
	}
	
	/**
	 * Appends one FacebookFriend per string without clearing the list, so importing the same list
	 * twice duplicates every entry.
	 */
	public void importFriendsList(List<String> friends){
		for(String string : friends) {
			getFriendsList().add(new FacebookFriend(string));
		}
	}	

	public ArrayList<String> getFriendsStringArrayList(){
		ArrayList<String> lista = new ArrayList<String>();
		for (FacebookFriend f : getFriendsList()) {
			lista.add(f.toString());
		}
		return lista;
	}
	
	/**
	 * The current user's own id yields a fresh FacebookFriend built from "id#name"; other ids are
	 * searched in the friends list, and an unknown id yields an empty FacebookFriend rather than
	 * null. facebookId must not be null.
	 */
	public FacebookFriend getFriendByUserId(String facebookId){
		if (!facebookId.equals(getCurrentUser().getFacebookId())){
			for (FacebookFriend friend : friendsList) {
				if (friend.getId().equals(facebookId)){
					return friend;
				}
			}
		}else {
			return new FacebookFriend(currentUser.getFacebookId() + "#" + currentUser.getNameForm());
		} 
		return new FacebookFriend();
	}

    public String getMsgNextGame() {
        return msgNextGame;
    }

    public void setMsgNextGame(String msgNextGame) {
        this.msgNextGame = msgNextGame;
    }
	
}
