/*
 * Exercises the invited user's side of online games against the web service. Each test logs one
 * user in to create games through the service client, then switches to another user on a fresh
 * local database and drives the UI. The invitations screen, its action-bar badge and the accept
 * and refuse buttons are checked against what the server then reports for that player. Other tests
 * cover votes the invited user saves on the owner's game, and the home's next game chosen among
 * local and online ones.
 */
package com.braretec.calcettomanager.online;

import android.view.View;
import android.widget.ListView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.InvitationsFragment;

import com.braretec.calcettomanager.utils.CMApplication;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The invited user's side: the invitations, a player's votes, the next game. */
public class InvitationsTest extends OnlineBase {

    @Test
    public void theInvitedUserSeesTheBadgeAndTheListAndAcceptsOrRefuses() throws Exception {
        HomeActivity home = switchTo("5201", "Anna Bianchi");
        User a = home.getCurrentUser();
        // Two drafts from the owner, one and two days ahead, each with the second user pending as
        // "?"; with two players, game() puts the owner in team A and the guest in team B.
        int first = api(a, home).saveGameOnLine(game("5201", Game.TipoPartita.BOZZA, "Campo Uno", 1,
                player("Anna", "5201", "S"), player("Bruno", "5202", "?")));
        int second = api(a, home).saveGameOnLine(game("5201", Game.TipoPartita.BOZZA, "Campo Due", 2,
                player("Anna", "5201", "S"), player("Bruno", "5202", "?")));

        home = switchTo("5202", "Bruno Neri");
        User b = home.getCurrentUser();
        View badge = home.findViewById(R.id.txtInvitationCount);
        // The badge counts both pending invitations; tapping its parent opens the invitations
        // list.
        assertBadge("2", badge);
        tap((View) badge.getParent());
        settle();
        assertTrue(current(home) instanceof InvitationsFragment);
        assertEquals(2, rows(home));
        // Row 0 is the first draft, showing the owner's full name as given at login.
        assertEquals("Anna Bianchi", text(row(home, 0).findViewById(R.id.txtItemInviteManagerName)));
        assertEquals("Campo Uno", text(row(home, 0).findViewById(R.id.txtItemGameField)));

        // Accepting removes the row and drops the badge by one; refusing the remaining row then
        // empties both.
        tap(row(home, 0).findViewById(R.id.btnAccept));
        settle();
        assertEquals(1, rows(home));
        assertBadge("1", badge);
        tap(row(home, 0).findViewById(R.id.btnRefuse));
        settle();
        assertEquals(0, rows(home));
        assertBadge("0", badge);
        // The server records the replies as "S" for the accepted first game and "N" for the
        // refused second one.
        assertEquals("S", named(api(b, home).getGameDetails(first), "Bruno").getStatoSelezione());
        assertEquals("N", named(api(b, home).getGameDetails(second), "Bruno").getStatoSelezione());
    }

    @Test
    public void aReplyThatFailsHidesTheWaitAndKeepsTheInvitation() throws Exception {
        HomeActivity home = switchTo("5231", "Anna Bianchi");
        User a = home.getCurrentUser();
        int id = api(a, home).saveGameOnLine(game("5231", Game.TipoPartita.BOZZA, "Campo", 1,
                player("Anna", "5231", "S"), player("Bruno", "5232", "?")));

        home = switchTo("5232", "Bruno Neri");
        tap((View) home.findViewById(R.id.txtInvitationCount).getParent());
        settle();
        assertEquals(1, rows(home));
        // The game is deleted on the server after the list was loaded, so the accept reaches a
        // game that no longer exists.
        api(a, home).deleteGameOnLine(id);
        tap(row(home, 0).findViewById(R.id.btnAccept));
        settle();
        // On that failure the wait panel is hidden, the server's 404 shows in a dialog and the
        // invitation stays listed.
        assertEquals(View.GONE, home.findViewById(R.id.pnlGameWait).getVisibility());
        assertEquals("404 - Not Found", dialogMessage());
        assertEquals(1, rows(home));
    }

    @Test
    public void aPlayerOfSomeoneElsesGameSavesHisVotes() throws Exception {
        HomeActivity home = switchTo("5211", "Anna Bianchi");
        // Four accepted players split two and two: the owner and a local player in team A, the
        // second user and another local player in team B.
        int id = api(home.getCurrentUser(), home).saveGameOnLine(game("5211", Game.TipoPartita.PUBBLICA, "Campo", 1,
                player("Anna", "5211", "S"), player("Carlo", "$c", "S"), player("Bruno", "5212", "S"), player("Dino", "$d", "S")));

        home = switchTo("5212", "Bruno Neri");
        openGame(home, 0);
        // The first row of the teams list is the owner's player.
        View first = ((ListView) home.findViewById(R.id.lstTeams)).getChildAt(0);
        assertEquals("Anna", text(first.findViewById(R.id.txtItemPlayerName)));
        tap(first.findViewById(R.id.btnItemPlayerClick));
        // Two taps of the vote button and one of the goal button are stored as a vote of 10 and
        // one goal, with the voter's id recorded on the stats.
        tap(home.findViewById(R.id.btnAddVote));
        tap(home.findViewById(R.id.btnAddVote));
        tap(home.findViewById(R.id.btnAddGol));
        tap(home.findViewById(R.id.btnNext));
        settle();
        tap(home.findViewById(R.id.btnNext));
        settle();

        Player anna = named(api(home.getCurrentUser(), home).getGameDetails(id), "Anna");
        assertEquals(Integer.valueOf(10), anna.getStats().getVote());
        assertEquals(Integer.valueOf(1), anna.getStats().getNumGoal());
        assertEquals("5212", anna.getStats().getVoteUserId());
    }

    @Test
    public void theHomeShowsTheEarliestNextGameLocalOrOnline() throws Exception {
        HomeActivity home = switchTo("5221", "Anna Bianchi");
        Player me = db().getGiocatoreByFacebookId("5221");
        me.setStatoSelezione("S");
        db().inserisciPartita(game("5221", Game.TipoPartita.PUBBLICA, "Campo Locale", 1, me));
        // Online games three and two days ahead, while the local game is today, so the owner's
        // home must pick the local one.
        for (int days = 3; days > 1; days--) {
            api(home.getCurrentUser(), home).saveGameOnLine(game("5221", Game.TipoPartita.PUBBLICA, "Campo " + days, days,
                    player("Anna", "5221", "S"), player("Bruno", "5222", "S")));
        }
        // A trip to the roster and back returns to the home before its next-game text is read.
        tap(home.findViewById(R.id.btnHomeRosa));
        home.onBackPressed();
        assertEquals("Campo Locale", nextGameField(home));

        ((CMApplication) context()).setMsgNextGame("");
        home = switchTo("5222", "Bruno Neri");
        // The second user has no local games, so the earliest online one, two days ahead, is
        // shown.
        assertEquals("Campo 2", nextGameField(home));
    }

    /**
     * Waits until the home's next-game text is non-empty and returns it from the first "Campo" on;
     * a text without "Campo" makes substring throw, since indexOf gives -1.
     */
    private static String nextGameField(final HomeActivity home) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !text(home.findViewById(R.id.txtHomeNextGame)).isEmpty();
            }
        });
        String message = text(home.findViewById(R.id.txtHomeNextGame));
        return message.substring(message.indexOf("Campo"));
    }
}
