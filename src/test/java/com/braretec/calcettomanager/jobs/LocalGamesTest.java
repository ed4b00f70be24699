/*
 * Covers local games for a user without network, starting from the offline home. games() stores
 * four players and three two-a-side games in the database. openLocalGames() turns the network off
 * and opens the imported-games list, keeping the activity and its controller for the tests. The
 * text helpers read a view's text only when both the view and its parent are visible. Tests go
 * from the list to the details, the result dialog, sharing, the edit wizard and deletion, and
 * check both the screens and the stored rows.
 */
package com.braretec.calcettomanager.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeOfflineActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.SoccerField;
import com.braretec.calcettomanager.fragments.GameDetailsFragment;
import com.braretec.calcettomanager.fragments.GameListFragment;
import com.braretec.calcettomanager.fragments.GameMenuFragment;
import com.braretec.calcettomanager.fragments.NewGameStep1Fragment;
import com.braretec.calcettomanager.fragments.NewGameStep3Fragment;
import com.braretec.calcettomanager.fragments.NewGameStep5Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Local games, their list and details, as a user who is not logged in. */
@Config(qualifiers = "h1000dp")
public class LocalGamesTest extends AppTestBase {

    /**
     * Set by openLocalGames; tests reassign it after a recreate.
     */
    private HomeOfflineActivity home;
    /**
     * Kept so a test can recreate the activity and carry on with the new instance.
     */
    private ActivityController<HomeOfflineActivity> controller;

    /** Four players and three local games of two a side; the one of 10 March 2031 has 2 goals by Anna. */
    private static void games() throws Exception {
        // The players get the Facebook ids $0 to $3, which the loop below uses to read them back.
        String[] names = {"Anna", "Bruno", "Carla", "Dino"};
        for (int i = 0; i < 4; i++) db().inserisciGiocatore(new Player(names[i], "$" + i));
        // GregorianCalendar months are zero-based, so month values 2 and 10 are the third and
        // eleventh months.
        int[][] dates = {{2031, 2, 10}, {2030, 10, 5}, {2031, 2, 25}};
        for (int[] d : dates) {
            Game g = new Game("", Game.TipoPartita.LOCALE);
            g.setDate(new GregorianCalendar(d[0], d[1], d[2], 21, 0));
            g.setPlayersNumber(2);
            // Only the game on day 10 gets a field name; the other two keep an empty one, which
            // the list shows as "-".
            g.setSoccerField(d[2] == 10 ? "Campo Nord" : "");
            for (int i = 0; i < 4; i++) {
                // Players are read back from the database, so each one added to a lineup carries
                // its stored row.
                Player p = db().getGiocatoreByFacebookId("$" + i);
                p.setStatoSelezione("S");
                // Only the first player in the day-10 game scores, with 2 goals, which gives that
                // game a single scorer row.
                if (i == 0 && d[2] == 10) p.getStats().setNumGoal(2);
                (i < 2 ? g.getPlayersTeamA() : g.getPlayersTeamB()).add(p);
            }
            db().inserisciPartita(g);
        }
    }

    /** As a user without network, from the offline home. */
    private void openLocalGames() throws Exception {
        skipIntro();
        // A null active network makes the device look offline to anything that asks the
        // ConnectivityManager.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller = Robolectric.buildActivity(HomeOfflineActivity.class).setup();
        home = controller.get();
        idle();
        tap(home.findViewById(R.id.btnHomeGames));
        assertTrue(current(home) instanceof GameMenuFragment);
        tap(home.findViewById(R.id.btnGameImported));
        assertTrue(current(home) instanceof GameListFragment);
        settle();
    }

    private static String text(View parent, int id) {
        TextView t = (TextView) parent.findViewById(id);
        // Hidden text counts as "", so expected strings can use empty parts for separators or
        // fields that are not shown.
        return t.getVisibility() == View.VISIBLE && ((View) t.getParent()).getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private String text(int id) {
        // Searches the whole activity window rather than the view of the current fragment.
        return text(home.getWindow().getDecorView(), id);
    }

    @Test
    public void theImportedListShowsLocalGamesNewestFirstUnderMonthHeaders() throws Exception {
        games();
        openLocalGames();
        ListView lv = (ListView) home.findViewById(android.R.id.list);
        // One row for each of the three stored games.
        assertEquals(3, lv.getChildCount());
        // Newest first, day 25 before day 10 before the eleventh-month game. A month header shows
        // only on the first row of each month, so the second row's header is "".
        String[] expected = {"March - 2031|Mar 25, 2031 21:00|-", "|Mar 10, 2031 21:00|Campo Nord", "November - 2030|Nov 5, 2030 21:00|-"};
        for (int i = 0; i < 3; i++) {
            View r = row(home, android.R.id.list, i);
            assertEquals(expected[i], text(r, R.id.txtItemPlayerSeparator) + "|" + text(r, R.id.txtItemGameDate) + "|" + text(r, R.id.txtItemGameField));
            // Each row shows the players per side set in games(), 2.
            assertEquals("2", text(r, R.id.txtItemGameNumber));
        }
    }

    @Test
    public void theDetailsTakeAResultAndShareThroughAnAllowedApp() throws Exception {
        games();
        // Two apps take text/plain sends, but share() expects only one in the chooser, so the
        // other package is left out.
        sendingApps("com.example.notes", "com.whatsapp");
        openLocalGames();
        // With newest first, row 1 is the day-10 game, the one with a field and a scorer.
        tap(row(home, android.R.id.list, 1));
        assertTrue(current(home) instanceof GameDetailsFragment);
        settle();
        assertEquals("Campo Nord", text(R.id.txtGameHeaderField));
        // The first lineup row joins the first player of team A with the first player of team B.
        assertEquals("Anna|Carla", text(row(home, R.id.lstTeams, 0), R.id.txtItemPlayerName) + "|" + text(row(home, R.id.lstTeams, 0), R.id.txtItemPlayerNameB));
        // Two goals show as x2; the right half is empty because nobody on team B scored.
        assertEquals("Anna|x2|", text(row(home, R.id.lstScorer, 0), R.id.txtScorerName) + "|" + text(row(home, R.id.lstScorer, 0), R.id.txtScorerNum)
                + "|" + text(row(home, R.id.lstScorer, 0), R.id.txtScorerNameB));

        // Opens the result dialog. Spinner position 4 on one side and 1 on the other are expected
        // to show as 4 and 1 goals.
        tap(home.findViewById(R.id.pnlBloccoRisultato));
        ((Spinner) find(home, "ddlGolA")).setSelection(4);
        ((Spinner) find(home, "ddlGolB")).setSelection(1);
        tap(find(home, "btnContinua"));
        assertEquals("4 1", text(R.id.txtGolRosso) + " " + text(R.id.txtGolBlu));
        tap(home.findViewById(R.id.btnNext));
        // The details save on Next, confirmed by the toast and then by reading the game back from
        // the database.
        assertEquals(context().getString(R.string.msg_partita_salvata), ShadowToast.getTextOfLatestToast());
        Game stored = db().getPartitaByID(home.getCMApplication().getSelectedGame().getIdGame(), home.getCurrentUser());
        assertEquals("4-1", stored.getNumGoalTeamA() + "-" + stored.getNumGoalTeamB());

        Intent sent = share();
        assertEquals("com.whatsapp.Send", sent.getComponent().getClassName());
        // The message takes the date in its short locale form, the time with a leading space, the
        // field, and each team's names upper-cased and joined by a comma.
        assertEquals(context().getString(R.string.msg_sms_campo, "3/10/31", " 9:00 PM", "Campo Nord", "ANNA, BRUNO", "CARLA, DINO"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aGameOnTheNextDayWithNoPlayersYetIsSharedAsTomorrow() throws Exception {
        Game g = new Game("", Game.TipoPartita.LOCALE);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // midnight: the next day, yet less than 24 hours away
        g.setDate(new GregorianCalendar(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE), 0, 0));
        // No lineups are added, so both team lists in the shared text are empty.
        g.setPlayersNumber(1);
        g.setSoccerField("");
        db().inserisciPartita(g);
        sendingApps("com.whatsapp");
        openLocalGames();
        tap(row(home, android.R.id.list, 0));
        settle();

        // The time is formatted with the device's own time format, the same form the message is
        // expected to use.
        String time = android.text.format.DateFormat.getTimeFormat(home).format(g.getDate().getTime());
        // The tomorrow label replaces the date, and the two empty team lists give "" for the last
        // two arguments.
        assertEquals(context().getString(R.string.msg_sms, context().getString(R.string.lbl_domani), " " + time, "", ""),
                share().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Apps on the device that take a text to send, each labelled by its package. */
    private static void sendingApps(String... packages) {
        // Every package gets its own ResolveInfo registered for ACTION_SEND with type text/plain,
        // so each one shows up as an app that can send text.
        for (String pkg : packages) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            // The activity class is the package name plus ".Send", which lets a test tell from the
            // started intent which app was picked.
            ri.activityInfo.name = pkg + ".Send";
            ri.activityInfo.applicationInfo = new ApplicationInfo();
            ri.activityInfo.applicationInfo.packageName = pkg;
            ri.nonLocalizedLabel = pkg;
            shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
        }
    }

    /** The share button of the details, then the one allowed app of the chooser: the intent it gets. */
    private Intent share() {
        tap(home.findViewById(R.id.btnShare));
        AlertDialog chooser = (AlertDialog) latestDialog();
        // The chooser must offer exactly one app before its only item is clicked.
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        // The intent the chooser started, with the chosen component and the text extra.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void theResultDialogCancelsAndKeepsWorkingWhenTheScreenIsRecreated() throws Exception {
        games();
        openLocalGames();
        tap(row(home, android.R.id.list, 1));
        settle();
        tap(home.findViewById(R.id.pnlBloccoRisultato));
        ((Spinner) find(home, "ddlGolA")).setSelection(4);
        // Cancel discards the new spinner choice, so the counters stay at 0 0.
        tap(find(home, "btnCancella"));
        assertFalse(latestDialog().isShowing());
        assertEquals("0 0", text(R.id.txtGolRosso) + " " + text(R.id.txtGolBlu));

        tap(home.findViewById(R.id.pnlBloccoRisultato));
        ((Spinner) find(home, "ddlGolA")).setSelection(4);
        ((Spinner) find(home, "ddlGolB")).setSelection(1);
        // The activity is recreated while the dialog is open; its spinner selection is expected to
        // be restored to position 4.
        home = controller.recreate().get();
        idle();
        assertEquals(4, ((Spinner) find(home, "ddlGolA")).getSelectedItemPosition());
        tap(find(home, "btnContinua"));
        // Continue puts the result into the current game held by the application, not into the
        // database; this test does not save it.
        Game g = home.getCMApplication().getCurrentGame();
        assertEquals("4-1", g.getNumGoalTeamA() + "-" + g.getNumGoalTeamB());
    }

    @Test
    public void editGoesThroughTheWizardBackToTheDetailsAndDeleteRemovesTheGame() throws Exception {
        games();
        // A second field is added; in the wizard's field list it is row 0, the row tapped below.
        db().inserisciCampo(new SoccerField("Campo Est"));
        openLocalGames();
        // Row 0 is the newest game, which has no field.
        tap(row(home, android.R.id.list, 0));
        settle();
        tap(home.findViewById(R.id.btnEdit));
        assertTrue(current(home) instanceof NewGameStep1Fragment);
        // The wizard opens with the game's own two players per side.
        assertEquals("2", text(R.id.txtGameNumberSeek));
        tap(home.findViewById(R.id.btnNext));
        tap(row(home, R.id.lstGameFieldList, 0));
        assertTrue(current(home) instanceof NewGameStep3Fragment);
        // All four players of the game are selected.
        assertEquals("4/4", text(R.id.txtTotaleSel));
        // Two Next taps pass the steps between player selection and the last step without changing
        // anything.
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        assertTrue(current(home) instanceof NewGameStep5Fragment);
        tap(home.findViewById(R.id.btnNext));
        settle();
        assertTrue(current(home) instanceof GameDetailsFragment);
        assertEquals("Campo Est", text(R.id.txtGameHeaderField));
        long id = home.getCMApplication().getCurrentGame().getIdGame();
        // Finishing the wizard saves the new field to the stored game as well as to the details
        // header.
        assertEquals("Campo Est", db().getPartitaByID(id, home.getCurrentUser()).getSoccerField());
        home.onBackPressed();
        settle();
        // The list reflects the edit when the details are left.
        assertEquals("Campo Est", text(row(home, android.R.id.list, 0), R.id.txtItemGameField));
        tap(row(home, android.R.id.list, 0));
        settle();

        tap(home.findViewById(R.id.btnDelete));
        // The positive button of the confirmation dialog deletes the game.
        tap(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertTrue(current(home) instanceof GameListFragment);
        assertEquals(2, ((ListView) home.findViewById(android.R.id.list)).getChildCount());
        List<Game> left = db().getElencoPartite(home.getCurrentUser(), Game.TipoPartita.LOCALE);
        assertEquals(2, left.size());
        // The game row and its lineups are both gone from the database.
        assertTrue(db().getPartitaByID(id, home.getCurrentUser()) == null && !db().checkPresenzaFormazioni(id));
    }
}
