/*
 * Exercises the offline roster screens: the player list with its name filter and empty label, the
 * detail form that adds, edits and deletes a player, and import from a picked contact. openRoster
 * opens HomeOfflineActivity and goes to the list, rows reads what the list shows, and tapRow opens
 * a player's detail. Each test checks the screens and also the player table through db(). The
 * nested Contacts provider serves the contact data that the import reads.
 */
package com.braretec.calcettomanager.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeOfflineActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.fragments.PlayersDetailFragment;
import com.braretec.calcettomanager.fragments.PlayersListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The roster, as a user who is not logged in. */
@Config(qualifiers = "h1000dp")
public class RosterTest extends AppTestBase {

    /**
     * Set by openRoster; rows and tapRow look views up through it.
     */
    private HomeOfflineActivity home;

    private void openRoster() throws Exception {
        skipIntro();
        home = Robolectric.buildActivity(HomeOfflineActivity.class).setup().get();
        idle();
        tap(home.findViewById(R.id.btnHomeRosa));
        // Fails early if the home button did not open the list.
        assertTrue(current(home) instanceof PlayersListFragment);
    }

    /** The rows the list shows, as "name|role|value". */
    private List<String> rows() {
        // Runs pending work first, so a just-typed filter or reload is reflected.
        idle();
        ListView lv = (ListView) home.findViewById(android.R.id.list);
        List<String> out = new ArrayList<>();
        // Only laid-out child rows are read; the lists in these tests hold at most four players.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            out.add(text(r, R.id.txtItemPlayerName) + "|" + text(r, R.id.txtItemPlayerRole) + "|" + text(r, R.id.txtItemPlayerVal));
        }
        return out;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tapRow(int i) {
        tap(row(home, android.R.id.list, i));
    }

    @Test
    public void listIsSortedByNameFilteredByPrefixWithAnEmptyText() throws Exception {
        openRoster();
        // With no players, the empty label shows and the list is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lstVuota).getVisibility());
        assertEquals(View.GONE, home.findViewById(android.R.id.list).getVisibility());

        String[] names = {"mario", "Tommaso", "Marco", "anna"};
        // Inserted straight into the table, so the list is left and reopened to reload it.
        for (int i = 0; i < names.length; i++) db().inserisciGiocatore(new Player(names[i], "$" + i));
        home.onBackPressed();
        tap(home.findViewById(R.id.btnHomeRosa));
        assertEquals(View.GONE, home.findViewById(R.id.lstVuota).getVisibility());
        // Sorting ignores case: anna, Marco, mario, Tommaso. Players made from only a name and key
        // show an empty role and value 0.
        assertEquals(List.of("anna||0", "Marco||0", "mario||0", "Tommaso||0"), rows());

        ((EditText) home.findViewById(R.id.txtPlayersSearch)).setText(" mA ");
        // " mA " is trimmed and matched case-blind as a prefix: Marco and mario stay, and Tommaso,
        // which holds "ma" only inside, is left out.
        assertEquals(List.of("Marco||0", "mario||0"), rows());
        ((EditText) home.findViewById(R.id.txtPlayersSearch)).setText("");
        // Clearing the filter restores all four.
        assertEquals(4, rows().size());
    }

    @Test
    public void addRefusesABlankNameThenSavesAndEditsSkillsRolePhoneAndName() throws Exception {
        openRoster();
        tap(home.findViewById(R.id.btnPlayersAdd));
        assertTrue(current(home) instanceof PlayersDetailFragment);
        // A new player has no delete button.
        assertEquals(View.GONE, home.findViewById(R.id.btnDelete).getVisibility());

        ((EditText) home.findViewById(R.id.txtEditPlayerName)).setText("   ");
        // A name of spaces alone is refused.
        tap(home.findViewById(R.id.btnSave));
        AlertDialog warning = (AlertDialog) latestDialog();
        assertEquals(context().getString(R.string.err_inserire_nome), shadowOf(warning).getMessage());
        // The neutral button only closes the warning; the form stays and nothing is saved.
        tap(warning.getButton(AlertDialog.BUTTON_NEUTRAL));
        assertTrue(current(home) instanceof PlayersDetailFragment);
        assertTrue(db().recuperaElencoGiocatori().isEmpty());

        ((EditText) home.findViewById(R.id.txtEditPlayerName)).setText("Luca");
        ((EditText) home.findViewById(R.id.txtEditPlayerPhone)).setText("3331234567");
        // seeks and values pair up by index, from defence to passing.
        int[] seeks = {R.id.seekDifesa, R.id.seekCorsa, R.id.seekTiro, R.id.seekDribling, R.id.seekAttacco, R.id.seekVisione, R.id.seekPassaggio};
        int[] values = {50, 60, 70, 80, 50, 60, 72};
        for (int i = 0; i < seeks.length; i++) ((SeekBar) home.findViewById(seeks[i])).setProgress(values[i]);
        // The seven values sum to 442, a mean of 63.14, shown on a tenth scale as 6.3.
        assertEquals("6.3", text(home.getWindow().getDecorView(), R.id.txtValore));
        assertEquals("7.2", text(home.getWindow().getDecorView(), R.id.valorePassaggio));
        // Draws the chart into a bitmap so its drawing code runs with the values just set.
        home.findViewById(R.id.chart).draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        ((Spinner) home.findViewById(R.id.ddlRuoli)).setSelection(3);
        tap(home.findViewById(R.id.btnSave));

        assertTrue(current(home) instanceof PlayersListFragment);
        assertEquals(context().getString(R.string.msg_giocatre_salvato), ShadowToast.getTextOfLatestToast());
        // Spinner position 3 shows as Centrocampista in the list and is stored as "C".
        assertEquals(List.of("Luca|Centrocampista|6.3"), rows());
        Player stored = db().recuperaElencoGiocatori().get(0);
        assertEquals("3331234567", stored.getNumeroTelefono());
        assertEquals("C", stored.getData().getRuolo());
        // Skills are stored as the raw 0–100 values, not the tenths shown.
        assertEquals(Integer.valueOf(80), stored.getData().getDribling());
        assertEquals(Integer.valueOf(72), stored.getData().getPassaggio());

        tapRow(0);
        assertTrue(current(home) instanceof PlayersDetailFragment);
        // An existing player does show the delete button.
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnDelete).getVisibility());
        assertEquals("3331234567", text(home.getWindow().getDecorView(), R.id.txtEditPlayerPhone));
        assertEquals(70, ((SeekBar) home.findViewById(R.id.seekTiro)).getProgress());
        assertEquals("6.3", text(home.getWindow().getDecorView(), R.id.txtValore));
        // 70 shows as "7" without a decimal, while 72 shows "7.2".
        assertEquals("7 7.2", text(home.getWindow().getDecorView(), R.id.valoreTiro) + " " + text(home.getWindow().getDecorView(), R.id.valorePassaggio));
        ((EditText) home.findViewById(R.id.txtEditPlayerName)).setText("Luca Verdi");
        ((SeekBar) home.findViewById(R.id.seekTiro)).setProgress(0);
        ((Spinner) home.findViewById(R.id.ddlRuoli)).setSelection(1);
        tap(home.findViewById(R.id.btnSave));

        // Tiro at 0 cuts the sum to 372, a mean of 53.14, shown as 5.3; position 1 reads Portiere.
        assertEquals(List.of("Luca Verdi|Portiere|5.3"), rows());
        // Saving an existing player updates the one row instead of adding another.
        assertEquals(1, db().recuperaElencoGiocatori().size());
    }

    @Test
    public void deleteKeepsAPlayerOfALineupInactiveAndRemovesTheOthers() throws Exception {
        db().inserisciGiocatore(new Player("Anna", "$1"));
        db().inserisciGiocatore(new Player("Bruno", "$2"));
        Player anna = db().getGiocatoreByFacebookId("$1");
        // Anna is placed in team A of a saved local game with state "S"; Bruno is in no game.
        Game game = new Game("", Game.TipoPartita.LOCALE);
        game.setSoccerField("");
        anna.setStatoSelezione("S");
        game.getPlayersTeamA().add(anna);
        db().inserisciPartita(game);
        openRoster();

        // Row 0 is deleted twice: Anna first by name order, then, once she is no longer listed,
        // Bruno.
        for (int k = 0; k < 2; k++) {
            tapRow(0);
            tap(home.findViewById(R.id.btnDelete));
            AlertDialog ask = (AlertDialog) latestDialog();
            assertEquals(context().getString(R.string.msg_elimina_giocatore), shadowOf(ask).getMessage());
            tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
            assertTrue(current(home) instanceof PlayersListFragment);
            assertEquals(context().getString(R.string.msg_giocatre_eliminato), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.lstVuota).getVisibility());
        // Anna is kept in the table and still found by id, Bruno is removed, and the game still
        // lists her.
        assertEquals("Anna", db().getGiocatoreByID(anna.getId()).getNome());
        assertNull(db().getGiocatoreByFacebookId("$2"));
        assertEquals("Anna", db().getPartitaByID(game.getIdGame(), home.getCurrentUser()).getPlayersTeamA().get(0).getNome());
    }

    /** The contacts app: one phone entry. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"display_name", "has_phone_number", "data1"});
            c.addRow(new Object[]{"Gianni Neri", "1", "+39 333 7654321"});
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importAddsThePickedContactWithHisPhone() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        openRoster();
        tap(home.findViewById(R.id.btnPlayersImport));
        // Import starts a pick activity for a result.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        idle();
        // The contact's name becomes a player with an empty role and value 0.
        assertEquals(List.of("Gianni Neri||0"), rows());
        // The number is stored as given, with its plus sign and spaces.
        assertEquals("+39 333 7654321", db().recuperaElencoGiocatori().get(0).getNumeroTelefono());
    }
}
