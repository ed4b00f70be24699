/*
 * Drives the owner's online games end to end. Drafts made through the new-game wizard go online
 * when they hold another app user, and the game list syncs from the server. Other users act
 * through the service client between UI steps, and after each step the owner's local database is
 * compared with the server. The helpers read the single local draft, accept an invitation as
 * another user, and check that a game is gone from the server by its 404.
 */
package com.braretec.calcettomanager.online;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.InvitationReplyInput;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.GameDetailsFragment;
import com.braretec.calcettomanager.fragments.GameListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The owner's online games: a draft online, the list and its sync, the details and delete, publish. */
public class OnlineGamesTest extends OnlineBase {

    /**
     * Asserts the user has exactly one draft and returns it reloaded by id; callers read its
     * remote id, players, stats and public flag.
     */
    private static Game onlyGame(User user) throws Exception {
        List<Game> games = db().getElencoPartite(user, Game.TipoPartita.BOZZA);
        assertEquals(1, games.size());
        return db().getPartitaByID(games.get(0).getIdGame(), user);
    }

    private static void assertGoneOnline(User user, HomeActivity home, int id) throws Exception {
        // Passes only if the service call fails with a message starting "404"; fail() throws an
        // AssertionError, which is not an Exception, so it escapes the catch.
        try {
            api(user, home).getGameDetails(id);
            fail("still online");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("404"));
        }
    }

    /**
     * Accepts the invitation to that game on the server, as the given user.
     */
    private static void accept(User user, HomeActivity home, int id) throws Exception {
        InvitationReplyInput in = new InvitationReplyInput();
        in.setIdGame(id);
        in.setFgAccept(true);
        api(user, home).replyToInvitation(in);
    }

    @Test
    public void aDraftWithAnAppUserGoesOnlineAndLeavesItWhenHeIsTakenOut() throws Exception {
        HomeActivity home = switchTo("5101", "Anna Bianchi");
        User a = home.getCurrentUser();
        // One other app user and three local players with "$" ids; Elio stays out of the first
        // game.
        roster("Bruno Neri;5102", "Carlo;$c", "Dino;$d", "Elio;$e");
        newGame(home, "Anna", "Bruno", "Carlo", "Dino");

        Game local = onlyGame(a);
        // A positive remote id shows the draft was saved online, since it invites an app user.
        assertTrue(local.getIdRemoto() > 0);
        Game online = api(a, home).getGameDetails(local.getIdRemoto());
        // Online, the draft is not public, the app user is pending "?", and a local player keeps
        // its "$" id.
        assertEquals("N", online.getPublicGame());
        assertEquals("?", named(online, "Bruno").getStatoSelezione());
        assertEquals("$c", named(online, "Carlo").getFacebookId());

        openGame(home, 0);
        tap(home.findViewById(R.id.btnEdit));
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        // tick() taps each named row, so the app user is taken out and Elio is put in.
        tick(home, "Bruno", "Elio");
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        tap(home.findViewById(R.id.btnNext));
        settle();

        Game edited = onlyGame(a);
        // With no app user left, the remote id goes back to 0 and the server answers 404 for the
        // old id.
        assertEquals(Integer.valueOf(0), edited.getIdRemoto());
        assertNull(named(edited, "Bruno"));
        assertGoneOnline(a, home, local.getIdRemoto());
    }

    @Test
    public void theListAddsAcceptedGamesOfOthersAndTheMenuSyncsGamesMadeOnline() throws Exception {
        // Switching to the third user logs that user in first; the test then switches to the owner
        // on a fresh database.
        User c = switchTo("5113", "Carla Blu").getCurrentUser();
        HomeActivity home = switchTo("5111", "Anna Bianchi");
        User a = home.getCurrentUser();
        // Three online games: one of the third user's, accepted by the owner; one refused; and one
        // the owner made online only, so it is not in the local database.
        api(c, home).saveGameOnLine(game("5113", Game.TipoPartita.PUBBLICA, "Da Carla", 2,
                player("Carla", "5113", "S"), player("Anna", "5111", "S")));
        api(c, home).saveGameOnLine(game("5113", Game.TipoPartita.PUBBLICA, "Rifiutata", 4,
                player("Carla", "5113", "S"), player("Anna", "5111", "N")));
        int made = api(a, home).saveGameOnLine(game("5111", Game.TipoPartita.BOZZA, "Altrove", 3,
                player("Anna", "5111", "S"), player("Carla", "5113", "?")));

        // Opening the games list syncs it; row 0, opened here, is the owner's synced draft.
        openGame(home, 0);

        // The synced draft is stored locally with the remote id the server gave it.
        assertEquals(Integer.valueOf(made), onlyGame(a).getIdRemoto());
        assertEquals("Altrove", text(home.findViewById(R.id.txtGameHeaderField)));
        assertEquals(1, ((ListView) home.findViewById(R.id.lstTeams)).getAdapter().getCount());
        home.onBackPressed();
        settle();
        assertTrue(current(home) instanceof GameListFragment);
        // The list holds the owner's draft and the accepted game but not the refused one, and the
        // icons tell the owner's game from the other user's.
        assertEquals(2, rows(home));
        assertEquals("Da Carla", text(row(home, 1).findViewById(R.id.txtItemGameField)));
        assertEquals(R.drawable.ic_work, icon(row(home, 0)));
        assertEquals(R.drawable.ic_ticket_small, icon(row(home, 1)));
    }

    private static int icon(View row) {
        // Reads the resource id that the row's icon drawable was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.imgItemGameIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theOwnerSeesTheRemoteRepliesAndVotesAndDeletesTheGameOnlineToo() throws Exception {
        User b = switchTo("5122", "Bruno Neri").getCurrentUser();
        HomeActivity home = switchTo("5121", "Anna Bianchi");
        User a = home.getCurrentUser();
        roster("Bruno Neri;5122", "Carlo;$c", "Dino;$d");
        newGame(home, "Anna", "Bruno", "Carlo", "Dino");
        int id = onlyGame(a).getIdRemoto();
        // The invited user accepts, then votes the owner's player 75 and saves the game online as
        // that user.
        accept(b, home, id);
        Game voted = api(b, home).getGameDetails(id);
        named(voted, "Anna").getStats().setVote(75);
        api(b, home).saveGameOnLine(voted);

        openGame(home, 0);

        // Opening the details merged the remote reply and vote into the local draft.
        Game merged = onlyGame(a);
        assertEquals("S", named(merged, "Bruno").getStatoSelezione());
        assertEquals(Integer.valueOf(75), named(merged, "Anna").getStats().getVote());
        // Deleting with confirmation removes the draft both locally and on the server, and returns
        // to the list.
        tap(home.findViewById(R.id.btnDelete));
        confirm();
        assertTrue(current(home) instanceof GameListFragment);
        assertTrue(db().getElencoPartite(a, Game.TipoPartita.BOZZA).isEmpty());
        assertGoneOnline(a, home, id);
    }

    @Test
    public void aDeleteThatFailsOnlineIsReportedAndTheDetailsStay() throws Exception {
        HomeActivity home = switchTo("5141", "Anna Bianchi");
        User a = home.getCurrentUser();
        roster("Bruno Neri;5142", "Carlo;$c", "Dino;$d");
        newGame(home, "Anna", "Bruno", "Carlo", "Dino");
        int id = onlyGame(a).getIdRemoto();
        openGame(home, 0);
        // The game is deleted on the server while its details are open, so the app's own delete
        // fails online.
        api(a, home).deleteGameOnLine(id);

        tap(home.findViewById(R.id.btnDelete));
        confirm();
        // The failure shows the delete error dialog, the details stay open, and the latest toast
        // is not the success message.
        assertEquals(context().getString(R.string.error_partita_del), dialogMessage());
        assertTrue(current(home) instanceof GameDetailsFragment);
        assertNotEquals(context().getString(R.string.msg_partita_eliminata), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDraftIsPublishedOnlyOnceEveryInvitedUserAcceptedAndTheOwnerCanUndoIt() throws Exception {
        User b = switchTo("5132", "Bruno Neri").getCurrentUser();
        HomeActivity home = switchTo("5131", "Anna Bianchi");
        User a = home.getCurrentUser();
        roster("Bruno Neri;5132", "Carlo;$c", "Dino;$d");
        newGame(home, "Anna", "Bruno", "Carlo", "Dino");
        int id = onlyGame(a).getIdRemoto();

        openGame(home, 0);
        // The next button on the details publishes, but while the app user is still pending it
        // only shows the wait message.
        tap(home.findViewById(R.id.btnNext));
        assertEquals(context().getString(R.string.msg_inviti_attesa), dialogMessage());

        accept(b, home, id);
        openGame(home, 0);
        tap(home.findViewById(R.id.btnNext));
        // After the acceptance, publishing needs confirmation and sets "S" both locally and
        // online, then shows the undo button.
        confirm();
        assertEquals("S", onlyGame(a).getPublicGame());
        assertEquals("S", api(a, home).getGameDetails(id).getPublicGame());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnUndoPublish).getVisibility());

        // Undo with confirmation sets "N" in both places, and the next button reads publish again.
        tap(home.findViewById(R.id.btnUndoPublish));
        confirm();
        assertEquals("N", onlyGame(a).getPublicGame());
        assertEquals("N", api(a, home).getGameDetails(id).getPublicGame());
        assertEquals(context().getString(R.string.lbl_publish), text(home.findViewById(R.id.btnNext)));
    }
}
