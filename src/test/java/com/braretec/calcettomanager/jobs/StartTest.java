/*
 * Checks three ways HomeActivity starts: a first run through the intro slider to the logged-out
 * home, a stored user straight to the logged-in home, and no network through a warning to
 * HomeOfflineActivity. Each test builds the activities with Robolectric and follows by hand the
 * intent one activity starts into the next.
 */
package com.braretec.calcettomanager.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.activities.HomeOfflineActivity;
import com.braretec.calcettomanager.activities.SliderActivity;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;
import com.braretec.calcettomanager.fragments.LoggedOutHomeFragment;
import com.braretec.calcettomanager.utils.CMApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheIntroThenTheLoggedOutHome() throws Exception {
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        // On a first start the home finishes itself and starts the slider.
        assertTrue(first.isFinishing());
        Intent toSlider = shadowOf(first).getNextStartedActivity();
        assertEquals(SliderActivity.class.getName(), toSlider.getComponent().getClassName());

        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class, toSlider).setup().get();
        // The slider's start button leads back to HomeActivity, built here from that intent.
        tap(slider.findViewById(R.id.btnSliderStart));
        Intent toHome = shadowOf(slider).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        idle();
        // The second time, the home stays open and shows the logged-out fragment with its login
        // button.
        assertTrue(!home.isFinishing());
        assertTrue(current(home) instanceof LoggedOutHomeFragment);
        assertNotNull(home.findViewById(R.id.btnLogin));
    }

    @Test
    public void aStoredUserGetsTheLoggedInHome() throws Exception {
        // The application's current user is then replaced with a blank User, so the "2001" read
        // after startHome does not come from that in-memory object.
        login("2001", "Anna Bianchi");
        ((CMApplication) context()).setCurrentUser(new User());

        HomeActivity again = startHome();
        assertTrue(current(again) instanceof LoggedInHomeFragment);
        assertEquals("2001", again.getCurrentUser().getFacebookId());
    }

    @Test
    public void offlineTheWarningLeadsToTheOfflineHome() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info counts as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        HomeActivity home = startHome();
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(context().getString(R.string.msg_conn_err_login), shadowOf(dialog).getMessage());
        // The neutral button on the warning starts the offline activity.
        tap(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeOfflineActivity.class.getName(), next.getComponent().getClassName());
        HomeOfflineActivity offline = Robolectric.buildActivity(HomeOfflineActivity.class, next).setup().get();
        idle();
        // The offline home shows the logged-in fragment, not the logged-out one.
        assertTrue(current(offline) instanceof LoggedInHomeFragment);
    }
}
