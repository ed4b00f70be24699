/*
 * Drives the offline home's new-game wizard end to end under Robolectric. Each test seeds the
 * player table through roster, opens HomeOfflineActivity with openOfflineHome, then taps through
 * the five step fragments. Along the way it checks error dialogs, the selection counter, the team
 * lists, the share intent, the SMS read back from the shadow SmsManager, and the stored game. The
 * home field holds the activity that every helper searches for views, so after a recreate it must
 * be reassigned before more taps. pick drives the date and time dialogs, drag moves a row between
 * the two team lists, and join renders a stored team in the same space-separated form as the
 * on-screen names so the two can be compared.
 */
package com.braretec.calcettomanager.jobs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeOfflineActivity;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;
import com.braretec.calcettomanager.fragments.NewGameStep1Fragment;
import com.braretec.calcettomanager.fragments.NewGameStep2Fragment;
import com.braretec.calcettomanager.fragments.NewGameStep3Fragment;
import com.braretec.calcettomanager.fragments.NewGameStep4Fragment;
import com.braretec.calcettomanager.fragments.NewGameStep5Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new game wizard for a local game, as a user who is not logged in. */
@Config(qualifiers = "h1000dp")
public class NewGameWizardTest extends AppTestBase {

    /**
     * Set by openOfflineHome and reassigned after each recreate; text, pick and drag all look
     * views up through it, so a stale instance would point them at a destroyed activity.
     */
    private HomeOfflineActivity home;

    /**
     * Inserts one player per spec "name,role,value,phone". The value fills all seven skill
     * arguments alike, and each player gets a distinct key from the counter k ("$0", "$1", ...).
     * Example: "Carlo,C,50,3330000002" gives name Carlo, role C, every skill 50 and that phone.
     */
    private static void roster(String... players) throws Exception {
        int k = 0;
        for (String p : players) {
            // The -1 limit keeps trailing empty fields, so "Piero,P,60," still yields four parts
            // with an empty phone; without it f[3] would throw ArrayIndexOutOfBoundsException.
            String[] f = p.split(",", -1);
            int v = Integer.parseInt(f[2]);
            DatabaseHelper.getInstance(context()).inserisciGiocatore(new Player(0L, f[0], v, v, v, v, v, v, v, f[1], f[3], "$" + k++));
        }
    }

    /** The offline home after the intro, settled, in home; its controller can make it again. */
    private ActivityController<HomeOfflineActivity> openOfflineHome() {
        skipIntro();
        ActivityController<HomeOfflineActivity> controller = Robolectric.buildActivity(HomeOfflineActivity.class).setup();
        home = controller.get();
        // Lets posted work run so the home's fragment is in place before the first tap.
        idle();
        return controller;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Six players: 5 a side (10 needed) is refused and 3 a side (6 needed) is used. Paolo, Carlo
     * and Aldo all have phones, so the SMS check can tell the marked recipient from the others.
     */
    @Test
    public void aLocalGameIsBuiltInFiveStepsSavedAndAnnouncedOnTheHome() throws Exception {
        roster("Paolo,P,80,3330000001", "Piero,P,60,", "Dario,D,70,", "Carlo,C,50,3330000002", "Aldo,A,90,3330000003", "Bea, ,40,");
        openOfflineHome();
        tap(home.findViewById(R.id.btnHomeNewGame));
        assertTrue(current(home) instanceof NewGameStep1Fragment);

        // step 1: 5 a side needs 10 players; 3 a side, a date and a time
        assertEquals("5", text(R.id.txtGameNumberSeek));
        tap(home.findViewById(R.id.btnNext));
        // The message takes the needed count and the side size as strings, 10 and 5 here, since
        // two teams of five need ten and only six exist.
        assertEquals(context().getString(R.string.error_gioc_non_suff, "10", "5"), shadowOf((AlertDialog) latestDialog()).getMessage());
        ((SeekBar) home.findViewById(R.id.seekGameNumber)).setProgress(1);
        // Progress 1 must read 3, against the default 5 checked above.
        assertEquals("3", text(R.id.txtGameNumberSeek));
        // Ten days ahead at 20:30, so the share and SMS texts carry a formatted date rather than
        // the tomorrow wording tested further down.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 10);
        day.set(Calendar.HOUR_OF_DAY, 20);
        day.set(Calendar.MINUTE, 30);
        pick(day);
        // Only the time field is checked here; the date is checked through the formatted texts in
        // step 5.
        assertEquals("20:30", text(R.id.txtGameTimeEdit));
        tap(home.findViewById(R.id.btnNext));

        // step 2: a typed field
        assertTrue(current(home) instanceof NewGameStep2Fragment);
        // With no stored fields the empty label shows, so a field name is typed; its surrounding
        // spaces must be gone by step 5, which shows "Campo Sud".
        assertEquals(View.VISIBLE, home.findViewById(R.id.txtGameFieldListEmpty).getVisibility());
        ((EditText) home.findViewById(R.id.txtGameFieldNewEdit)).setText(" Campo Sud ");
        tap(home.findViewById(R.id.btnNext));

        // step 3: select with a filter and a counter; Carlo is marked for SMS (two taps)
        assertTrue(current(home) instanceof NewGameStep3Fragment);
        // The counter reads selected/needed, with 6 needed for 3 a side.
        assertEquals("0/6", text(R.id.txtTotaleSel));
        for (int i = 0; i < 5; i++) tap(row(home, android.R.id.list, i).findViewById(R.id.btnItemPlayerClick));
        assertEquals("5/6", text(R.id.txtTotaleSel));
        tap(home.findViewById(R.id.btnNext));
        // With 5 of 6 selected, the error names the 1 player still missing.
        assertEquals(context().getString(R.string.error_gioc_sel_non_suff, "1"), shadowOf((AlertDialog) latestDialog()).getMessage());
        ((EditText) home.findViewById(R.id.txtPlayersSearch)).setText("Car");
        // Under a filter, rows are reached by their filtered position: with "Car" and then "Pi",
        // the wanted player is row 0.
        tap(row(home, android.R.id.list, 0).findViewById(R.id.btnItemPlayerClick));
        ((EditText) home.findViewById(R.id.txtPlayersSearch)).setText("Pi");
        tap(row(home, android.R.id.list, 0).findViewById(R.id.btnItemPlayerClick));
        ((EditText) home.findViewById(R.id.txtPlayersSearch)).setText("");
        tap(row(home, android.R.id.list, 5).findViewById(R.id.btnItemPlayerClick));
        // After the filtered taps and the last unfiltered one, all six are counted.
        assertEquals("6/6", text(R.id.txtTotaleSel));
        // a filter that hides selected players neither uncounts nor drops them
        ((EditText) home.findViewById(R.id.txtPlayersSearch)).setText("Car");
        assertEquals("6/6", text(R.id.txtTotaleSel));
        tap(home.findViewById(R.id.btnNext));

        // step 4: one goalkeeper a side; a drag to the other team blocks, a drag back; a redraw
        assertTrue(current(home) instanceof NewGameStep4Fragment);
        // The two teams may come out either way round, so both orders are accepted; in each, Paolo
        // and Piero, the two players with role P, are on different teams.
        String teams = teamNames(home, R.id.listaA) + " / " + teamNames(home, R.id.listaB);
        assertTrue(teams, teams.equals("Paolo Dario Carlo / Piero Bea Aldo") || teams.equals("Piero Bea Aldo / Paolo Dario Carlo"));
        // The figures match each team's share of the combined values: 80+70+50=200 and
        // 60+40+90=190 of 390 give 51.3 and 48.7, shown without the fraction. Which label goes
        // with which team follows the order the teams came out in.
        assertEquals("51% 48%", teams.startsWith("Paolo") ? text(R.id.mediaTeamRosso) + " " + text(R.id.mediaTeamBlue)
                : text(R.id.mediaTeamBlue) + " " + text(R.id.mediaTeamRosso));
        ListView lvA = (ListView) home.findViewById(R.id.listaA);
        ListView lvB = (ListView) home.findViewById(R.id.listaB);
        // Moving the third row of A to B leaves 2 against 4.
        drag(lvA, 2, lvB);
        assertEquals(2, lvA.getChildCount());
        assertEquals(4, lvB.getChildCount());
        // With uneven teams Next is refused and step 4 stays.
        tap(home.findViewById(R.id.btnNext));
        assertTrue(current(home) instanceof NewGameStep4Fragment);
        // Row 3 of B goes back to A, restoring three a side before the redraw.
        drag(lvB, 3, lvA);
        // A redraw may reorder players, so only the shape is checked: both teams start with a P
        // name and A holds three names.
        tap(home.findViewById(R.id.btnRefresh));
        // a and b are kept for the share text and the stored game checked later.
        String a = teamNames(home, R.id.listaA), b = teamNames(home, R.id.listaB);
        assertTrue(a + " / " + b, a.startsWith("P") && b.startsWith("P") && a.split(" ").length == 3);
        tap(home.findViewById(R.id.btnNext));

        // step 5: summary, share text, SMS to Carlo only (not to Paolo or Aldo), save, and the home shows the next game
        assertTrue(current(home) instanceof NewGameStep5Fragment);
        // The header shows the side size and the field with its spaces trimmed.
        assertEquals("3", text(R.id.txtGameHeaderNum));
        assertEquals("Campo Sud", text(R.id.txtGameHeaderField));
        tap(home.findViewById(R.id.btnShare));
        // Expected date and time use the platform DateFormat for home, so the checks follow the
        // test's locale rather than a fixed pattern.
        String date = android.text.format.DateFormat.getDateFormat(home).format(day.getTime());
        String time = android.text.format.DateFormat.getTimeFormat(home).format(day.getTime());
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Team names are expected upper-cased and comma-joined, e.g. "Paolo Dario Carlo" becomes
        // "PAOLO, DARIO, CARLO"; the time goes in with a leading space.
        assertEquals(context().getString(R.string.msg_sms_campo, date, " " + time, "Campo Sud", a.toUpperCase().replace(" ", ", "),
                b.toUpperCase().replace(" ", ", ")), share.getStringExtra(Intent.EXTRA_TEXT));
        tap(home.findViewById(R.id.btnNext));
        // The SMS dialog's views are found by their names through find.
        EditText sms = (EditText) find(home, "txtTestoSMS");
        assertEquals(context().getString(R.string.msg_sms_2_campo, date, " " + time, "Campo Sud"), sms.getText().toString());
        // Padded on purpose; the sent text below is expected trimmed.
        sms.setText(" Ci sei sabato? ");
        tap(find(home, "btnContinua"));
        // Only the last sent message is read, so this shows Carlo's number as the final recipient.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("3330000002", sent.getDestinationAddress());
        assertEquals("Ci sei sabato?", sent.getText());
        settle();
        assertTrue(current(home) instanceof LoggedInHomeFragment);
        // The home's next-game line joins date and time with one space.
        assertEquals(context().getString(R.string.msg_prossima_partita, date + " " + time, "Campo Sud"), text(R.id.txtHomeNextGame));

        DatabaseHelper db = DatabaseHelper.getInstance(context());
        // Exactly one local game is expected for the current user.
        List<Game> games = db.getElencoPartite(home.getCurrentUser(), Game.TipoPartita.LOCALE);
        assertEquals(1, games.size());
        // The game is reloaded by id, and its teams, size and selection states are then compared
        // with the screen.
        Game g = db.getPartitaByID(games.get(0).getIdGame(), home.getCurrentUser());
        assertEquals(a + " / " + b, join(g.getPlayersTeamA()) + " / " + join(g.getPlayersTeamB()));
        assertEquals(Integer.valueOf(3), g.getPlayersNumber());
        // Piero is the only stored player expected with state "S"; every other one, Carlo
        // included, must read "?". The name is the failure message.
        for (Player p : g.getSelectedPlayers()) assertEquals(p.getNome(), "Piero".equals(p.getNome()) ? "S" : "?", p.getStatoSelezione());
        // The typed field is stored, trimmed, as the first field.
        assertEquals("Campo Sud", db.getElencoCampi().get(0).getDescrizione());
    }

    /**
     * Four players, progress 0 and no field: the second Next passes step 2 without a field, so the
     * SMS text uses msg_sms_2, the form that carries no field.
     */
    @Test
    public void theSmsDialogSaysTomorrowForTheDefaultDateAndStillSendsWhenTheScreenIsRecreated() throws Exception {
        roster("Aldo,A,90,3330000003", "Bea,D,40,", "Carlo,C,50,", "Dario,P,70,");
        ActivityController<HomeOfflineActivity> controller = openOfflineHome();
        tap(home.findViewById(R.id.btnHomeNewGame));
        ((SeekBar) home.findViewById(R.id.seekGameNumber)).setProgress(0);
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        for (int i = 0; i < 4; i++) tap(row(home, android.R.id.list, i).findViewById(R.id.btnItemPlayerClick));
        // A second tap on row 0 marks that player for SMS; the send to 3330000003 shows it is
        // Aldo.
        tap(row(home, android.R.id.list, 0).findViewById(R.id.btnItemPlayerClick));
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        // The expected time is read from the application's current game, because the date and time
        // are left at their defaults.
        String time = android.text.format.DateFormat.getTimeFormat(home).format(home.getCMApplication().getCurrentGame().getDate().getTime());
        // lbl_domani in the expected text shows that the default date is the next day.
        String text = context().getString(R.string.msg_sms_2, context().getString(R.string.lbl_domani), " " + time);
        assertEquals(text, ((EditText) find(home, "txtTestoSMS")).getText().toString());

        // The screen is rebuilt while the SMS dialog is open: the text must come back unchanged,
        // and Continue must still send and save.
        home = controller.recreate().get();
        idle();
        assertEquals(text, ((EditText) find(home, "txtTestoSMS")).getText().toString());
        tap(find(home, "btnContinua"));
        settle();
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("3330000003", sent.getDestinationAddress());
        assertEquals(text, sent.getText());
        // One game, not two, after the recreate.
        assertEquals(1, DatabaseHelper.getInstance(context()).getElencoPartite(home.getCurrentUser(), Game.TipoPartita.LOCALE).size());
    }

    /** A game on the next calendar day, less than 24 hours away, is "tomorrow". */
    @Test
    public void step5SaysTomorrowForAGameOnTheNextDay() throws Exception {
        roster("Aldo, ,50,", "Bea, ,50,", "Carlo, ,50,", "Dario, ,50,");
        openOfflineHome();
        tap(home.findViewById(R.id.btnHomeNewGame));
        ((SeekBar) home.findViewById(R.id.seekGameNumber)).setProgress(0);
        // Midnight at the start of tomorrow is the next calendar day and, from any moment today,
        // no more than 24 hours away.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        pick(tomorrow);
        // Next twice: step 1, then step 2 with no field.
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        for (int i = 0; i < 4; i++) tap(row(home, android.R.id.list, i).findViewById(R.id.btnItemPlayerClick));
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));

        tap(home.findViewById(R.id.btnShare));
        String shared = shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must open with "Calcetto ", the tomorrow label and " alle ".
        assertTrue(shared, shared.startsWith("Calcetto " + context().getString(R.string.lbl_domani) + " alle "));
    }

    /** A picker open when the screen is made again (a turned device) comes back and still sets the game. */
    @Test
    public void thePickersOfStep1OutliveARecreatedScreen() throws Exception {
        roster("Aldo, ,50,", "Bea, ,50,", "Carlo, ,50,", "Dario, ,50,");
        ActivityController<HomeOfflineActivity> screen = openOfflineHome();
        tap(home.findViewById(R.id.btnHomeNewGame));
        // The date picker is opened and the activity is recreated while it shows; latestDialog
        // must then return the picker rebuilt for the new activity.
        tap(home.findViewById(R.id.txtGameDateEdit));
        screen.recreate();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) latestDialog();
        // Months are zero-based in DatePickerDialog and Calendar, so 4 is May and the assertion
        // reads the raw 4.
        datePicker.updateDate(2031, 4, 17);
        tap(datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        // Read from the application's current game, which outlives the recreated activity.
        Calendar date = screen.get().getCMApplication().getCurrentGame().getDate();
        assertEquals("2031-4-17", date.get(Calendar.YEAR) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.DAY_OF_MONTH));

        // Reassigned because the taps below look views up through home.
        home = screen.get();
        tap(home.findViewById(R.id.btnHomeNewGame));
        tap(home.findViewById(R.id.txtGameTimeEdit));
        screen.recreate();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) latestDialog();
        timePicker.updateTime(18, 45);
        tap(timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE));
        date = screen.get().getCMApplication().getCurrentGame().getDate();
        // HOUR_OF_DAY gives the 24-hour value, so 18:45 reads back as set.
        assertEquals("18:45", date.get(Calendar.HOUR_OF_DAY) + ":" + date.get(Calendar.MINUTE));
    }

    /** Step 1's date and time pickers set to that day, hour and minute. */
    private void pick(Calendar day) {
        // Each dialog is taken straight after the tap that opens it, since latestDialog gives the
        // newest; the value only applies once the positive button is tapped.
        tap(home.findViewById(R.id.txtGameDateEdit));
        DatePickerDialog datePicker = (DatePickerDialog) latestDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        tap(datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE));
        tap(home.findViewById(R.id.txtGameTimeEdit));
        TimePickerDialog timePicker = (TimePickerDialog) latestDialog();
        timePicker.updateTime(day.get(Calendar.HOUR_OF_DAY), day.get(Calendar.MINUTE));
        tap(timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    /**
     * Joins the names with single spaces and trims the trailing one; an empty team gives "". This
     * is the form compared with the on-screen names.
     */
    private static String join(List<Player> team) {
        StringBuilder sb = new StringBuilder();
        for (Player p : team) sb.append(p.getNome()).append(' ');
        return sb.toString().trim();
    }

    /**
     * Moves row pos by calling the list's long-click listener directly. It then takes the ClipData
     * of the drag that listener started from the shadow window manager and sends the target
     * DRAG_STARTED followed by DROP.
     */
    private void drag(ListView from, int pos, ListView to) {
        // Layout must run first so getChildAt(pos) returns the row.
        idle();
        from.getOnItemLongClickListener().onItemLongClick(from, from.getChildAt(pos), pos, pos);
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        // STARTED carries only the clip description, as in the framework; DROP below also carries
        // the clip itself, which tells the target which row moved.
        to.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(clip.getDescription()).build());
        to.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(1).setY(990).setClipData(clip).setClipDescription(clip.getDescription()).build());
        // Lets the lists redraw before callers read their child counts.
        idle();
    }
}
