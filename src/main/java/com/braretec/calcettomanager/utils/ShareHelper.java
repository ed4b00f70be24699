/*
 * Offers a text summary of a game to other apps: share() lists the installed handlers of
 * plain-text ACTION_SEND, keeps those whose package is in a fixed allow-list and shows them in a
 * dialog, and a tap starts the chosen activity with a subject and the message from
 * generaMessaggio. The message combines the game date, or the tomorrow label when the game is one
 * local calendar day ahead, its time, the optional field name and both rosters. A second path
 * draws the game with GameDrawer and opens the Facebook share dialog, or first asks for publish
 * permission. Both paths read the fragment and game given to the constructor.
 */
package com.braretec.calcettomanager.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.adapters.ShareIntentListAdapter;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ShareHelper {
	BaseFragment fragment;
	Game game;
	/**
	 * Replaced on every Facebook share attempt, so only the most recent dialog's callback is
	 * reachable through it.
	 */
	private CallbackManager callbackManager;

	public ShareHelper(BaseFragment _fragment, Game _game) {
		this.fragment = _fragment;
		this.game = _game;
	}

	public void share() {
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// Flags 0 return every activity that accepts a plain-text ACTION_SEND, in the order the
		// package manager gives.
		List<ResolveInfo> activities = fragment.getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
		List<String> listaPackageAmmessi = Arrays.asList("com.android.mms", "com.google.android.apps.plus", "com.google.android.talk", 
				"com.android.email", "com.google.android.gm", "com.whatsapp", "com.facebook.orca", "com.facebook.katana", 
				"com.google.android.apps.inbox", "com.microsoft.office.outlook");
		final List<ResolveInfo> filtredActivities = new ArrayList<ResolveInfo>();
		// Filtering keeps that order, and several activities from one allowed package all stay in
		// the list.
		for(int i = 0; i < activities.size(); i++) {
			ResolveInfo ri = activities.get(i);
			String packageName = ri.activityInfo.packageName;
			if (listaPackageAmmessi.contains(packageName)) {
				filtredActivities.add(ri);
			}
		}
			// When no allowed app is installed, the dialog still opens with an empty list.
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setTitle("Share with...");
			final ShareIntentListAdapter adapter = new ShareIntentListAdapter(fragment.getActivity(), R.layout.basiclistview, filtredActivities.toArray());
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int pos) {
					// The cast holds because the adapter was built from the filtered ResolveInfo
					// array.
					ResolveInfo info = (ResolveInfo)adapter.getItem(pos);
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					// Naming the exact package and activity sends the intent straight to the
					// tapped app without a system chooser.
					intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, "Partita di Calcetto");
					// The message is built at tap time, so it reflects the game as it is then.
					intent.putExtra(Intent.EXTRA_TEXT, generaMessaggio());
					fragment.getActivity().startActivity(intent);
				}
			});

			AlertDialog shareDialog = builder.create();
			shareDialog.show();
	}

	/**
	 * Nothing happens unless both a Facebook profile and an access token are present.
	 */
	private void showFacebookDialog(Context context) {
		callbackManager = CallbackManager.Factory.create();
		Profile profile = Profile.getCurrentProfile();
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (profile != null && accessToken != null) {
			if (accessToken.getPermissions().contains("publish_actions")) {
				Bitmap bitmap =  GameDrawer.drawGameToBitmap(context, this.game);
				SharePhoto photo = new SharePhoto.Builder()
				.setBitmap(bitmap)
				.setUserGenerated(true)
				.build();
				SharePhotoContent shareContent = new SharePhotoContent.Builder()
				.addPhoto(photo)
				.build();
				ShareDialog shareDialog = new ShareDialog(fragment.getActivity());
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Toast.makeText(fragment.getActivity(), "Share Success", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onCancel() {
						Toast.makeText(fragment.getActivity(), "Share Cancelled", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onError(FacebookException exception) {
						Toast.makeText(fragment.getActivity(), exception.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
				// The dialog opens only when ShareDialog.canShow returns true; otherwise the built
				// content is dropped without notice.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
				}
			}
			else {
				List<String> permissions = Arrays.asList("publish_actions");
				// After the permission login nothing in this method retries the share, so it has
				// to be started again.
				LoginManager.getInstance().logInWithPublishPermissions(fragment, permissions);
			}
		}
	}
	
	/**
	 * Builds the localized message. A team with no players gives an empty list of names.
	 */
	private String generaMessaggio() {
		
		String giorno = "";
		Calendar oggi = Calendar.getInstance();		
		// "Tomorrow" is used when the game falls on the next calendar day.
		if (differenzaTraDateInGiorni(oggi, this.game.getDate())==1) {
			giorno = this.fragment.getActivity().getString(R.string.lbl_domani);
		}
		else {
			java.text.DateFormat dateFormate = android.text.format.DateFormat.getDateFormat(fragment.getActivity());
			giorno = dateFormate.format(this.game.getDate().getTime());
		}
		java.text.DateFormat formatterOrario = android.text.format.DateFormat.getTimeFormat(fragment.getActivity());
		// The leading space is part of the time string passed into the message template.
		String orario = " " + formatterOrario.format(this.game.getDate().getTime());
		// Trimming makes a whitespace-only field name count as empty, which selects the template
		// without a field.
		String luogo = this.game.getSoccerField().trim();
		String teamA = "";
		for(Player p : this.game.getPlayersTeamA()) {
			teamA = teamA + p.getNome().toUpperCase() + ", ";
		}
		// Removes the trailing separator, for example "X, YY, " (7 chars) becomes "X, YY";
		// Math.max keeps the index at 0 when there are no players.
		teamA = teamA.substring(0, Math.max(0, teamA.length() - 2));
		String teamB = "";
		for(Player p : this.game.getPlayersTeamB()) {
			teamB = teamB + p.getNome().toUpperCase() + ", ";
		}
		teamB = teamB.substring(0, Math.max(0, teamB.length() - 2));
		String testoSMS;
		if (luogo.isEmpty()) {
			// msg_sms takes four arguments; msg_sms_campo takes five, with the field between the
			// time and the teams.
			testoSMS = this.fragment.getActivity().getString(R.string.msg_sms, giorno, orario, teamA, teamB);			
		}
		else {
			testoSMS = this.fragment.getActivity().getString(R.string.msg_sms_campo, giorno, orario, luogo, teamA, teamB);
		}

		return testoSMS;
	}
	/**
	 * Counts local calendar days, whatever the time of day: a game tomorrow gives 1 even when it is
	 * less than 24 hours away. 86,400,000 ms per day fits in an int.
	 */
	private long differenzaTraDateInGiorni(Calendar iniziale, Calendar finale) {
		// Adding the zone offset at that instant, daylight saving included, turns UTC millis into
		// local wall-clock millis before dividing into days.
		long millisIniziale = iniziale.getTimeInMillis() + iniziale.getTimeZone().getOffset(iniziale.getTimeInMillis());
		long millisFinale = finale.getTimeInMillis() + finale.getTimeZone().getOffset(finale.getTimeInMillis());
		// Both day numbers are floored separately, so the same day gives 0 and earlier dates give
		// negatives; only exactly 1 selects the tomorrow label.
		long giorniDifferenza = millisFinale/(1000 * 60 * 60 * 24) - millisIniziale/(1000 * 60 * 60 * 24);
		return giorniDifferenza;
	}
}
