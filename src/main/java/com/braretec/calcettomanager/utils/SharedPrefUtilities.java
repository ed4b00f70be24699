/*
 * Wraps the app's private SharedPreferences file, named by PREF_APPLICAZIOMNE, for the activity
 * given to the constructor. String values are written through setProprieta, which appends a
 * section sign and the current versionCode; readers split that suffix off or, for the GCM ID,
 * compare it with the running version and drop a stale ID. Boolean keys mark one-time news hints
 * as hidden, and two int counters track pending invitations and new friends and stop at zero when
 * decremented. All writes use commit(), so each one is saved synchronously before its method
 * returns.
 */
package com.braretec.calcettomanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.braretec.calcettomanager.domain.User;

import java.util.Date;

public class SharedPrefUtilities {
	/**
	 * The NOVITA_ keys are boolean hint flags read by isNovitaVisibile and cleared by
	 * nascondiNovita.
	 */
	public static final String NOVITA_START = "cm_news_start";
	public static final String NOVITA_SELECT_PLAYERS = "cm_news_selectplayers";
	public static final String NOVITA_CREATE_GAME = "cm_news_creategame";
	public static final String NOVITA_DRAG_DROP = "cm_news_dragdrop";
	public static final String NOVITA_PARTITE = "cm_news_partite";
	public static final String NOVITA_PARTITA_DETT = "cm_news_partita_dett";
	public static final String NOVITA_FRIENDS_1 = "cm_news_friends1";
	public static final String NOVITA_INVITI = "cm_news_invitations";
	public static final String NOVITA_HELP_START = "cm_news_help_start";
	public static final String NOVITA_GRAZIE = "cm_news_grazie";
	public final static String PROPERTY_REG_ID = "gcm_reg_id";
	public final static String PREF_APPLICAZIOMNE = "CalcettoManagerPro";
	public final static String PROPERTY_CURRENT_USER = "cm_current_user";
	public final static String PROPERTY_LAST_PLAYERS_CHECK = "cm_last_players_check";
	public final static String PROPERTY_INVITATIONS_COUNT = "cm_invitations_count";
	public final static String PROPERTY_NEWFREIDNS_COUNT = "cm_newfriends_count";
	public final static String SYNC_GAMES = "cm_sync_games";
	public final static String SYNC_GAMES_2 = "cm_sync_games_2";
	private Activity activity;
	
	public SharedPrefUtilities(Activity _activity) {
		this.activity = _activity;
	}
	
	/**
	 * For example a stored "abc§12" returns "abc" while versionCode is 12 and "" once it is 13; a
	 * missing key also returns "".
	 */
	public String getGCMRegistrationID() {
	    // stored as "<id>§<appVersion>"; an ID saved by another app version is discarded
	    String gcmId = getProprieta(PROPERTY_REG_ID);	    
	    // getProprieta defaults to "" for an absent key, so the empty check covers the unset case.
	    if (gcmId == null || gcmId.equals("")) {
	        Log.i("CM", "Registration not found.");
	        gcmId = "";
	    }
	    else {
		    String[] aux = gcmId.split("\u00a7");
	    	gcmId = aux[0];
	    	String oldAppVersion = aux[1];
	    	if (!oldAppVersion.equals(this.getAppVersion())) {
	    		Log.i("CM", "App version changed.");
	            gcmId = "";		    		
	    	}	    		
	    }
	    return gcmId;
	}
	
	/**
	 * The ID is stored with the version suffix that getGCMRegistrationID later checks.
	 */
	public void salvaGCMRegistrationID(String rgId) {
		setProprieta(PROPERTY_REG_ID, rgId);
	}
	
	private String getProprieta(String chiave) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
		// The "" default is how callers tell an unset key from a stored one.
		String proprieta = prefs.getString(chiave, "");
		return proprieta;
	}

	private void setProprieta(String chiave, String valore) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
        // The suffix uses the versionCode at write time, so "abc" written at version 12 is stored
        // as "abc§12".
        prefs.edit().putString(chiave, valore + "\u00a7" + this.getAppVersion()).commit();				
	}
	
	public void storeCurrentUser(User user) {
        // The text from User.toString is handed back to the User(String) constructor in
        // resumeCurrentUser, so the two formats must stay compatible.
        setProprieta(PROPERTY_CURRENT_USER, user.toString());			
	}
	
	public User resumeCurrentUser() {
		User user = null;
		String userProp = getProprieta(PROPERTY_CURRENT_USER);
		// A blank stored value yields null rather than a User.
		if (userProp != null && !userProp.trim().equals("")) {
			user = new User(userProp);
		}
		return user;
	}
	
	public void setLastPlayersCheckDate(Date date) {
        // Stored as epoch milliseconds in decimal, for example "1000§12" for new Date(1000) at
        // version 12.
        setProprieta(PROPERTY_LAST_PLAYERS_CHECK, String.valueOf(date.getTime()));					
	}

	public Date getLastPlayersCheckDate() {
		Date date;
		String dateInMillis = getProprieta(PROPERTY_LAST_PLAYERS_CHECK);
		// An unset key gives null, meaning no check has been recorded.
		if ("".equals(dateInMillis)) date = null;
		// the stored value carries the "§<appVersion>" suffix added by setProprieta
		else date = new Date(Long.parseLong(dateInMillis.split("\u00a7")[0]));
		return date;
	}
	
	public Boolean isNovitaVisibile(String codiceNovita) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
		// The true default keeps a hint visible until nascondiNovita stores false for its key.
		return prefs.getBoolean(codiceNovita, true);
	}

	public void nascondiNovita(String codiceNovita) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
        // Booleans carry no version suffix, so a hidden hint stays hidden after an app update.
        prefs.edit().putBoolean(codiceNovita, false).commit();				
	}
	
	
	public Integer getInvitationsCount() {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
		// The counters are plain ints without a version suffix, defaulting to 0.
		return prefs.getInt(PROPERTY_INVITATIONS_COUNT, 0);
	}

	public void setInvitationsCount(Integer tot) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
        prefs.edit().putInt(PROPERTY_INVITATIONS_COUNT, tot).commit();				
	}
	
	public void removeInvitation() {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
		Integer tot = prefs.getInt(PROPERTY_INVITATIONS_COUNT, 0);
		// Decrementing only when positive keeps the count at 0 or above: 1 becomes 0 and 0 stays
		// 0.
		if (tot > 0) {
			prefs.edit().putInt(PROPERTY_INVITATIONS_COUNT, tot - 1).commit();		
		}
	}
	
	
	public Integer getNewFriendsCount() {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
		return prefs.getInt(PROPERTY_NEWFREIDNS_COUNT, 0);
	}

	public void setNewFriendsCount(Integer tot) {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
        prefs.edit().putInt(PROPERTY_NEWFREIDNS_COUNT, tot).commit();				
	}
	
	public void removeFriend() {
		SharedPreferences prefs = activity.getSharedPreferences(PREF_APPLICAZIOMNE, Context.MODE_PRIVATE);
		Integer tot = prefs.getInt(PROPERTY_NEWFREIDNS_COUNT, 0);
		// Same floor at zero as removeInvitation, applied to the new-friends count.
		if (tot > 0) {
			prefs.edit().putInt(PROPERTY_NEWFREIDNS_COUNT, tot - 1).commit();		
		}
	}
	
	
	/**
	 * Returns versionCode as a decimal string, used both to tag every string write and to check
	 * the stored GCM ID; a lookup failure is rethrown unchecked.
	 */
	private String getAppVersion() {
	    try {
	        PackageInfo packageInfo = activity.getApplicationContext()
	                .getPackageManager()
	                .getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
	        return String.valueOf(packageInfo.versionCode);
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}

}
