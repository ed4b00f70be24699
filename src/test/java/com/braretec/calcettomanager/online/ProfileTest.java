/*
 * Covers the profile screen's statistics, the user's own card and log off. The statistics shown
 * are the server's, merged with local public games that have no remote id; local games are built
 * from the user's own player with a given vote and goals. A further test checks what the service
 * client returns for a user with no data on the server.
 */
package com.braretec.calcettomanager.online;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.PlayerStatistics;
import com.braretec.calcettomanager.fragments.LoggedOutHomeFragment;
import com.braretec.calcettomanager.fragments.PlayersDetailFragment;
import com.braretec.calcettomanager.fragments.ProfileHomeFragment;
import com.braretec.calcettomanager.networking.WebServiceClientSecured;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The profile, its statistics (server merged with local public games not yet online), log off. */
public class ProfileTest extends OnlineBase {

    /** A public game of the roster only, stored locally, with the user's own player. */
    private static Game localGame(String me, Game.TipoPartita type, int vote, int goals) throws Exception {
        // Takes the user's own player from the local database and sets its accept flag, vote and
        // goals before a one-day game with it is stored.
        Player p = db().getGiocatoreByFacebookId(me);
        p.setStatoSelezione("S");
        p.getStats().setVote(vote);
        p.getStats().setNumGoal(goals);
        Game g = game(me, type, "Locale", 1, p);
        db().inserisciPartita(g);
        return g;
    }

    /**
     * Opens the profile and returns the games, goals, assists and vote labels, in that order.
     */
    private static String[] stats(HomeActivity home) throws Exception {
        tap(home.findViewById(R.id.btnHomeProfile));
        settle();
        assertTrue(current(home) instanceof ProfileHomeFragment);
        return new String[] {text(home.findViewById(R.id.txtItemPlayerPres)), text(home.findViewById(R.id.txtItemPlayerGol)),
                text(home.findViewById(R.id.txtItemPlayerAssist)), text(home.findViewById(R.id.txtItemPlayerVote))};
    }

    @Test
    public void theProfileShowsTheMergedStatisticsOpensTheOwnCardAndLogsOff() throws Exception {
        HomeActivity home = switchTo("5401", "Anna Bianchi");
        Player online = player("Anna", "5401", "S");
        online.getStats().setVote(60);
        online.getStats().setNumGoal(2);
        online.getStats().setNumAssist(1);
        // The online game counts a vote of 60, 2 goals and 1 assist; the two local public games
        // add a vote of 80 and 1 goal each.
        api(home.getCurrentUser(), home).saveGameOnLine(game("5401", Game.TipoPartita.PUBBLICA, "Campo", 1,
                online, player("Bruno", "5402", "S")));
        localGame("5401", Game.TipoPartita.PUBBLICA, 80, 1);
        localGame("5401", Game.TipoPartita.PUBBLICA, 80, 1);

        // three games, 4 goals, 1 assist, (60 + 80 + 80) / 3 = 73
        String[] shown = stats(home);
        assertEquals("3 4 1 7.3", String.join(" ", shown));
        // The profile name is shown with a trailing space, and so is the own card's name.
        assertEquals("Anna Bianchi ", text(home.findViewById(R.id.txtProfileName)));

        tap(home.findViewById(R.id.pnlProfileMiaScheda));
        assertTrue(current(home) instanceof PlayersDetailFragment);
        assertEquals("Anna Bianchi ", text(home.findViewById(R.id.txtEditPlayerName)));
        home.onBackPressed();
        settle();

        // Log off returns to the logged-out home and clears the logged state both in memory and in
        // the stored preferences.
        tap(home.findViewById(R.id.btnLogoff));
        settle();
        assertTrue(current(home) instanceof LoggedOutHomeFragment);
        assertFalse(home.getCurrentUser().isLoggato());
        assertFalse(new SharedPrefUtilities(home).resumeCurrentUser().isLoggato());
    }

    @Test
    public void onlyLocalPublicGamesNotYetOnlineAddToTheStatisticsAndAZeroVoteIsNoVote() throws Exception {
        HomeActivity home = switchTo("5411", "Anna Bianchi");
        Game already = localGame("5411", Game.TipoPartita.PUBBLICA, 90, 5);
        // A remote id of 99 marks this public game as already online, so it is left out of the
        // local part.
        already.setIdRemoto(99);
        db().aggiornaIdRemotoPartita(already);
        // A draft does not count either.
        localGame("5411", Game.TipoPartita.BOZZA, 90, 5);
        // The one counted game: its vote of 0 counts as no vote, so the shown vote stays "0",
        // while the game and its 2 goals count.
        localGame("5411", Game.TipoPartita.PUBBLICA, 0, 2);
        // a public game saved with empty teams has no lineup rows
        db().inserisciPartita(game("5411", Game.TipoPartita.PUBBLICA, "Locale", 1));

        // The fresh user has nothing on the server, so only that game shows: 1 game, 2 goals, no
        // assists, vote "0".
        assertEquals("1 2 0 0", String.join(" ", stats(home)));
    }

    @Test
    public void theServerAnswersAUserWithNothingSoTheClientReadsIt() throws Exception {
        HomeActivity home = switchTo("5421", "Anna Bianchi");
        WebServiceClientSecured ws = api(home.getCurrentUser(), home);
        // A user with nothing on the server gets a null next game, zero invitations, empty lists
        // and zero statistics, yet can still save an empty draft and get a positive id back.
        assertNull(ws.getNextGameOnLine());
        assertEquals(Integer.valueOf(0), ws.retriveInvitationsCount());
        assertTrue(ws.retriveInvitationsList().isEmpty());
        assertTrue(ws.retriveGameInvitedList().getGamesList().isEmpty());
        PlayerStatistics s = ws.getUserStatistics();
        assertEquals("0 0 0 0", s.getTotalGames() + " " + s.getNumGoal() + " " + s.getTotalGamesVote() + " " + s.getVote());
        assertTrue(ws.saveGameOnLine(game("5421", Game.TipoPartita.BOZZA, "Campo", 1)) > 0);
    }
}
