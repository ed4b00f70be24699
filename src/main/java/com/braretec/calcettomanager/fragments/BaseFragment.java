/*
 * Shared base for the app's screens: subclasses inflate their layout and pass it to initFragment,
 * which binds the optional wait and connection-error panels, loads the menu font, can wire
 * keyboard hiding across the whole view tree, and sets the action-bar title. The wait and error
 * panels are toggled through show/hide methods, and showing either one hides the other. Most other
 * methods forward to the host activity, which must be a BaseFragmentActivity, or to the
 * CMApplication instance. CMApplication holds the current user, the current and selected games and
 * the next-game message, so every fragment reads the same values. Each of these helpers goes
 * through getActivity(), so the fragment must be attached when they are called.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.utils.CMApplication;

public abstract class BaseFragment extends Fragment {
    private RelativeLayout pnlGameWait;
    private RelativeLayout pnlInternetError;
    private TextView txtWait;
    protected Typeface fontMenu;

    protected CallbackManager callbackManager;

    /**
     * Call this from onCreateView before registering any touch listener of your own, because
     * setupKeyboard replaces the touch listener of every non-EditText view and would overwrite
     * listeners set earlier. The panel lookups return null when the layout lacks those ids, and
     * each panel method checks for that. The error panel is hidden at the end, so a new screen
     * starts without it.
     */
    public void initFragment(String titolo, View v, boolean setupKeyboard) {
        pnlGameWait =(RelativeLayout)v.findViewById(R.id.pnlGameWait);
        pnlInternetError =(RelativeLayout)v.findViewById(R.id.pnlInternetError);
        txtWait =(TextView)v.findViewById(R.id.txtWait);

        fontMenu = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Days.otf");
        if (setupKeyboard)
            setupKeyboard(v);
        getMyActionBar().setTitle(titolo);
        nascondiErroreConnessione();
    }

    public void mostraAttesa() {
        if (pnlGameWait != null)
            pnlGameWait.setVisibility(View.VISIBLE);
        nascondiErroreConnessione();
    }

    public void nascondiAttesa() {
        if (pnlGameWait != null)
            pnlGameWait.setVisibility(View.GONE);

    }

    public void mostraErroreConnessione() {
        nascondiAttesa();
        if (pnlInternetError != null)
            pnlInternetError.setVisibility(View.VISIBLE);
    }

    public void nascondiErroreConnessione() {
        if (pnlInternetError != null)
            pnlInternetError.setVisibility(View.GONE);
    }

    /**
     * Only changes the wait text; the panel's visibility is left to mostraAttesa and
     * nascondiAttesa.
     */
    public void initWait(String messaggio) {
        if (txtWait != null)
            txtWait.setText(messaggio);
    }

    private void initBaseFragment() {

    }

    /**
     * This cast and the ones below throw ClassCastException if the host is not a
     * BaseFragmentActivity or ActionBarActivity.
     */
    public BaseFragmentActivity getBaseActivity() {
        return (BaseFragmentActivity)getActivity();
    }
    public DatabaseHelper getDatabaseHelper() {
        return DatabaseHelper.getInstance(getActivity());
    }

    public ActionBar getMyActionBar() {
        return ((ActionBarActivity)getActivity()).getSupportActionBar();
    }

    /**
     * The Facebook SDK is initialized with the application context before the callback manager is
     * created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        initBaseFragment();
    }
    @Override
    public void onResume() {
        super.onResume();
        initBaseFragment();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected CMApplication getApplication() {
        return (CMApplication)getActivity().getApplication();
    }

    /**
     * The current and selected games live in CMApplication, so a value set by one fragment is read
     * by the next fragment shown.
     */
    public User getCurrentUser() {
        return ((CMApplication)getActivity().getApplication()).getCurrentUser();
    }

    public Game getCurrentGame() {
        return ((CMApplication)getActivity().getApplication()).getCurrentGame();
    }

    public void setCurrentGame(Game _game) {
        ((CMApplication)getActivity().getApplication()).setCurrentGame(_game);
    }

    public Game getSelectedGame() {
        return ((CMApplication)getActivity().getApplication()).getSelectedGame();
    }

    public void setSelectedGame(Game _game) {
        ((CMApplication)getActivity().getApplication()).setSelectedGame(_game);
    }

    public void generaMessaggioDiErrore(String message) {
        ((BaseFragmentActivity)getActivity()).generaMessaggioDiErrore(message);
    }

    protected void generaMessaggioDiAvviso(String messaggio) {
        ((BaseFragmentActivity)getActivity()).generaMessaggioDiAvviso(messaggio);
    }

    public void showFragment(Fragment fragmentDest, boolean addToBackStack) {
        ((BaseFragmentActivity)getActivity()).showFragment(fragmentDest, addToBackStack);
    }

    public void backToHomeFragment() {
        ((BaseFragmentActivity)getActivity()).backToHomeFragment(true);
    }

    public void backToHomeFragmentImmediatly() {
        ((BaseFragmentActivity)getActivity()).backToHomeFragment(false);
    }

    public void backToDetailGameFragmentFromEdit() {
        ((BaseFragmentActivity)getActivity()).backToDetailGameFragmentFromEdit();
    }

    public void backToLoginFragment() {
        ((BaseFragmentActivity)getActivity()).backToLoginFragment();
    }

    public void backFragment() {
        ((BaseFragmentActivity)getActivity()).popFragment();
    }

    public void backFragmentImmediatly() {
        ((BaseFragmentActivity)getActivity()).popFragmentImmediatly();
    }

    /**
     * Walks the view tree depth-first. Each view that is not an EditText, ViewGroups included, is
     * made focusable and gets a listener that hides the keyboard and takes focus, which pulls
     * focus out of any text field. The listener returns false, so the touch still reaches the
     * view's own handling. After a ViewGroup gets its listener, its children are visited.
     */
    private void setupKeyboard(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    v.requestFocus();
                    return false;
                }

            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupKeyboard(innerView);
            }
            return;
        }
    }

    /**
     * If no view has focus, getCurrentFocus() returns null and the resulting exception is caught,
     * so the call does nothing; any other failure is swallowed the same way.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch (Exception ex) {}
    }

    /**
     * The news alert for prefKey is opened only for a logged-in user; otherwise nothing happens.
     */
    public void apriAlertNovita(String prefKey) {
        if (getCurrentUser().isLoggato())
            getBaseActivity().apriAlertNovita(prefKey);
    }

    //Gestione NEXT GAME MESSAGE
    public CMApplication getMyApplicationContext() {
        return (CMApplication) getBaseActivity().getApplication();
    }

    public String getNextGameMessage() {
        return getMyApplicationContext().getMsgNextGame();
    }

    public void resetNextGameMessage() {
        getMyApplicationContext().setMsgNextGame("");
    }

    public void saveNextGameMessage(String msg) {
        getMyApplicationContext().setMsgNextGame(msg);
    }
}
