/*
 * Shows a menu for opening either the public or the imported game list, and runs a one-off sync of
 * created games for a logged-in user. Both buttons clear the activity's cached game list and set
 * the game type before pushing a new GameListFragment, which reads both in onCreateView and so
 * loads from scratch. The sync runs while the preference flag "cm_sync_games_2" is still visible.
 * SyncGamesAsyncTask fetches the games the user created from the server and matches each one to a
 * local public game. It then stores the remote id on the match, or inserts the remote game
 * locally. Only a successful sync hides the flag, so after a failure the sync runs again the next
 * time this view is created.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.GameListResult;
import com.braretec.calcettomanager.networking.ConnectionException;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;

import java.util.List;

public class GameMenuFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_menu, container, false);
        initFragment(getString(R.string.titolo_menu_partite), view, true);

        initView(view);
        initButtons(view);

        nascondiAttesa();
        SharedPrefUtilities pref = new SharedPrefUtilities(getActivity());
        // Both conditions are needed: a logged-out user never syncs, and a logged-in user syncs
        // only until the flag has been hidden once.
        if (getCurrentUser().isLoggato() && pref.isNovitaVisibile("cm_sync_games_2")) {
            //Specifico che sono in una fase di attesa
            initWait(getResources().getString(R.string.msg_sync_partite));

            getBaseActivity().task = new SyncGamesAsyncTask(getActivity(), 0).execute(null, null, null);
        }

        return view;
    }

    private void initView(final View view) {
        ((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Opens the "cm_news_partite" news alert, which BaseFragment.apriAlertNovita shows only to
        // a logged-in user.
        apriAlertNovita("cm_news_partite");
    }

    private void initButtons(View view) {
        ImageButton btnGamePublic =(ImageButton)view.findViewById(R.id.btnGamePublic);
        if (btnGamePublic != null) {
            // Acts on ACTION_DOWN and returns false, so the button still gets the touch. The list
            // must be cleared here, because GameListFragment starts its loading task only when the
            // activity list is empty.
            btnGamePublic.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getBaseActivity().setCurrentGameType(Game.TipoPartita.PUBBLICA);
                        getBaseActivity().getCurrentGameList().clear();
                        showFragment(new GameListFragment(), true);
                    }
                    return false;
                }
            });
        }

        ImageButton btnGameImported =(ImageButton)view.findViewById(R.id.btnGameImported);
        if (btnGameImported != null) {
            btnGameImported.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getBaseActivity().getCurrentGameList().clear();
                        getBaseActivity().setCurrentGameType(Game.TipoPartita.LOCALE);
                        showFragment(new GameListFragment(), true);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Questo thread serve per sincronizzare gli id remoti degli oggetti Game presenti sul db locale.
     */
    private class SyncGamesAsyncTask extends AsyncTask<Void, Void, TaskResult<String>> {
        private Activity activity;
        private int pgTask;

        public SyncGamesAsyncTask(Activity _caller, int _pg) {
            this.activity = _caller;
            this.pgTask = _pg;
        }

        @Override
        protected void onPreExecute() {
            // The panels are views: they change on the main thread, before the background work.
            mostraAttesa();
            nascondiErroreConnessione();
        }

        @Override
        protected TaskResult<String> doInBackground(Void... params) {
            getBaseActivity().avviaTimerTask();
            TaskResult<String> result;
            try {
                List<Game> localGameList;
                Game.TipoPartita mode = Game.TipoPartita.PUBBLICA;
                // The local public games are loaded once, and each remote game is compared against
                // them by equality of toStringData(); the first local match wins. Two remote games
                // with the same toStringData() would both match the same local game, and the later
                // one's remote id is the one stored.
                localGameList = getDatabaseHelper().getElencoPartite(getCurrentUser(), mode);
                WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(), pgTask, activity);
                GameListResult result1 = ws.retriveGameCreatedList();
                for (Game gRemote:result1.getGamesList()) {
                    boolean flag = false;
                    Game gLocal = null;
                    for (Game g:localGameList) {
                        if (g.toStringData().equals(gRemote.toStringData())) {
                            gLocal = g;
                            flag = true;
                            break;
                        }
                    }
                    if(!flag) {
                        //NB: INSERISCO ID GAME NEGATIVO
                        gRemote.setIdRemoto(gRemote.getIdRemoto());
                        gRemote.setIdGame(-1L);
                        // No lineup rows (the remote players have no local id): the details take
                        // the teams from the server, as for an owner without stored teams.
                        gRemote.getPlayersTeamA().clear();
                        gRemote.getPlayersTeamB().clear();
                        getDatabaseHelper().inserisciPartita(gRemote);
                    }else{
                        // A matched local game keeps its own data; only its remote id is written
                        // back to the database.
                        gLocal.setIdRemoto(gRemote.getIdRemoto());
                        getDatabaseHelper().aggiornaIdRemotoPartita(gLocal);
                    }
                }
                // The result carries an empty string; success is read only from the result's
                // state, not from its value.
                result = new TaskResult<String>("");
            } catch (Exception ex) {
                result = new TaskResult<String>(ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(TaskResult<String> result) {
            try {
                // The wait panel is hidden before the outcome is checked, so it disappears on
                // success and on failure alike. On success the flag is hidden, so later views skip
                // the sync. A ConnectionException shows the error panel, and any other error shows
                // a message. Exceptions raised here are swallowed.
                nascondiAttesa();
                if (result.getEsito() == TaskResult.TipoEsito.OK) {
                    SharedPrefUtilities pref = new SharedPrefUtilities(getActivity());
                    pref.nascondiNovita("cm_sync_games_2");
                } else {
                    if (result.getError() instanceof ConnectionException) {
                        mostraErroreConnessione();
                    } else
                        generaMessaggioDiErrore(result.getError().getMessage());
                }
            }catch (Exception ex) {}
        }
    }
}
