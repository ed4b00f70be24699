/*
 * Checks the conversion between domain objects and the web service's JSON in both directions, as
 * plain JUnit. A draft owned by an app user with full stats and holding one local player is
 * written, and its keys are compared. The same JSON, altered, is read back into a game that counts
 * as online and not owned. Invitations and player statistics are read from hand-built objects.
 */
package com.braretec.calcettomanager.online;

import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Invitation;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.PlayerStatistics;
import com.braretec.calcettomanager.networking.JsonConverters;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The JSON of the web service, both ways (plain JUnit: no Android needed). */
public class JsonConvertersTest {

    /**
     * Builds a draft with remote id 7 and a date with 45 seconds; the owner's player, with full
     * stats, goes in team A and a local player marked "?" in team B, and both are also selected.
     */
    private static Game draft() {
        Game g = new Game("9001", Game.TipoPartita.BOZZA);
        g.setIdRemoto(7);
        g.setSoccerField("Campo");
        g.setDate(new GregorianCalendar(2030, Calendar.MAY, 6, 20, 30, 45));
        Player me = new Player("Anna", "9001");
        me.setStatoSelezione("S");
        me.getStats().setVote(65);
        me.getStats().setNumGoal(2);
        me.getStats().setNumAssist(1);
        me.getStats().setNote("bene");
        me.getStats().setVoteUserId("9002");
        Player local = new Player("Nicol\u00f2", "$5");
        local.setStatoSelezione("?");
        g.getPlayersTeamA().add(me);
        g.getPlayersTeamB().add(local);
        g.getSelectedPlayers().add(me);
        g.getSelectedPlayers().add(local);
        return g;
    }

    @Test
    public void aGameIsWrittenAsTheServerStoresIt() throws Exception {
        Game g = draft();
        JSONObject json = JsonConverters.convertGameToJson(g);

        // A draft is written as public "N", and both goal counts start at 0.
        assertEquals("9001 7 N 5 Campo 0 0", json.getString("owner_fb_id") + " " + json.getInt("id") + " "
                + json.getString("public") + " " + json.getInt("players_number") + " " + json.getString("soccer_field")
                + " " + json.getInt("num_goal_team_a") + " " + json.getInt("num_goal_team_b"));
        // seconds dropped (on the game too), the device's offset written
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(g.getDate().getTime()), json.getString("dt_game"));
        // The 45 seconds of the draft's date become 00, both in the JSON and on the game's own
        // calendar.
        assertTrue(json.getString("dt_game").startsWith("2030-05-06T20:30:00"));
        assertEquals(0, g.getDate().get(Calendar.SECOND));

        JSONArray players = json.getJSONArray("players");
        JSONObject me = players.getJSONObject(0);
        // The owner's player is team 0 and carries every stat, plus its accept flag and the
        // voter's id.
        assertEquals("9001 0 65 2 1 bene S 9002", me.getString("player_fb_id") + " " + me.getInt("id_team") + " "
                + me.getInt("num_voto") + " " + me.getInt("num_gol") + " " + me.getInt("num_assist") + " "
                + me.getString("tx_note") + " " + me.getString("fg_accept") + " " + me.getString("tx_vote_user"));
        JSONObject local = players.getJSONObject(1);
        // not an app user: the owner's id in front; the name's UTF-8 bytes read as ISO-8859-1
        assertEquals("9001##$5", local.getString("player_fb_id"));
        // The local player in team B is written as team 1.
        assertEquals(1, local.getInt("id_team"));
        assertEquals("Nicol\u00c3\u00b2", local.getString("player_name"));
        assertEquals("?", local.getString("fg_accept"));
    }

    @Test
    public void aGameIsReadBackAsAnOnlineGameNotHeldLocally() throws Exception {
        JSONObject json = JsonConverters.convertGameToJson(draft());
        // Makes the written game public, sets team A's goals and gives the date a +0900 offset
        // before reading.
        json.put("public", "S").put("num_goal_team_a", 3).put("dt_game", "2030-05-06T20:30:00+0900");
        json.getJSONArray("players").getJSONObject(1).put("player_name", "Nicol\u00f2");

        // Reading yields a game owned by 9001 that is not the reader's own and is marked online,
        // with its remote id and goals taken from the JSON.
        Game g = JsonConverters.convertJsonToGame(json);
        assertEquals("9001", g.getFacebookUserId());
        assertEquals(Game.TipoPartita.PUBBLICA, g.getTipoPartita());
        assertFalse(g.isOwner());
        assertTrue(g.isOnLine());
        assertEquals(Integer.valueOf(7), g.getIdRemoto());
        assertEquals(Integer.valueOf(3), g.getNumGoalTeamA());
        // the offset is not read: the wall-clock time stays
        assertEquals("06/05/2030-20:30:00", g.toStringData());
        // Both players come back as selected, one per team.
        assertEquals(2, g.getSelectedPlayers().size());

        Player me = g.getPlayersTeamA().get(0);
        assertEquals("9001 Anna S", me.getFacebookId() + " " + me.getNome() + " " + me.getStatoSelezione());
        assertEquals("65 2 1 bene 9002", me.getStats().getVote() + " " + me.getStats().getNumGoal() + " "
                + me.getStats().getNumAssist() + " " + me.getStats().getNote() + " " + me.getStats().getVoteUserId());
        Player local = g.getPlayersTeamB().get(0);
        // The local id read back is just "$5", without the owner prefix it was written with, and
        // the player is not an app user.
        assertEquals("$5", local.getFacebookId());
        assertFalse(local.isCMUser());
        // read as it came: nothing counts as edited yet
        assertFalse(g.isCambiato());
        assertFalse(me.getStats().isCambiato());
    }

    @Test
    public void anInvitationAndTheStatisticsAreRead() throws Exception {
        Invitation inv = JsonConverters.convertJsonToInvitation(new JSONObject().put("id_game", 4).put("players_number", 5)
                .put("soccer_field", "Campo").put("owner_name", "Anna_Bianchi").put("owner_fb_id", "9001")
                .put("fg_public", "N").put("dt_game", "2030-05-06T20:30:00+0100"));
        // The underscore in the owner's name is shown as a space.
        assertEquals("4 5 Campo Anna Bianchi 9001 N", inv.getIdGame() + " " + inv.getPlayersNumber() + " "
                + inv.getSoccerField() + " " + inv.getOwnerNameForm() + " " + inv.getFacebookUserId() + " " + inv.getPublicGame());
        // The hour stays 20 even though the offset is +0100.
        assertEquals(20, inv.getDate().get(Calendar.HOUR_OF_DAY));

        PlayerStatistics s = JsonConverters.convertJsonToPlayerStatistics(new JSONObject().put("num_games", 3)
                .put("num_gol", 4).put("num_assist", 1).put("num_games_vote", 2).put("num_voto", 70));
        // A stored vote of 70 is shown as "7", the vote divided by ten.
        assertEquals("3 4 1 2 70 7", s.getTotalGames() + " " + s.getNumGoal() + " " + s.getNumAssist() + " "
                + s.getTotalGamesVote() + " " + s.getVote() + " " + s.getVoteString());
    }
}
