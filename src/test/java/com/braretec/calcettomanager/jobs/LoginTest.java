/*
 * Tests the Facebook login, the registration with the server and the terms of use. Logins run
 * through the AppTestBase helpers, and each test shapes the sign-in through the system properties
 * facebook.user and gms.status. The tests check what each outcome leaves behind: the user stored
 * in shared preferences, the player added to the database, the error dialogs shown, and whether
 * the WSSE-secured client is accepted. One test pauses the background work so the screen can be
 * destroyed before the login completes.
 */
package com.braretec.calcettomanager.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.CondizioniHomeFragment;
import com.braretec.calcettomanager.fragments.LoggedOutHomeFragment;
import com.braretec.calcettomanager.fragments.WaitHomeFragment;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;
import com.braretec.calcettomanager.utils.Utilita;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The Facebook login and the registration on the server; the terms of use. */
public class LoginTest extends AppTestBase {

    @Test
    public void loginRegistersStoresTheUserAndAddsHisPlayer() throws Exception {
        HomeActivity home = login("3001", "Mario Rossi");

        // The user is read back from shared preferences, not from the live activity.
        User stored = new SharedPrefUtilities(home).resumeCurrentUser();
        assertEquals("3001", stored.getFacebookId());
        // The space in the display name is stored as an underscore.
        assertEquals("Mario_Rossi", stored.getName());
        assertTrue(stored.isLoggato());
        // The stored password is the digest of the user's salt with the Facebook id, so the same
        // inputs must give the same value.
        assertEquals(Utilita.hashPassword(stored.getSalt(), "3001"), stored.getPassword());

        Player me = DatabaseHelper.getInstance(home).getGiocatoreByFacebookId("3001");
        // The player's stored name ends with a space.
        assertEquals("Mario Rossi ", me.getNome());
        // the server accepts the WSSE header of a following call
        assertEquals(Integer.valueOf(0), new WebServiceClientSecured(home.getCurrentUser(), 0, home).retriveInvitationsCount());
    }

    @Test
    public void aLoginThatTheServerRefusesShowsItsMessages() throws Exception {
        HomeActivity home = startHome();
        // The user gets a name but no Facebook id, and the wait screen is shown directly, so
        // registration starts without the login button.
        home.getCurrentUser().setName("Senza_Id");
        home.showFragment(new WaitHomeFragment(), false);
        // Registration runs off the main thread, so the test polls until a dialog is showing
        // instead of checking once.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialog() != null && latestDialog().isShowing();
            }
        });
        String message = shadowOf((AlertDialog) latestDialog()).getMessage().toString();
        assertTrue(message, message.contains("Facebook id"));
        assertTrue(!home.getCurrentUser().isLoggato());
    }

    @Test
    public void aPlayServicesProblemTheUserCanResolveShowsItsDialogThenStopsTheLogin() throws Exception {
        // With these two properties set, the login button is expected to show the two messages
        // checked below and to leave the user logged out.
        System.setProperty("gms.status", "2");
        System.setProperty("facebook.user", "3003;Anna Neri;");
        HomeActivity home = startHome();
        tap(home.findViewById(R.id.btnLogin));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return latestDialog() != null && latestDialog().isShowing();
            }
        });
        StringBuilder shown = new StringBuilder();
        // Every dialog shown so far is collected in order, so the check covers both messages, each
        // followed by '|'.
        for (Dialog d : ShadowDialog.getShownDialogs()) shown.append(shadowOf((AlertDialog) d).getMessage()).append('|');
        assertEquals("Google Play services are missing on this device.|No valid Google Play Services APK found.|", shown.toString());
        assertTrue(!home.getCurrentUser().isLoggato());
    }

    @Test
    public void leavingWhileTheLoginStartsStillLogsInAndNothingCrashes() throws Exception {
        // The paused executor holds the AsyncTask work until runAll, so the screen can be
        // destroyed while the login is still pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        System.setProperty("facebook.user", "3004;Anna Neri;");
        skipIntro();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        tap(screen.get().findViewById(R.id.btnLogin));
        assertTrue(current(screen.get()) instanceof WaitHomeFragment);
        // The activity is torn down while the wait screen is showing, before any background work
        // has run.
        screen.pause().stop().destroy();
        background.runAll();
        idle();
        // The login still finishes and stores a logged-in user after the screen is gone.
        assertTrue(new SharedPrefUtilities(screen.get()).resumeCurrentUser().isLoggato());
    }

    @Test
    public void withoutAFacebookAccountTheLoginShowsAnErrorAndStaysLoggedOut() throws Exception {
        // No facebook.user property is set in this test, and the error is expected to name that
        // property.
        HomeActivity home = startHome();
        tap(home.findViewById(R.id.btnLogin));
        settle();
        assertTrue(shadowOf((AlertDialog) latestDialog()).getMessage().toString().contains("facebook.user"));
        assertTrue(current(home) instanceof LoggedOutHomeFragment);
        assertTrue(!home.getCurrentUser().isLoggato());
    }

    @Test
    public void theTermsLinkOpensTheTermsAndItsBackLinkReturns() throws Exception {
        HomeActivity home = startHome();
        tap(home.findViewById(R.id.txtCondizioni));
        assertTrue(current(home) instanceof CondizioniHomeFragment);
        assertNotNull(((WebView) home.findViewById(R.id.webview)));
        tap(home.findViewById(R.id.txtBack));
        assertTrue(current(home) instanceof LoggedOutHomeFragment);
    }

    @Test
    public void theServerAcceptsTheDigestOfTheRightPasswordOnly() throws Exception {
        // The digest depends on both inputs: the same salt and id give the same value, and a
        // different salt gives a different one.
        assertEquals(Utilita.hashPassword("salt1", "3002"), Utilita.hashPassword("salt1", "3002"));
        assertNotEquals(Utilita.hashPassword("salt1", "3002"), Utilita.hashPassword("salt2", "3002"));

        HomeActivity home = login("3002", "Luca Verdi");
        User user = home.getCurrentUser();
        new WebServiceClientSecured(user, 0, home).retriveInvitationsCount();
        // The password is replaced by a digest made with another salt, so the next secured call
        // must be refused with an error starting with 401.
        user.setPassword(Utilita.hashPassword("other salt", "3002"));
        try {
            new WebServiceClientSecured(user, 0, home).retriveInvitationsCount();
            fail("a wrong password was accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("401"));
        }
    }
}
