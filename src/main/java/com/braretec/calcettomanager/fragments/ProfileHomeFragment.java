/*
 * Shows the current user's profile with name, role and Facebook profile picture, then fills a
 * statistics panel from a background task. The task takes the server statistics and adds this
 * user's goals, assists, games and votes from local public games that have no remote id. The wait
 * indicator is shown before the task starts and hidden in onPostExecute. On success the statistics
 * are stored on the current user and initUserDetails copies them into the views. The buttons log
 * the user off, open the info screen, or open the user's own player sheet.
 */
package com.braretec.calcettomanager.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.facebook.login.widget.ProfilePictureView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.PlayerStatistics;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;
import com.braretec.calcettomanager.utils.Utilita;

import java.util.List;

public class ProfileHomeFragment extends BaseFragment
{
    private ProfilePictureView profilePictureView;

    private TextView txtItemPlayerGol;

    private TextView txtItemPlayerAssist;

    private TextView txtItemPlayerVote;

    private TextView txtItemPlayerPres;

    private TextView txtProfileName;

    private TextView txtProfileRole;

    private Button btnLogoff;

    private LinearLayout pnlProfileMiaScheda;

    private LinearLayout pnlProfileUserStats;

    public ProfileHomeFragment() {
        // Requires empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_home_profile, container, false);

        initFragment(getString(R.string.titolo_profilo), view, true);

        // initView has to run before initButtons, which reads btnLogoff and pnlProfileMiaScheda.
        // If those fields were still null, their listeners would simply be skipped.
        initView(view);

        initWait(getResources().getString(R.string.msg_recupero_statistiche));

        initButtons(view);

        txtProfileName.setText(getCurrentUser().getNameForm());
        txtProfileRole.setText(Utilita.traduciRuolo(getCurrentUser().getRuolo(), getActivity()));

        // The statistics panel stays hidden until initUserDetails shows it after a successful
        // load.
        pnlProfileUserStats.setVisibility(View.GONE);

        mostraAttesa();
        // The running task is kept in the base activity's task field.
        getBaseActivity().task = new LoadUserDetailsAsyncTask(getBaseActivity()).execute(null, null, null);

        return view;
    }

    private void initButtons(View view) {

        if (btnLogoff != null){
            btnLogoff.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {

                        // The logoff runs in this order: Facebook logout, invalidate the in-memory
                        // user, save that invalidated user through SharedPrefUtilities, then
                        // return to the login fragment.
                        LoginManager.getInstance().logOut();

                        getCurrentUser().invalidate();
                        SharedPrefUtilities pref = new SharedPrefUtilities(getActivity());
                        pref.storeCurrentUser(getCurrentUser());

                        backToLoginFragment();
                    }
                    return false;
                }
            });
        }

        TextView txtHomeInfo = view.findViewById(R.id.txtHomeInfo);
        if (txtHomeInfo != null) {
            txtHomeInfo.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showFragment(new CondizioniHomeFragment2(), true);
                    }
                    return false;
                }
            });
        }

        if (pnlProfileMiaScheda != null){
            pnlProfileMiaScheda.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {

                        // The player sheet opens only when the user has a non-empty Facebook id.
                        // That id becomes the shared current player id that the detail fragment is
                        // opened with.
                        if (!getCurrentUser().getFacebookId().isEmpty()) {
                            ((BaseFragmentActivity) getActivity()).getCMApplication().setCurrentPlayerId(getCurrentUser().getFacebookId());
                            showFragment(new PlayersDetailFragment(), true);
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void initView(final View v)
    {
        ((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profilePictureView = v.findViewById(R.id.imgProfilePicture);
        profilePictureView.setCropped(true);
        // The picture is loaded by the current user's Facebook id and shown cropped.
        profilePictureView.setProfileId(getCurrentUser().getFacebookId());

        this.txtProfileName = v.findViewById(R.id.txtProfileName);
        this.txtProfileRole = v.findViewById(R.id.txtProfileRole);

        this.txtItemPlayerGol = v.findViewById(R.id.txtItemPlayerGol);
        this.txtItemPlayerAssist = v.findViewById(R.id.txtItemPlayerAssist);
        this.txtItemPlayerPres = v.findViewById(R.id.txtItemPlayerPres);
        this.txtItemPlayerVote = v.findViewById(R.id.txtItemPlayerVote);

        this.pnlProfileMiaScheda = v.findViewById(R.id.pnlProfileMiaScheda);
        this.pnlProfileUserStats = v.findViewById(R.id.pnlProfileUserStats);

        this.btnLogoff = v.findViewById(R.id.btnLogoff);

    }

    /**
     * Reads the statistics from the current user, so it has to run after setStats, as
     * onPostExecute does.
     */
    public void initUserDetails()
    {
        txtProfileName.setText(getCurrentUser().getNameForm());

        txtItemPlayerGol.setText(getCurrentUser().getStats().getNumGoal().toString());
        txtItemPlayerAssist.setText(getCurrentUser().getStats().getNumAssist().toString());
        txtItemPlayerPres.setText(getCurrentUser().getStats().getTotalGames().toString());
        txtItemPlayerVote.setText(getCurrentUser().getStats().getVoteString());

        nascondiAttesa();

        pnlProfileUserStats.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the statistics merge off the UI thread and wraps either the statistics or the thrown
     * exception in a TaskResult. onPostExecute then handles that result on the UI thread.
     */
    private class LoadUserDetailsAsyncTask extends AsyncTask<Void, Void, TaskResult<PlayerStatistics>> {

        private BaseFragmentActivity activity;

        public LoadUserDetailsAsyncTask(BaseFragmentActivity caller)
        {
            this.activity = caller;
        }

        @Override
        protected TaskResult<PlayerStatistics> doInBackground(Void... params) {

            TaskResult<PlayerStatistics> result;

            try
            {
                getBaseActivity().avviaTimerTask();

                WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(), 0, activity);
                PlayerStatistics statistics = ws.getUserStatistics();

                // Loads the user's local public games. The loop below checks the type again and
                // also requires the remote id to be null or 0.
                List<Game> listaPartite = getDatabaseHelper().getElencoPartite(getCurrentUser(), Game.TipoPartita.PUBBLICA);
                for(Game game : listaPartite)
                {
                    if ((game.getIdRemoto() == null || game.getIdRemoto() == 0) && game.getTipoPartita() == Game.TipoPartita.PUBBLICA) {

                        // The game is reloaded by id to get its selected players together with
                        // their per-game stats.
                        Game gameFull = getDatabaseHelper().getPartitaByID(game.getIdGame(), getCurrentUser());

                        // These counters restart for each game, so each local game is merged into
                        // the server totals separately.
                        Integer totalGamesWithVote = 0;
                        Integer totalVote = 0;
                        for (Player player : gameFull.getSelectedPlayers()) {

                            // Players are matched to the user by Facebook id. Each match adds one
                            // game plus that game's assists and goals.
                            if (player.getFacebookId().equals(getCurrentUser().getFacebookId())) {

                                statistics.setTotalGames(statistics.getTotalGames() + 1);
                                statistics.setNumAssist(statistics.getNumAssist() + player.getStats().getNumAssist());
                                statistics.setNumGoal(statistics.getNumGoal() + player.getStats().getNumGoal());

                                // Only votes above 0 enter the average. A game with vote 0 still
                                // counts in totalGames but not in the voted-game count.
                                if (player.getStats().getVote() > 0) {
                                    totalVote += player.getStats().getVote();
                                    totalGamesWithVote += 1;
                                }
                            }
                        }

                        // Weighted average with integer division. Example: server vote 6 over 4
                        // games gives 24. Adding one local vote of 8 gives 32 / 5 = 6. The count of
                        // voted games grows too, so the next local game is weighed against 5.
                        if (totalGamesWithVote > 0) {

                            Integer votoTotaleUtente = statistics.getVote() * statistics.getTotalGamesVote();
                            votoTotaleUtente += totalVote;

                            Integer numeroTotalePartiteConVoto = statistics.getTotalGamesVote() + totalGamesWithVote;

                            // When the server reports 0 voted games the product above is 0, and
                            // the result is just the local average: votes 7 and 8 give 15 / 2 = 7.
                            statistics.setVote(votoTotaleUtente / numeroTotalePartiteConVoto);
                            statistics.setTotalGamesVote(numeroTotalePartiteConVoto);
                        }
                    }
                }

                result = new TaskResult<>(statistics);
            }
            catch(Exception ex)
            {
                // Any exception, including one from the web service call, becomes an error result.
                // onPostExecute shows its message.
                result = new TaskResult<>(ex);
            }

            return result;

        }

        @Override
        protected void onPostExecute(TaskResult<PlayerStatistics> result) {

            // The wait indicator is hidden on both the success and the error branch.
            nascondiAttesa();

            if(result.getEsito() == TaskResult.TipoEsito.OK) {

                // The statistics must be stored on the user before initUserDetails runs, because
                // that method reads them from the user.
                getCurrentUser().setStats(result.getResultObject());

                initUserDetails();
            }

            else {
                generaMessaggioDiErrore(result.getError().getMessage());
            }
        }
    }

}
