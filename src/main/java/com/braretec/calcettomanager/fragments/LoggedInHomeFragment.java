/*
 * Builds the home screen, where each of four buttons opens its fragment when touched and the
 * profile button is hidden unless the user is logged in. Touching the new-game button first sets
 * the current Game and only then shows the wizard. The next-game line comes from a saved message.
 * When that message is empty, a background task takes the earlier of the local next game and, for
 * a logged-in user, the online one. It then formats the date, time and field into the message,
 * saves it and shows it.
 */
package com.braretec.calcettomanager.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.tasks.TaskResult;
import com.braretec.calcettomanager.utils.ConnectionDetector;

/**
 * The home: roster, new game, games and (logged in) profile, with the next game message.
 */
public class LoggedInHomeFragment extends BaseFragment {
    /**
     * Kept as a field so the task's onPostExecute, which runs later, can write into it.
     */
    private TextView txtHomeNextGame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_loggedin, container, false);
        initFragment(getString(R.string.app_name), view, true);
        getMyActionBar().setDisplayHomeAsUpEnabled(false);
        nascondiAttesa();

        // The selected friend is set only while linking a new friend.
        getApplication().setSelectedFacebookUser(null);

        // Each destination fragment is built once here, and every touch of its button shows that
        // same instance.
        initButton(view, R.id.btnHomeRosa, new PlayersListFragment());
        initButton(view, R.id.btnHomeNewGame, new NewGameStep1Fragment());
        initButton(view, R.id.btnHomeGames, new GameMenuFragment());
        initButton(view, R.id.btnHomeProfile, new ProfileHomeFragment());
        if (!getCurrentUser().isLoggato())
            view.findViewById(R.id.btnHomeProfile).setVisibility(View.GONE);

        txtHomeNextGame = (TextView) view.findViewById(R.id.txtHomeNextGame);
        // When the task finds no game it saves nothing, so this lookup runs again each time the
        // view is created until a message has been saved.
        if (getNextGameMessage().isEmpty())
            new NextGameAsyncTask(getActivity(), getCurrentUser()).execute();
        else
            txtHomeNextGame.setText(getNextGameMessage());

        return view;
    }

    private void initButton(View view, int id, final Fragment dest) {
        view.findViewById(id).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The code acts on ACTION_DOWN only. Returning false leaves the rest of the touch
                // to the view itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (dest instanceof NewGameStep1Fragment) {
                        // Example: a logged-in user who is connected gets a BOZZA game, while the
                        // same user offline gets a LOCALE game. A user who is not logged in always
                        // gets LOCALE, whatever the network.
                        boolean online = getCurrentUser().isLoggato() && new ConnectionDetector(getActivity()).isConnectingToInternet();
                        setCurrentGame(new Game(getCurrentUser().getFacebookId(), online ? Game.TipoPartita.BOZZA : Game.TipoPartita.LOCALE));
                    }
                    showFragment(dest, true);
                }
                return false;
            }
        });
    }

    /**
     * The earliest of the local next game and, logged in, the online one.
     */
    private class NextGameAsyncTask extends AsyncTask<Void, Void, TaskResult<Game>> {
        private Activity activity;
        private User user;

        public NextGameAsyncTask(Activity _activity, User _user) {
            activity = _activity;
            user = _user;
        }

        @Override
        protected TaskResult<Game> doInBackground(Void... params) {
            try {
                // The local game may be null. The online game replaces it only when it exists and
                // its date is strictly earlier, so on equal dates the local one is kept.
                Game game = getDatabaseHelper().getNextGame(user);
                if (user.isLoggato()) {
                    Game online = new WebServiceClientSecured(user, 0, activity).getNextGameOnLine();
                    if (online != null && (game == null || online.getDate().before(game.getDate())))
                        game = online;
                }
                return new TaskResult<Game>(game);
            } catch (Exception e) {
                // A failure is wrapped instead of thrown, so onPostExecute still runs on the main
                // thread.
                return new TaskResult<Game>(e);
            }
        }

        @Override
        protected void onPostExecute(TaskResult<Game> result) {
            Game game = result.getResultObject();
            // isAdded guards against the fragment having left its activity while the task ran,
            // because getString on a detached fragment throws IllegalStateException.
            if (game == null || !isAdded()) return;
            // The date and time follow the device's format settings, read through the activity
            // passed at construction.
            String data = android.text.format.DateFormat.getDateFormat(activity).format(game.getDate().getTime())
                    + " " + android.text.format.DateFormat.getTimeFormat(activity).format(game.getDate().getTime());
            // A missing field becomes an empty string, so the message never shows the word null.
            String campo = game.getSoccerField() == null ? "" : game.getSoccerField().trim();
            saveNextGameMessage(getString(R.string.msg_prossima_partita, data, campo));
            txtHomeNextGame.setText(getNextGameMessage());
        }
    }
}
