/*
 * Checks the game wizard by setting six-player games as the application's current game and showing
 * step 4 to read the teams or step 5 to read the shared and SMS texts; the invite button is
 * clicked on its own. teams() presses back after each read, so step 4 can be shown again.
 */
package com.braretec.calcettomanager.rules;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeOfflineActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.fragments.BaseFragment;
import com.braretec.calcettomanager.fragments.NewGameStep4Fragment;
import com.braretec.calcettomanager.fragments.NewGameStep5Fragment;
import com.braretec.calcettomanager.utils.ShareHelper;
import com.braretec.calcettomanager.views.InviteButton4;
import com.braretec.calcettomanager.views.InviteButton4.TipoModalitaBottone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the wizard: team generation, the invite button's states, the SMS and share texts. */
@Config(qualifiers = "h1000dp")
public class GameRulesTest extends AppTestBase {

    private HomeOfflineActivity home;

    /** A game of 3 a side whose players are named by role and value, e.g. "P90" (a blank role is "_"). */
    private Game game(String... players) {
        Game g = new Game("", Game.TipoPartita.LOCALE);
        g.setPlayersNumber(3);
        g.setSoccerField("");
        for (String p : players) {
            // The digits after the first character are the value; "P90" gives 90.
            int v = Integer.parseInt(p.substring(1));
            // Every rating is that value; the role is the first letter, or a space for "_".
            Player pl = new Player(0L, p, v, v, v, v, v, v, v, p.startsWith("_") ? " " : p.substring(0, 1), "", "$" + p);
            pl.setStatoSelezione("?");
            g.getSelectedPlayers().add(pl);
        }
        return g;
    }

    private void start() {
        skipIntro();
        home = Robolectric.buildActivity(HomeOfflineActivity.class).setup().get();
        idle();
    }

    private String teams(Game g) {
        home.getCMApplication().setCurrentGame(g);
        home.showFragment(new NewGameStep4Fragment(), true);
        idle();
        // Team A is read from listaA with the red percentage, team B from listaB with the blue
        // one.
        String a = teamNames(home, R.id.listaA) + " " + ((TextView) home.findViewById(R.id.mediaTeamRosso)).getText();
        String b = teamNames(home, R.id.listaB) + " " + ((TextView) home.findViewById(R.id.mediaTeamBlue)).getText();
        home.onBackPressed();
        idle();
        // Sorting the two strings makes the result independent of which list got which players:
        // "P70..." sorts before "P90...".
        return a.compareTo(b) < 0 ? a + " / " + b : b + " / " + a;
    }

    @Test
    public void teamsSplitTheTwoBestGoalkeepersThenAlternateByRoleAndRank() throws Exception {
        // The percentages are each team's share of the total value, rounded down: in the first
        // game 190 of 390 gives 48% and 200 of 390 gives 51%.
        start();
        // the third goalkeeper joins the others, first of them by role
        assertEquals("P70 D80 A40 48% / P90 P50 C60 51%", teams(game("C60", "P50", "A40", "P90", "D80", "P70")));
        // one goalkeeper: the others alternate from the other team, defenders (and no role) first, best first
        assertEquals("D90 _30 A60 47% / P50 D70 C80 52%", teams(game("A60", "_30", "C80", "D70", "P50", "D90")));
        // no goalkeeper, all of a value: the sizes still match
        assertEquals("C10 C10 C10 50% / C10 C10 C10 50%", teams(game("C10", "C10", "C10", "C10", "C10", "C10")));
    }

    private static String cycle(TipoModalitaBottone mode, String initial, int clicks) {
        InviteButton4 b = new InviteButton4(context());
        b.init(mode, initial);
        StringBuilder sb = new StringBuilder("[" + b.getStatoSelezionato() + "]");
        for (int i = 0; i < clicks; i++) {
            b.performClick();
            sb.append("[").append(b.getStatoSelezionato()).append("]");
        }
        return sb.toString();
    }

    @Test
    public void theInviteButtonCyclesThroughTheCodesOfItsMode() {
        // A local player cycles empty, ?, S and back to empty.
        assertEquals("[][?][S][]", cycle(TipoModalitaBottone.UTENTE_LOCALE, "", 3));
        // An unknown starting code such as "x" reads as empty; the SMS mode adds ?1 between ? and
        // S.
        assertEquals("[][?][?1][S][]", cycle(TipoModalitaBottone.UTENTE_LOCALE_SMS, "x", 4));
        assertEquals("[?1][S]", cycle(TipoModalitaBottone.UTENTE_LOCALE_SMS, "?1", 1));
        // In UTENTE_CM mode only empty and ? alternate; S or N go to empty on one click.
        assertEquals("[][?][]", cycle(TipoModalitaBottone.UTENTE_CM, "", 2));
        assertEquals("[S][]", cycle(TipoModalitaBottone.UTENTE_CM, "S", 1));
        assertEquals("[N][]", cycle(TipoModalitaBottone.UTENTE_CM, "N", 1));
        // A closed button reads ? as S, then alternates S and empty.
        assertEquals("[S][][S]", cycle(TipoModalitaBottone.CHIUSO, "?", 2));
    }

    @Test
    public void textsForAGameTomorrowWithoutAFieldNameTheDayAndBothTeams() throws Exception {
        start();
        Game g = game("P90", "D80", "C60", "P50", "A40", "_30");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.HOUR_OF_DAY, 30);
        g.setDate(tomorrow);
        // A field of spaces only counts as no field name.
        g.setSoccerField("  ");
        // The first three selected players make team A, the rest team B, as the expected text
        // lists them.
        for (int i = 0; i < 6; i++) (i < 3 ? g.getPlayersTeamA() : g.getPlayersTeamB()).add(g.getSelectedPlayers().get(i));
        // P50's ?1 must be set back to ? once the SMS step is cancelled.
        g.getSelectedPlayers().get(3).setStatoSelezione("?1");
        home.getCMApplication().setCurrentGame(g);
        home.showFragment(new NewGameStep5Fragment(), true);
        idle();
        // Formatted by the device's time format, with the leading space the message expects.
        String time = " " + android.text.format.DateFormat.getTimeFormat(home).format(tomorrow.getTime());
        String text = context().getString(R.string.msg_sms, "domani", time, "P90, D80, C60", "P50, A40, _30");

        tap(home.findViewById(R.id.btnShare));
        // The share button starts an activity whose EXTRA_TEXT is the SMS text.
        assertEquals(text, shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.google.android.gm";
        mail.activityInfo.name = "Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        // Registers one mail app for plain-text ACTION_SEND so ShareHelper's chooser has an item
        // to click.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        new ShareHelper((BaseFragment) current(home), g).share();
        shadowOf((AlertDialog) latestDialog()).clickOnItem(0);
        assertEquals(text, shadowOf(home).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        latestDialog().dismiss();
        tap(home.findViewById(R.id.btnNext));
        // The SMS step shows the second message, which names only the day and the time.
        assertEquals(context().getString(R.string.msg_sms_2, "domani", time), ((EditText) find(home, "txtTestoSMS")).getText().toString());
        tap(find(home, "btnCancella"));
        settle();
        assertEquals("?", g.getSelectedPlayers().get(3).getStatoSelezione());
    }
}
