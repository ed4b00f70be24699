/*
 * Builds database files in older schemas directly with SQLiteDatabase, stamps each file's version
 * and closes it. Only then does each test open DatabaseHelper, or screens that use it, so the
 * helper meets an existing file at the old version rather than creating a new one. Schemas 2 and 3
 * come from oldDatabase; schema 1 is written inline. Each test checks that the seeded players,
 * game, lineup and field come through with their values, and that the columns added later read
 * back with the defaults asserted. The two tests that check it expect version 4.
 */
package com.braretec.calcettomanager.jobs;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeOfflineActivity;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.GameDetailsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The database upgraded from schema 1, 2 and 3 (every other test starts from a fresh one). */
public class DatabaseTest extends AppTestBase {

    /** A database file of an older schema: two players, a game of 1 a side with its lineup and a field. */
    private static void oldDatabase(int version) {
        // Opens the same path the helper uses, built from DATABASE_NAME and the context's database
        // directory, creating the file if it is absent.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        // Schema 3 differs from schema 2 here only by three columns: id_facebook on players,
        // public on games and cd_stato on lineups.
        boolean v3 = version == 3;
        db.execSQL("CREATE TABLE giocatori (_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT NOT NULL, pt_difesa INTEGER NOT NULL,"
                + " pt_tiro INTEGER NOT NULL, pt_corsa INTEGER NOT NULL, pt_dribling INTEGER NOT NULL, fg_attivo TEXT NOT NULL,"
                + " nr_telefono TEXT NOT NULL, pt_attacco INTEGER NOT NULL, pt_visione INTEGER NOT NULL, pt_passaggio INTEGER NOT NULL,"
                + " cd_ruolo TEXT NOT NULL" + (v3 ? ", id_facebook TEXT NOT NULL" : "") + ")");
        db.execSQL("CREATE TABLE partite (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, cd_tipo INTEGER NOT NULL,"
                + " nr_gol_team_a INTEGER NOT NULL, nr_gol_team_b INTEGER NOT NULL, ds_campo TEXT NOT NULL" + (v3 ? ", public TEXT NOT NULL" : "") + ")");
        db.execSQL("CREATE TABLE formazioni (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_partita TEXT NOT NULL, id_giocatore INTEGER NOT NULL,"
                + " id_team TEXT NOT NULL" + (v3 ? ", cd_stato TEXT NOT NULL" : "") + ")");
        db.execSQL("CREATE TABLE campi (_id INTEGER PRIMARY KEY AUTOINCREMENT, ds_campo TEXT NOT NULL)");
        // The extra values are appended only for schema 3, so each INSERT carries exactly as many
        // values as its table has columns.
        String fb1 = v3 ? ", '$11'" : "", fb2 = v3 ? ", '$12'" : "";
        db.execSQL("INSERT INTO giocatori VALUES (1, 'Zeno', 70, 60, 50, 40, 'S', '333', 30, 20, 10, 'P'" + fb1 + ")");
        db.execSQL("INSERT INTO giocatori VALUES (2, 'Aldo', 10, 20, 30, 40, 'S', '', 50, 60, 70, 'A'" + fb2 + ")");
        db.execSQL("INSERT INTO partite VALUES (1, '2031-03-10 21:00', 1, 3, 2, 'Campo Nord'" + (v3 ? ", 'L'" : "") + ")");
        db.execSQL("INSERT INTO formazioni VALUES (1, '1', 1, 'A'" + (v3 ? ", 'S'" : "") + ")");
        // The second lineup row takes the selection state '?' in schema 3; the schema-3 test reads
        // that same value back after the upgrade.
        db.execSQL("INSERT INTO formazioni VALUES (2, '1', 2, 'B'" + (v3 ? ", '?'" : "") + ")");
        db.execSQL("INSERT INTO campi VALUES (1, 'Campo Nord')");
        // setVersion writes SQLite's user_version, the number an opening helper compares with its
        // own version to decide whether to upgrade.
        db.setVersion(version);
        db.close();
    }

    @Test
    public void aSchema2DatabaseOpensInTheRosterAndTheGames() throws Exception {
        oldDatabase(2);
        skipIntro();
        HomeOfflineActivity home = Robolectric.buildActivity(HomeOfflineActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.btnHomeRosa));
        idle();
        ListView players = (ListView) home.findViewById(android.R.id.list);
        // Both seeded players are listed, and the player inserted second is in the first row, so
        // the roster is not in insertion order.
        assertEquals(2, players.getChildCount());
        assertEquals("Aldo", ((TextView) players.getChildAt(0).findViewById(R.id.txtItemPlayerName)).getText().toString());
        tap(players.getChildAt(0));
        assertEquals("Aldo", ((TextView) home.findViewById(R.id.txtEditPlayerName)).getText().toString());
        // The first back press leaves the player editor and the second leaves the roster, before
        // the games menu is opened.
        home.onBackPressed();
        home.onBackPressed();
        idle();
        tap(home.findViewById(R.id.btnHomeGames));
        tap(home.findViewById(R.id.btnGameImported));
        settle();
        tap(((ListView) home.findViewById(android.R.id.list)).getChildAt(0));
        settle();
        assertTrue(current(home) instanceof GameDetailsFragment);
        // The red goal counter shows team A's 3 goals from the seeded game row.
        assertEquals("3", ((TextView) home.findViewById(R.id.txtGolRosso)).getText().toString());
        idle();
        // A lineup row pairs a team A player on the left with a team B player on the right, so the
        // first row holds one player from each team.
        View lineup = ((ListView) home.findViewById(R.id.lstTeams)).getChildAt(0);
        assertEquals("Zeno Aldo", ((TextView) lineup.findViewById(R.id.txtItemPlayerName)).getText() + " "
                + ((TextView) lineup.findViewById(R.id.txtItemPlayerNameB)).getText());
    }

    @Test
    public void aSchema3DatabaseKeepsItsRowsAndGetsTheNewColumnsWithTheirDefaults() throws Exception {
        oldDatabase(3);
        DatabaseHelper db = DatabaseHelper.getInstance(context());
        List<Player> players = db.recuperaElencoGiocatori();
        // The Facebook id and role stored in schema 3 are kept as they were; the expected score is
        // 4.
        assertEquals("Aldo $12 A 4", players.get(0).getNome() + " " + players.get(0).getFacebookId() + " "
                + players.get(0).getData().getRuolo() + " " + players.get(0).getPunteggio());
        Game game = db.getPartitaByID(db.getElencoPartite(new User(), Game.TipoPartita.LOCALE).get(0).getIdGame(), new User());
        // The field name survives the upgrade, and the remote id of a game that was only ever
        // local reads as 0.
        assertEquals("Campo Nord 3-2 0", game.getSoccerField() + " " + game.getNumGoalTeamA() + "-" + game.getNumGoalTeamB() + " " + game.getIdRemoto());
        Player aldo = game.getPlayersTeamB().get(0);
        // The selection state '?' is kept, while the vote, goal count and note of the lineup entry
        // read as 0, 0 and an empty note.
        assertEquals("Aldo ? 0 0 ", aldo.getNome() + " " + aldo.getStatoSelezione() + " " + aldo.getStats().getVote() + " "
                + aldo.getStats().getNumGoal() + " " + aldo.getStats().getNote());
        assertEquals(4, db.getReadableDatabase().getVersion());
    }

    @Test
    public void aSchema1DatabaseKeepsItsRowsWithTheRatingsTimesTenAndGetsEveryNewColumnAndTheFields() throws Exception {
        // Schema 1 has no role, attack, vision or pass ratings, no game field column and no fields
        // table, so oldDatabase cannot produce it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE giocatori (_id INTEGER PRIMARY KEY AUTOINCREMENT, nome TEXT NOT NULL, pt_difesa INTEGER NOT NULL,"
                + " pt_tiro INTEGER NOT NULL, pt_corsa INTEGER NOT NULL, pt_dribling INTEGER NOT NULL, fg_attivo TEXT NOT NULL, nr_telefono TEXT NOT NULL)");
        old.execSQL("CREATE TABLE partite (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL, cd_tipo INTEGER NOT NULL,"
                + " nr_gol_team_a INTEGER NOT NULL, nr_gol_team_b INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE formazioni (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_partita TEXT NOT NULL, id_giocatore INTEGER NOT NULL, id_team TEXT NOT NULL)");
        // Schema 1 ratings are single digits: for the second player 1, 2, 3 and 4, which the test
        // expects back as 10, 20, 30 and 40.
        old.execSQL("INSERT INTO giocatori VALUES (1, 'Zeno', 7, 6, 5, 4, 'S', '333')");
        old.execSQL("INSERT INTO giocatori VALUES (2, 'Aldo', 1, 2, 3, 4, 'S', '')");
        old.execSQL("INSERT INTO partite VALUES (1, '2031-03-10 21:00', 1, 3, 2)");
        old.execSQL("INSERT INTO formazioni VALUES (1, '1', 1, 'A')");
        old.execSQL("INSERT INTO formazioni VALUES (2, '1', 2, 'B')");
        old.setVersion(1);
        old.close();

        DatabaseHelper db = DatabaseHelper.getInstance(context());
        List<Player> players = db.recuperaElencoGiocatori();
        Player aldo = players.get(0);
        // The attack rating, a column schema 1 lacked, reads as 0, and the role reads as N.
        assertEquals("Aldo 10 20 30 40 0 N", aldo.getNome() + " " + aldo.getData().getDifesa() + " " + aldo.getData().getTiro() + " "
                + aldo.getData().getCorsa() + " " + aldo.getData().getDribling() + " " + aldo.getData().getAttacco() + " " + aldo.getData().getRuolo());
        // Each upgraded player gets a generated Facebook id that starts with '$', and no two
        // players share one.
        assertTrue(aldo.getFacebookId().startsWith("$") && !aldo.getFacebookId().equals(players.get(1).getFacebookId()));
        Game game = db.getPartitaByID(db.getElencoPartite(new User(), Game.TipoPartita.LOCALE).get(0).getIdGame(), new User());
        // The game had no field column, so its field reads as an empty string and the expected
        // text starts with a space. Its first team A player reads back with state S.
        assertEquals(" 3-2 0 Zeno S", game.getSoccerField() + " " + game.getNumGoalTeamA() + "-" + game.getNumGoalTeamB() + " "
                + game.getIdRemoto() + " " + game.getPlayersTeamA().get(0).getNome() + " " + game.getPlayersTeamA().get(0).getStatoSelezione());
        // No field rows are created from the upgraded games, since schema 1 stored no field names.
        assertEquals(0, db.getElencoCampi().size());
        assertEquals(4, db.getReadableDatabase().getVersion());
    }
}
