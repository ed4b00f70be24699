/*
 * Lists the games of the type currently chosen on the host activity, which also owns the game
 * list, so the list outlives this fragment. When that list is empty, onCreateView starts
 * LoadGamesAsyncTask. In the background the task reads the user's games of that type from the
 * local database and, for public games only, adds the invited games from the web service and sorts
 * the merged list. Back on the main thread it appends the games to the activity's list, and
 * loadGameList binds them to the ListView. A non-empty list is shown directly without a request,
 * and nextOffset and totalGames are static, so all instances share them.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.adapters.GamesAdapter;
import com.braretec.calcettomanager.comparators.GamesComparator;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.GameListResult;
import com.braretec.calcettomanager.networking.ConnectionException;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;

import java.util.Collections;
import java.util.List;

public class GameListFragment extends BaseFragment {
    private ListView lv = null;
    private TextView emptyText;
    private View loadMoreView;

    private static Integer nextOffset = 0;
    private static Integer totalGames = 0;

    boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_list, container, false);

        // loadingMore stays true from here until loadGameList finishes.
        loadingMore = true;

        // Only the two known types call initFragment; for any other type the panels are never
        // bound, the title is not set, and the wait and error calls have no visible effect.
        if (getBaseActivity().getCurrentGameType() == Game.TipoPartita.PUBBLICA) {
            initFragment(getString(R.string.titolo_partite_ufficiali), view, true);
        } else if (getBaseActivity().getCurrentGameType() == Game.TipoPartita.LOCALE) {
            initFragment(getString(R.string.titolo_partite_importate), view, true);
        }

        initView(view);
        initButtons(view);

        //Carico la lista delle partite...
        initWait(getResources().getString(R.string.msg_recupero_partite));
        emptyText.setVisibility(View.GONE);
        lv.setVisibility(View.GONE);
        // An empty activity list means a new selection, since GameMenuFragment clears it before
        // showing this screen, so the counters are reset and the task is stored on the activity.
        // Otherwise the cached list is reused, for example when the view is rebuilt on returning
        // to this screen.
        if (getBaseActivity().getCurrentGameList().isEmpty()) {
            nextOffset = 0;
            totalGames = 0;
            getBaseActivity().task = new LoadGamesAsyncTask(getActivity(), 0).execute(null, null, null);
        }else {
            loadGameList();
        }

        return view;
    }

    private void initView(final View view) {
        ((BaseFragmentActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyText = (TextView) view.findViewById(R.id.lstVuota);
        lv = (ListView) view.findViewById(android.R.id.list);
    }

    private void initButtons(final View view) {

    }

    /**
     * Builds a new adapter over the whole activity list each time, then shows the list when it
     * holds at least one game or the empty-text label when it holds none. Any exception becomes a
     * generic error message, and loadingMore is cleared in either case.
     */
    private void loadGameList() {
        try {
            if (getBaseActivity().getCurrentGameList().size() == totalGames) {
                lv.removeFooterView(loadMoreView);
            }

            nascondiAttesa();
            emptyText.setVisibility(View.GONE);
            lv.setVisibility(View.GONE);
            GamesAdapter adapter = new GamesAdapter(this, getBaseActivity().getCurrentGameList());
            lv.setAdapter(adapter);

            if (getBaseActivity().getCurrentGameList().size() > 0) {
                emptyText.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            generaMessaggioDiErrore(getString(R.string.error_app));
        }
        loadingMore = false;
    }

    /**
     * Questo thread serve per caricare le partite durante la fase di avvio screen.
     */
    private class LoadGamesAsyncTask extends AsyncTask<Void, Void, TaskResult<GameListResult>> {
        private Activity activity;
        private int pgTask;

        public LoadGamesAsyncTask(Activity _caller, int _pg) {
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
        protected TaskResult<GameListResult> doInBackground(Void... params) {
            // For LOCALE only the database is read; for PUBBLICA the invited games from the server
            // are added to the local ones and sorted with GamesComparator, so both sources appear
            // in one ordered list.
            getBaseActivity().avviaTimerTask();
            loadingMore = true;
            TaskResult<GameListResult> result;
            try {
                List<Game> localGameList;
                Game.TipoPartita mode = getBaseActivity().getCurrentGameType();
                localGameList = getDatabaseHelper().getElencoPartite(getCurrentUser(), mode);
                if (mode == Game.TipoPartita.PUBBLICA) {
                    WebServiceClientSecured ws = new WebServiceClientSecured(getCurrentUser(), pgTask, activity);
                    GameListResult result1 = ws.retriveGameInvitedList();
                    localGameList.addAll(result1.getGamesList());
                    GamesComparator cp = new GamesComparator();
                    Collections.sort(localGameList, cp);
                }
                GameListResult result1 = new GameListResult();
                result1.getGamesList().addAll(localGameList);
                result = new TaskResult<GameListResult>(result1);
            } catch (Exception ex) {
                result = new TaskResult<GameListResult>(ex);
            }
            return result;
        }

        @Override
        protected void onCancelled(TaskResult<GameListResult> result) {
            //Nessuna gestione dell'annullamento...
            System.out.println("CIao");
        }

        @Override
        protected void onPostExecute(TaskResult<GameListResult> result) {
            try {
                // On success the games are appended to the activity list rather than replacing it;
                // that list is empty when the task is started from onCreateView. A
                // ConnectionException shows the connection-error panel, and any other error is
                // shown as a message with its text. Exceptions raised while updating the screen
                // are swallowed.
                if (result.getEsito() == TaskResult.TipoEsito.OK) {
                    nextOffset = result.getResultObject().getNextOffset();
                    totalGames = result.getResultObject().getTotalGames();
                    getBaseActivity().getCurrentGameList().addAll(result.getResultObject().getGamesList());
                    loadGameList();
                } else {
                    if (result.getError() instanceof ConnectionException) {
                        mostraErroreConnessione();
                        nascondiAttesa();
                    } else
                        generaMessaggioDiErrore(result.getError().getMessage());
                }
            }catch (Exception ex) {}
        }
    }

}
