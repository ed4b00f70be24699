/*
 * Feeds push messages through the receiver and the intent service it starts, then reads the text
 * of the notification that was posted. Each message type maps to its string resource, and accept
 * and refuse replies put the sender's name in front. An unknown type leaves the text empty. An
 * invitation push also refreshes the invitation badge of the open home.
 */
package com.braretec.calcettomanager.online;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.gcm.GcmIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message posts a notification with the text of its type; an invitation refreshes the badges. */
public class PushTest extends OnlineBase {

    /** Delivers the push as GCM does (an ordered broadcast) and runs the service that the receiver starts. */
    private static String push(String message) throws Exception {
        // The broadcast carries the payload under "message"; idle() lets the receiver run and
        // start the service.
        context().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message), null);
        idle();
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent is called through reflection, with access forced, on a created service
        // instance.
        Method handle = GcmIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(GcmIntentService.class, started).create().get(), started);
        settle();
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is read under one less than NOTIFICATION_ID; a missing text would read
        // "null", not "".
        Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID - 1);
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void anInvitationPushIsNotifiedAndRefreshesTheBadge() throws Exception {
        User a = switchTo("5501", "Anna Bianchi").getCurrentUser();
        HomeActivity home = switchTo("5502", "Bruno Neri");
        settle();
        api(a, home).saveGameOnLine(game("5501", Game.TipoPartita.BOZZA, "Campo", 1,
                player("Anna", "5501", "S"), player("Bruno", "5502", "?")));
        // Saving the invitation online leaves the badge at 0 until the push arrives.
        settle();
        assertBadge("0", home.findViewById(R.id.txtInvitationCount));

        assertEquals(context().getString(R.string.msg_notifica_invito), push("TPMSG:I#1"));
        assertBadge("1", home.findViewById(R.id.txtInvitationCount));
    }

    @Test
    public void eachMessageTypeHasItsText() throws Exception {
        assertEquals(context().getString(R.string.msg_notifica_pubblica), push("TPMSG:P#1"));
        assertEquals(context().getString(R.string.msg_notifica_pagella), push("TPMSG:V#1"));
        // The name after "u:" has its underscore shown as a space, and "e:S" or "e:N" picks the
        // accepted or refused text.
        assertEquals("Anna Bianchi " + context().getString(R.string.msg_notifica_accettato), push("TPMSG:2#u:Anna_Bianchi#e:S"));
        assertEquals("Anna Bianchi " + context().getString(R.string.msg_notifica_rifiutato), push("TPMSG:2#u:Anna_Bianchi#e:N"));
        // An unknown type posts an empty text.
        assertEquals("", push("TPMSG:X#1"));
    }
}
