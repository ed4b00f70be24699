/*
 * Handles each incoming push intent: when its extras carry a "message" string, it posts a system
 * notification built from that text and, for invitation messages, also sends an in-app local
 * broadcast. The message is a '#'-separated string whose first field picks the case. Both steps
 * run on the IntentService worker thread. The intent is then passed to
 * GcmBroadcastReceiver.completeWakefulIntent whether or not a message was present.
 */
package com.braretec.calcettomanager.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;

public class GcmIntentService extends IntentService {
	public static final String TAG = "CalcettoManagerPro";
	String mes;
	private Handler handler;
	/**
	 * Incremented after each posted notification so each one gets its own id and none replaces
	 * another; being static, it starts again at 1 only when the process does.
	 */
	public static int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		gcm.getMessageType(intent);

		if (extras.getString("message") != null) {
			this.sendNotification(extras.getString("message"));
			this.sendBroadcast(extras.getString("message"));
		}

		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendBroadcast(String msg) {
		String aux[] = msg.split("#");
		// For example "TPMSG:I#..." splits into aux[0] = "TPMSG:I", which sends the broadcast;
		// only receivers registered with LocalBroadcastManager in this process get it.
		if (aux.length > 0 && aux[0].equals("TPMSG:I")) {
			Intent intent = new Intent("myBroadcastIntent");
			intent.putExtra("someName", "upd");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	private void sendNotification(String msg) {
		String messagge = "";

		String aux[] = msg.split("#");
		if (aux.length > 0 && aux[0].equals("TPMSG:I")) {
			messagge = getString(R.string.msg_notifica_invito);
		}else if (aux.length > 0 && aux[0].equals("TPMSG:P")) {
			messagge = getString(R.string.msg_notifica_pubblica);
		}else if (aux.length > 0 && aux[0].equals("TPMSG:V")) {
			messagge = getString(R.string.msg_notifica_pagella);
		}
		else if (aux.length > 0 && aux[0].equals("TPMSG:2")) {
			// TPMSG:2 expects at least three '#' fields, the second and third being key:value
			// pairs; e.g. "TPMSG:2#U:first_last#E:S" gives "first last" plus the accepted text,
			// while an outcome other than S or N leaves only the name.
			String[] auxUser = aux[1].split(":");
			messagge += auxUser[1].replace("_", " ");
			String[] auxEsito = aux[2].split(":");
			if (auxEsito[1].equals("S")) {
				messagge += " " + getString(R.string.msg_notifica_accettato);
			} else if (auxEsito[1].equals("N")) {
				messagge += " " + getString(R.string.msg_notifica_rifiutato);
			}
		}

		// Reached for every message, including an unmatched first field, so a notification with
		// empty text is still posted.
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, HomeActivity.class);
		intent.setAction("OPEN_NOTIFY");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messagge))
				.setContentText(messagge);

		// Set the intent that will fire when the user taps the notification.
		mBuilder.setContentIntent(contentIntent);
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(uri);
		mBuilder.setAutoCancel(true);

		mNotificationManager.notify(NOTIFICATION_ID++, mBuilder.build());
	}

	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
}
