package com.braretec.calcettomanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;
import com.braretec.calcettomanager.utils.FacebookImageLoader;
import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.WebServiceStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the web service stand-in on loopback, fresh singletons for each
 * test, and ways to touch the screens and wait for their background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static WebServiceStub server;
    /** The controller of the last HomeActivity that startHome built, e.g. to re-create it. */
    protected static ActivityController<HomeActivity> homeController;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = WebServiceStub.start(0);
        System.setProperty("calcetto.server", "http://127.0.0.1:" + server.getPort());
    }

    @Before
    public void freshState() throws Exception {
        reset(DatabaseHelper.class);
        reset(FacebookImageLoader.class);
        System.clearProperty("facebook.user");
        System.clearProperty("facebook.friends");
        System.clearProperty("gms.status");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Drops a singleton's instance, so the next getInstance builds a new one. */
    protected static void reset(Class<?> singleton) throws Exception {
        Field f = singleton.getDeclaredField("_instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intro of the very first start is marked as seen. */
    protected static void skipIntro() {
        context().getSharedPreferences("CalcettoManagerPro", 0).edit().putBoolean("cm_news_start", false).commit();
    }

    /** HomeActivity after the intro, settled. */
    protected static HomeActivity startHome() throws Exception {
        skipIntro();
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        idle();
        return home;
    }

    /** Logs in through the real screens with the stand-in Facebook account, up to the logged-in home. */
    protected static HomeActivity login(String facebookId, String fullName) throws Exception {
        System.setProperty("facebook.user", facebookId + ";" + fullName + ";");
        final HomeActivity home = startHome();
        tap(home.findViewById(R.id.btnLogin));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return current(home) instanceof LoggedInHomeFragment && home.getCurrentUser().isLoggato();
            }
        });
        return home;
    }

    protected static Fragment current(BaseFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A touch as a finger gives it: down then up, so touch listeners and clicks both run. */
    protected static void tap(View v) {
        AppStart.tap(v);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background tasks work, until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) return;
            Thread.sleep(5);
        }
        fail("condition not reached in 10 s");
    }

    /** Lets background tasks finish that a test cannot see the end of. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 60; i++) {
            idle();
            Thread.sleep(5);
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View find(Activity activity, String idName) {
        return AppStart.find(activity, idName);
    }

    protected static DatabaseHelper db() {
        return DatabaseHelper.getInstance(context());
    }

    /** The i-th row that a list shows, once pending work has run. */
    protected static View row(Activity activity, int listId, int i) {
        idle();
        return ((ListView) activity.findViewById(listId)).getChildAt(i);
    }

    /** The player names of a team list of the wizard's step 4, in order. */
    protected static String teamNames(Activity activity, int listId) {
        ListView lv = (ListView) activity.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getChildCount(); i++) sb.append(((TextView) lv.getChildAt(i).findViewById(R.id.firstLine)).getText()).append(' ');
        return sb.toString().trim();
    }
}
