/*
 * Base activity for the app's screens. It swaps fragments in the single fragment_container and
 * keeps the action bar and its two badge counters, invitations and new friends, up to date. It
 * also holds the one AsyncTask a screen may run, so navigation can wait for it or cancel it.
 * Building the menu starts a background count that asks the web service for invitations. For a
 * logged-in user with a Facebook token, the same count also finds Facebook friends who are not yet
 * local players. The results go to SharedPrefUtilities and to the application's friends list, and
 * the badges are redrawn from those preferences. Navigation methods check the shared task field
 * first, and showFragment cancels that task before each switch.
 */
package com.braretec.calcettomanager.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.dialogs.DialogHelpFragment;
import com.braretec.calcettomanager.domain.FacebookFriend;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.BaseFragment;
import com.braretec.calcettomanager.fragments.CondizioniHomeFragment;
import com.braretec.calcettomanager.fragments.InvitationsFragment;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;
import com.braretec.calcettomanager.fragments.LoggedOutHomeFragment;
import com.braretec.calcettomanager.fragments.NewFriendsFragment;
import com.braretec.calcettomanager.fragments.SplashHomeFragment;
import com.braretec.calcettomanager.fragments.WaitHomeFragment;
import com.braretec.calcettomanager.networking.ConnectionException;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;
import com.braretec.calcettomanager.utils.CMApplication;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract; subclasses such as HomeActivity supply the layout holding R.id.fragment_container,
 * which every navigation method here targets.
 */
public abstract class BaseFragmentActivity extends ActionBarActivity {
    protected static final String TAG = "CalcettoManager";
    /**
     * Last transaction begun by showFragment; it is reassigned on every call, even when the call
     * returns early without committing.
     */
    protected FragmentTransaction ft = null;
    /**
     * Badge views found inside the action views in onCreateOptionsMenu; the refresh methods write
     * to them, so they expect the menu to have been built first.
     */
    private TextView txtInvitationCount, txtNewFriendsCount;
    /**
     * Once hideActionBarMenu sets it, no method of this class clears it, so every later menu
     * rebuild hides all items and skips the count refresh.
     */
    private boolean hideMenu = false;
    /**
     * The screen's current background job; navigation methods return early while it is RUNNING,
     * and clearCurrentTask cancels it and sets it back to null.
     */
    public AsyncTask task;
    /**
     * Lazily defaulted in the getters below: the type falls back to LOCALE, and the list to a new
     * empty ArrayList.
     */
    private Game.TipoPartita currentGameType = null;
    private List<Game> currentGameList = null;
    private static final long PING_TIME = 30000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks every screen built on this class to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Recreates the screen by finishing and relaunching with the same Intent, so its extras are
     * delivered again.
     */
    public void restart() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Empty hook; CountInvitationsAsyncTask calls it from doInBackground, so any subclass override
     * runs on the worker thread, not the UI thread.
     */
    public void avviaTimerTask() {
    }

    public CMApplication getCMApplication() {
        return ((CMApplication) getApplication());
    }

    public Integer getFragmentCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    /**
     * Replaces the container's fragment with fragmentDest using a fade, and optionally records the
     * step on the back stack so up returns to the previous screen.
     */
    public void showFragment(Fragment fragmentDest, boolean addToBackStack) {
        ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        // Cancelled before the same-class check, so even a request for the screen already shown
        // stops the running task.
        clearCurrentTask();

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Showing the same fragment class again does nothing, so repeated taps on a badge do not
        // stack duplicate screens; the match is on the exact class, so a subclass counts as
        // different.
        if (f != null && f.getClass() == fragmentDest.getClass()) return;

        if (addToBackStack) ft.addToBackStack(null);

        // Nascondo la tastiera virtuale
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus() is null when no view has focus; the resulting exception is
            // swallowed so navigation carries on with the keyboard left as it is.
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }

        // The four pre-login screens (logged out, wait, splash, conditions) run without an action
        // bar; every other screen shows it with the header background.
        if (fragmentDest instanceof LoggedOutHomeFragment ||
                fragmentDest instanceof WaitHomeFragment ||
                fragmentDest instanceof SplashHomeFragment ||
                fragmentDest instanceof CondizioniHomeFragment
                ) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_header));
        }

        // commitAllowingStateLoss lets navigation run even after the activity has saved its state,
        // for example from an async callback, though that step is then not restored.
        ft.replace(R.id.fragment_container, fragmentDest).commitAllowingStateLoss();
    }

    /**
     * With checkTaskRunning true the call does nothing while the task runs; with false the return
     * home is forced.
     */
    public void backToHomeFragment(boolean checkTaskRunning) {
        if (checkTaskRunning&&task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            return;

        // Passing null with POP_BACK_STACK_INCLUSIVE empties the whole back stack; the home
        // fragment is then shown without a back-stack entry, so up from it reaches finish()
        // through popFragmentImmediatly.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.showFragment(new LoggedInHomeFragment(), false);
    }

    /**
     * Same stack reset as backToHomeFragment but with no task check, so it switches to the
     * logged-out screen even while a task runs.
     */
    public void backToLoginFragment() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.showFragment(new LoggedOutHomeFragment(), false);
    }

    public void backToDetailGameFragmentFromEdit() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            return;

        FragmentManager fm = getSupportFragmentManager();
        // Pops up to five entries synchronously and lands on whatever screen sits five entries
        // down; with fewer entries, the extra pops find nothing to pop and have no effect.
        for (int i = 0; i < 5; i++) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Goes back one level: with back-stack entries it removes the current fragment and pops at
     * once, and with none it finishes the activity, so up from a root screen closes it.
     */
    public void popFragmentImmediatly() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

            // The cast requires the container's fragment to be a BaseFragment; any other type
            // there throws ClassCastException.
            BaseFragment taskFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            ft.remove(taskFragment);
            ft.commit();
            // popBackStackImmediate runs the pending removal and the pop now, so the previous
            // screen is in place when this method returns.
            manager.popBackStackImmediate();
        } else {
            finish();
        }
    }

    public void popFragment() {
        // Se ho un task in esecuzione non faccio nulla
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
            return;

        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // From the invitations or new-friends screens, up goes straight home and clears the stack
        // instead of going back one level; true keeps the running-task check.
        if (f instanceof InvitationsFragment ||
            f instanceof NewFriendsFragment)
            backToHomeFragment(true);
        else       
            popFragmentImmediatly();
    }

    /**
     * Error dialog whose only button finishes this activity, so the user leaves the screen after
     * reading the message.
     */
    public void generaMessaggioDiErrore(String messaggio) {
        OnErrorClickListener errClick = new OnErrorClickListener(this);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_waring))
                .setMessage(messaggio)
                .setIcon(R.drawable.ic_error)
                .setNeutralButton(getString(R.string.lbl_exit), errClick)
                .show();
    }

    /**
     * Notice dialog with a null button listener: the button only dismisses it, and the screen
     * stays open.
     */
    public void generaMessaggioDiAvviso(String messaggio) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.error_waring))
                .setMessage(messaggio)
                .setIcon(R.drawable.ic_error)
                .setNeutralButton(getString(R.string.lbl_next), null)
                .show();
    }

    /**
     * Sets the hideMenu flag and invalidates the menu, so onCreateOptionsMenu runs again and hides
     * every item.
     */
    public void hideActionBarMenu() {
        hideMenu = true;
        this.invalidateOptionsMenu();
    }

    /**
     * Runs again on every invalidateOptionsMenu, for example from hideActionBarMenu or from
     * HomeActivity's broadcast; each rebuild finds the badge views again and, unless the menu is
     * hidden, starts a new count task.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);

        // Custom action views replace the plain icons so each can carry a count badge; their
        // clicks reach the View listeners set below, not onOptionsItemSelected.
        menu.findItem(R.id.action_notify).setActionView(R.layout.action_bar_notifitcation_icon);
        menu.findItem(R.id.action_friends).setActionView(R.layout.action_bar_newfriends_icon);

        // Setto le gestioni delle azioni da effettuare al bottoni delle azioni
        View menuInviti = menu.findItem(R.id.action_notify).getActionView();
        txtInvitationCount = (TextView) menuInviti.findViewById(R.id.txtInvitationCount);
        menuInviti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invitations open only when no task is running; the friends icon below has no
                // such check.
                if (task == null || task.getStatus() != AsyncTask.Status.RUNNING)
                    openNotify();
            }
        });
        View menuAmici = menu.findItem(R.id.action_friends).getActionView();
        txtNewFriendsCount = (TextView) menuAmici.findViewById(R.id.txtNewFriendsCount);
        menuAmici.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewFriends();
            }
        });

        // When the menu is hidden, the badges are not refreshed and no network count is started.
        if (hideMenu) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(false);
            }
        } else {
            updateInvitations();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Shows the stored invitations count on the badge: a count of 3 displays "3", while 0 or less
     * hides the badge with GONE so it takes no space.
     */
    public void refreshInvitationsCount() {
        SharedPrefUtilities sp = new SharedPrefUtilities(this);
        Integer result = sp.getInvitationsCount();

        if (result > 0) {
            txtInvitationCount.setVisibility(View.VISIBLE);
            txtInvitationCount.setText(result.toString());
        } else {
            txtInvitationCount.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule for the new-friends badge, read from its own preference.
     */
    public void refreshNewFriendsCount() {
        SharedPrefUtilities sp = new SharedPrefUtilities(this);
        Integer result = sp.getNewFriendsCount();

        if (result > 0) {
            txtNewFriendsCount.setVisibility(View.VISIBLE);
            txtNewFriendsCount.setText(result.toString());
        } else {
            txtNewFriendsCount.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a background count only for a logged-in user, passing 0 as pgTask; the task is not
     * stored in the task field, so the navigation guards do not wait for it.
     */
    public void updateInvitations() {
        if (getCurrentUser().isLoggato())
            new CountInvitationsAsyncTask(this, 0).execute(null, null, null);
    }

    /**
     * Overwrites the stored invitations count without a network call and redraws the badge at
     * once.
     */
    public void updateInvitationsManually(Integer num) {
        SharedPrefUtilities sp = new SharedPrefUtilities(this);
        sp.setInvitationsCount(num);
        refreshInvitationsCount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;
        switch (item.getItemId()) {
            // Consumed without any action; the action view's own click listener opens the
            // invitations.
            case R.id.action_notify:
                break;
            // The up arrow goes through popFragment and so keeps its running-task guard.
            case android.R.id.home:
                popFragment();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void openNotify() {
        showFragment(new InvitationsFragment(), true);
    }

    private void openNewFriends() {
        showFragment(new NewFriendsFragment(), true);
    }

    public User getCurrentUser() {
        return ((CMApplication) getApplication()).getCurrentUser();
    }

    /**
     * Shows a help dialog for prefKey only while SharedPrefUtilities still reports it as visible;
     * the key selects the layout from a fixed list, and a key outside that list leaves idLayout at
     * 0.
     */
    public void apriAlertNovita(String prefKey) {
        SharedPrefUtilities pref = new SharedPrefUtilities(this);
        if (pref.isNovitaVisibile(prefKey)) {
            int idLayout = 0;
            if (prefKey.equals("cm_news_selectplayers")) {
                idLayout = R.layout.fragment_dialog_help_select;
            } else if (prefKey.equals("cm_news_dragdrop")) {
                idLayout = R.layout.fragment_dialog_help_dragdrop;
            } else if (prefKey.equals("cm_news_help_start")) {
                idLayout = R.layout.fragment_dialog_help_start;
            } else if (prefKey.equals("cm_news_invitations")) {
                idLayout = R.layout.fragment_dialog_help_invitation;
            } else if (prefKey.equals("cm_news_friends1")) {
                idLayout = R.layout.fragment_dialog_help_friends1;
            } else if (prefKey.equals("cm_news_creategame")) {
                idLayout = R.layout.fragment_dialog_help_creategame1;
            } else if (prefKey.equals("cm_news_partite")) {
                idLayout = R.layout.fragment_dialog_help_partite;
            } else if (prefKey.equals("cm_news_partita_dett")) {
                idLayout = R.layout.fragment_dialog_help_partita_dett;
            } else if (prefKey.equals("cm_news_grazie")) {
                idLayout = R.layout.fragment_dialog_help_grazie;
            }

            DialogHelpFragment dialog = new DialogHelpFragment(idLayout, prefKey);
            dialog.show(getSupportFragmentManager(), "Dialog");
        }
    }

    /**
     * Keeps the activity to finish when the error dialog's button is pressed.
     */
    private class OnErrorClickListener implements DialogInterface.OnClickListener {
        BaseFragmentActivity dest;

        public OnErrorClickListener(BaseFragmentActivity destinazione) {
            dest = destinazione;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Chiudo l'activity
            dest.finish();
        }
    }

    /**
     * Background count behind the badges: the web service call and the Facebook request both run
     * in doInBackground, and onPostExecute stores the results and redraws the badges.
     */
    private class CountInvitationsAsyncTask extends AsyncTask<Void, Void, TaskResult<CountTaskResult>> {
        /**
         * Passed to WebServiceClientSecured; updateInvitations always passes 0.
         */
        private int pgTask;
        private Activity activity;

        public CountInvitationsAsyncTask(Activity _caller, int _pg) {
            activity = _caller;
            pgTask = _pg;
        }

        @Override
        protected TaskResult<CountTaskResult> doInBackground(Void... params) {
            // Final so the Graph callback below can fill it; friendsList starts empty and becomes
            // null only when Facebook returns no array.
            final CountTaskResult result = new CountTaskResult();
            avviaTimerTask();
            result.friendsList = new ArrayList<FacebookFriend>();
            try {
                WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(), pgTask, activity);
                // An exception here, or anywhere else in the outer try, ends the task with an
                // error result, so neither badge is updated.
                result.totNotifications = ws.retriveInvitationsCount();

                // Aggiorno la lista degli amici e la loro notifica
                result.totNewFriends = 0;
                // Without a logged-in user or a current Facebook token, totNewFriends stays 0 and
                // friendsList stays empty, so onPostExecute empties the cached friends list and
                // stores 0 new friends.
                if (getCurrentUser().isLoggato()) {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {

                        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
                        // executeAndWait runs the request synchronously on this worker thread, so
                        // the callback has filled result before doInBackground returns.
                        GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
                                Integer newFriends = 0;
                                try {
                                    DatabaseHelper db = DatabaseHelper.getInstance(activity);
                                    // Local players are loaded once and then scanned for each
                                    // friend, so the work grows with friends times players.
                                    List<Player> elencoGiocatori = db.recuperaElencoGiocatori();
                                    if (jsonArray != null) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jObjFriend = (JSONObject) jsonArray.get(i);
                                            FacebookFriend friend = new FacebookFriend();
                                            friend.setId(jObjFriend.getString("id"));
                                            friend.setNome(jObjFriend.getString("name"));
                                            result.friendsList.add(friend);

                                            boolean flagFound = false;
                                            for (Player p : elencoGiocatori) {
                                                // A friend counts as new when no local player has
                                                // the same Facebook id; for example, friends A, B
                                                // and C with only B stored locally give newFriends =
                                                // 2.
                                                if (p.getFacebookId().equals(friend.getId())) {
                                                    flagFound = true;
                                                    break;
                                                }
                                            }

                                            if (!flagFound)
                                                newFriends++;
                                        }
                                    }
                                    else
                                        result.friendsList = null;
                                } catch (Exception e) {
                                    // A parse or database error stops the scan, but the friends
                                    // read so far stay in the list.
                                    e.printStackTrace();
                                }
                                // Written after the try, so a count left partial by an exception
                                // is still kept.
                                result.totNewFriends = newFriends;
                            }
                        }).executeAndWait();

                    }
                }

            } catch (Exception ex) {
                // Errors are carried in the TaskResult instead of being thrown, so onPostExecute
                // decides how to report them.
                return new TaskResult<CountTaskResult>(ex);
            }

            return new TaskResult<CountTaskResult>(result);
        }

        @Override
        protected void onPostExecute(TaskResult<CountTaskResult> result) {
            // The invitations count is stored and shown first and does not depend on the Facebook
            // request.
            if (result.getEsito() == TaskResult.TipoEsito.OK) {
                SharedPrefUtilities sp = new SharedPrefUtilities(activity);
                sp.setInvitationsCount(result.getResultObject().totNotifications);
                refreshInvitationsCount();
                // A failed friends request (no list) keeps the last count and list.
                if (result.getResultObject().friendsList != null) {
                    sp.setNewFriendsCount(result.getResultObject().totNewFriends);
                    // The cached friends list is cleared and refilled from this fetch.
                    getCMApplication().getFriendsList().clear();
                    getCMApplication().getFriendsList().addAll(result.getResultObject().friendsList);
                }
                refreshNewFriendsCount();

                // Chiedo di sfogliare la guida in caso di notifiche
                if (result.getResultObject().totNotifications > 0 ||
                        result.getResultObject().totNewFriends > 0)
                    apriAlertNovita("cm_news_help_start");
            } else if (!(result.getError() instanceof ConnectionException)) {
                // Connection failures are dropped silently; any other error opens the dialog that
                // finishes the activity.
                generaMessaggioDiErrore(result.getError().getMessage());
            }
        }
    }

    /**
     * Plain holder filled on the worker thread and read in onPostExecute; totNotifications comes
     * from the web service, and the other two fields from the Facebook request.
     */
    private class CountTaskResult {
        public Integer totNotifications;
        public Integer totNewFriends;
        public List<FacebookFriend> friendsList;
    }


    public DatabaseHelper getDatabaseHelper() {
        return DatabaseHelper.getInstance(this);
    }

    /**
     * Created on first access and then kept by this activity, so every caller gets and changes the
     * same list.
     */
    public List<Game> getCurrentGameList() {
        if (currentGameList == null)
            currentGameList = new ArrayList<Game>();

        return currentGameList;
    }

    /**
     * A null type, whether never set or set through setCurrentGameType(null), reads back as
     * LOCALE.
     */
    public Game.TipoPartita getCurrentGameType() {
        if (currentGameType == null)
            currentGameType = Game.TipoPartita.LOCALE;

        return currentGameType;
    }

    public void setCurrentGameType(Game.TipoPartita _currentGameType) {
        currentGameType = _currentGameType;
    }

    /**
     * cancel(true) may interrupt the worker thread; setting the field to null then lets every
     * running-task guard pass.
     */
    public void clearCurrentTask() {
        if (task!=null) {
            task.cancel(true);
            task=null;
        }
    }

    /**
     * Reads versionName from PackageManager for this package; a NameNotFoundException gives
     * "Unknown" instead.
     */
    public String getVersionName() {
        String strVersion = "";

        try {
            PackageInfo packageInfo = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);
            strVersion += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            strVersion += "Unknown";
        }

        return strVersion;
    }

}
