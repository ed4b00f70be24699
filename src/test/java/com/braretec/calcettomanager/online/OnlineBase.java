package com.braretec.calcettomanager.online;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.BaseFragmentActivity;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.utils.CMApplication;

import org.robolectric.annotation.Config;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the online tests share: switching users, the server as a user sees it, lists and dialogs. */
@Config(qualifiers = "h2000dp")
public abstract class OnlineBase extends AppTestBase {

    /** Another user logs in, on a fresh database (the stored user and the database are dropped). */
    static HomeActivity switchTo(String id, String name) throws Exception {
        ((CMApplication) context()).setCurrentUser(new User());
        context().getSharedPreferences("CalcettoManagerPro", 0).edit().remove("cm_current_user").commit();
        DatabaseHelper.getInstance(context()).close();
        reset(DatabaseHelper.class);
        context().deleteDatabase(DatabaseHelper.DATABASE_NAME);
        return login(id, name);
    }

    /**
     * The web service client as that user, once the app's own calls (its background tasks run one
     * at a time) have ended, so the server holds what they sent.
     */
    static WebServiceClientSecured api(User user, BaseFragmentActivity activity) throws Exception {
        FutureTask<Object> marker = new FutureTask<Object>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(10, TimeUnit.SECONDS);
        return new WebServiceClientSecured(user, 0, activity);
    }

    static Player player(String name, String facebookId, String state) {
        Player p = new Player(name, facebookId);
        p.setStatoSelezione(state);
        return p;
    }

    /** A game in some days, the first half of the players in team A, the rest in team B. */
    static Game game(String owner, Game.TipoPartita type, String field, int days, Player... players) {
        Game g = new Game(owner, type);
        g.setSoccerField(field);
        g.getDate().add(java.util.Calendar.DATE, days - 1);
        for (int i = 0; i < players.length; i++) {
            (i < players.length / 2 ? g.getPlayersTeamA() : g.getPlayersTeamB()).add(players[i]);
            g.getSelectedPlayers().add(players[i]);
        }
        return g;
    }

    /** Players of the roster, "name;facebookId" (local players get a "$" placeholder id). */
    static void roster(String... players) throws Exception {
        for (String p : players) {
            String[] f = p.split(";");
            db().inserisciGiocatore(new Player(f[0], f[1]));
        }
    }

    /** The new game wizard, two players a team: ticks the named players, then saves. */
    static void newGame(HomeActivity home, String... names) throws Exception {
        tap(home.findViewById(R.id.btnHomeNewGame));
        ((SeekBar) home.findViewById(R.id.seekGameNumber)).setProgress(0);
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        tick(home, names);
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        settle();
    }

    /** Taps the invite button of the named players in the wizard's player list. */
    static void tick(HomeActivity home, String... names) {
        ListView lv = (ListView) home.findViewById(android.R.id.list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            for (String name : names) {
                if (text(lv.getChildAt(i).findViewById(R.id.txtItemPlayerName)).startsWith(name))
                    tap(lv.getChildAt(i).findViewById(R.id.btnItemPlayerClick));
            }
        }
    }

    /** From the home: games, official games, then the row at that position. */
    static void openGame(HomeActivity home, int position) throws Exception {
        home.backToHomeFragment(false);
        settle();
        tap(home.findViewById(R.id.btnHomeGames));
        settle();
        tap(home.findViewById(R.id.btnGamePublic));
        settle();
        tap(row(home, position));
        settle();
    }

    static View row(BaseFragmentActivity activity, int position) {
        return row(activity, android.R.id.list, position);
    }

    static int rows(BaseFragmentActivity activity) {
        return ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Waits for a badge of the action bar to show that count ("0": hidden). */
    static void assertBadge(String count, View badge) throws Exception {
        try {
            waitUntil(() -> shown(badge).equals(count));
        } catch (AssertionError e) {
            assertEquals(count, shown(badge));
        }
    }

    private static String shown(View badge) {
        return badge.getVisibility() == View.VISIBLE ? text(badge) : "0";
    }

    static String dialogMessage() {
        return shadowOf((AlertDialog) latestDialog()).getMessage().toString();
    }

    static void confirm() throws Exception {
        tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
    }

    /** The player of that name in the game, or null. */
    static Player named(Game g, String name) {
        for (Player p : g.getSelectedPlayers()) {
            if (p.getNome().startsWith(name)) return p;
        }
        return null;
    }
}
