/*
 * Covers the new-friends flow of the online home: the count badge, opening the list from it,
 * linking a friend to a roster player, adding a friend as a new player and unlinking him. Friends
 * are given through the facebook.friends system property before the user is switched in, and
 * switchTo, roster, api and the other helpers come from OnlineBase. After each change the test
 * checks the badge count, the player table and the stored online game.
 */
package com.braretec.calcettomanager.online;

import android.view.View;
import android.widget.EditText;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.activities.HomeActivity;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;
import com.braretec.calcettomanager.fragments.NewFriendsFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The new friends badge and list, linking a friend to a player, adding him, unlinking. */
public class FriendsTest extends OnlineBase {

    private static View badge(HomeActivity home) {
        return home.findViewById(R.id.txtNewFriendsCount);
    }

    private static void openNewFriends(HomeActivity home) throws Exception {
        // The tap goes to the badge's parent, the container that opens the list.
        tap((View) badge(home).getParent());
        settle();
        assertTrue(current(home) instanceof NewFriendsFragment);
    }

    @Test
    public void aFriendLinkedToAPlayerOfTheRosterGetsHisInvitations() throws Exception {
        switchTo("5302", "Bruno Neri");
        // Comma-separated id;name pairs; both friends are new to Anna, so the badge reads 2.
        System.setProperty("facebook.friends", "5302;Bruno Neri,5304;Dario Gialli");
        HomeActivity home = switchTo("5301", "Anna Bianchi");
        User a = home.getCurrentUser();
        // Bruno enters the roster under key "$b", not his Facebook id, so he is not yet linked.
        roster("Bruno;$b");
        int id = api(a, home).saveGameOnLine(game("5301", Game.TipoPartita.BOZZA, "Campo", 1,
                player("Anna", "5301", "S"), player("Bruno", "$b", "?")));
        assertBadge("2", badge(home));

        openNewFriends(home);
        assertEquals(2, rows(home));
        assertEquals("Bruno Neri", text(row(home, 0).findViewById(R.id.txtItemPlayerName)));
        // Opening a friend shows his profile over a list of roster players; its single row is the
        // roster's one player.
        tap(row(home, 0));
        assertEquals("Bruno Neri", text(home.findViewById(R.id.txtProfileName)));
        assertEquals(1, rows(home));
        tap(row(home, 0));
        // Linking shows on the save button's label.
        assertEquals(context().getString(R.string.lbl_link), text(home.findViewById(R.id.btnSave)));
        tap(home.findViewById(R.id.btnSave));
        settle();

        assertTrue(current(home) instanceof LoggedInHomeFragment);
        // After linking, the roster player carries Facebook id 5302, and his place in the draft
        // game keeps "?" while taking that id.
        assertEquals("Bruno", db().getGiocatoreByFacebookId("5302").getNome());
        assertEquals("?", named(api(a, home).getGameDetails(id), "Bruno").getStatoSelezione());
        assertEquals("5302", named(api(a, home).getGameDetails(id), "Bruno").getFacebookId());
        // Only Dario is still counted.
        assertBadge("1", badge(home));

        home = switchTo("5302", "Bruno Neri");
        // Bruno, now linked, sees the one invitation.
        assertBadge("1", home.findViewById(R.id.txtInvitationCount));
    }

    @Test
    public void aFriendAddedAsANewPlayerLeavesTheBadgeAndCountsAgainOnceUnlinked() throws Exception {
        System.setProperty("facebook.friends", "5312;Bruno Neri");
        HomeActivity home = switchTo("5311", "Anna Bianchi");
        assertBadge("1", badge(home));

        openNewFriends(home);
        tap(row(home, 0));
        tap(home.findViewById(R.id.btnPlayersAdd));
        ((EditText) home.findViewById(R.id.txtEditPlayerName)).setText("Bruno");
        tap(home.findViewById(R.id.btnSave));
        settle();
        assertEquals("Bruno", db().getGiocatoreByFacebookId("5312").getNome());
        // Once Bruno is added, no friend is left to count.
        assertBadge("0", badge(home));

        tap(home.findViewById(R.id.btnHomeRosa));
        settle();
        int i = 0;
        while (!text(row(home, i).findViewById(R.id.txtItemPlayerName)).equals("Bruno")) i++;
        tap(row(home, i));
        tap(home.findViewById(R.id.imgUnlink));
        confirm();
        // After unlinking no player holds 5312, and Bruno counts as a new friend again.
        assertEquals(null, db().getGiocatoreByFacebookId("5312"));
        assertBadge("1", badge(home));
    }
}
