/*
 * Stores players, games and fields through DatabaseHelper and reads them back to check its
 * queries: which game getNextGame picks, how getElencoPartite orders games, how fields are
 * deduplicated and sorted, and how an update and a delete change a stored game. Each test inserts
 * its players first, since game() looks them up by Facebook id.
 */
package com.braretec.calcettomanager.rules;

import com.braretec.calcettomanager.AppTestBase;
import com.braretec.calcettomanager.database.DatabaseHelper;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.SoccerField;
import com.braretec.calcettomanager.domain.User;

import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** DatabaseHelper's queries that the local jobs rest on. */
public class DatabaseRulesTest extends AppTestBase {

    private DatabaseHelper db;

    @Before
    public void database() {
        db = DatabaseHelper.getInstance(context());
    }

    /** A game of the given type, days from now, with the player of that Facebook id in team A. */
    private Game game(Game.TipoPartita type, int days, String field, String facebookId) throws Exception {
        Game g = new Game("owner", type);
        Calendar when = Calendar.getInstance();
        // Negative days give a past date, as for "ieri".
        when.add(Calendar.DATE, days);
        g.setDate(when);
        g.setSoccerField(field);
        Player p = db.getGiocatoreByFacebookId(facebookId);
        p.setStatoSelezione("S");
        g.getPlayersTeamA().add(p);
        // Later lookups use g.getIdGame(), so the insert must give g its id.
        db.inserisciPartita(g);
        return g;
    }

    @Test
    public void theNextGameIsTheEarliestComingLocalOneOrForAUserHisEarliestPublishedOne() throws Exception {
        db.inserisciGiocatore(new Player("Anna", "f1"));
        db.inserisciGiocatore(new Player("Bruno", "$2"));
        User local = new User();
        User anna = new User();
        anna.setFacebookId("f1");
        anna.setSalt("salt");
        // With no games stored yet the answer is null.
        assertNull(db.getNextGame(local));

        game(Game.TipoPartita.LOCALE, -1, "ieri", "$2");
        game(Game.TipoPartita.LOCALE, 9, "nove", "$2");
        game(Game.TipoPartita.LOCALE, 3, "tre", "$2");
        game(Game.TipoPartita.PUBBLICA, 1, "uno", "$2");
        game(Game.TipoPartita.PUBBLICA, 5, "cinque", "f1");
        game(Game.TipoPartita.BOZZA, 2, "bozza", "f1");
        // "ieri" is past, so of days 3 and 9 the 3-day "tre" wins.
        assertEquals("tre", db.getNextGame(local).getSoccerField());
        // Anna's pick skips "uno" (day 1, only Bruno) and the "bozza" draft (day 2), leaving
        // "cinque" at day 5.
        assertEquals("cinque", db.getNextGame(anna).getSoccerField());
        assertEquals(Game.TipoPartita.PUBBLICA, db.getNextGame(anna).getTipoPartita());

        List<Game> localGames = db.getElencoPartite(local, Game.TipoPartita.LOCALE);
        List<Game> others = db.getElencoPartite(anna, Game.TipoPartita.PUBBLICA);
        // Listings run latest first and keep past games: days 9, 3, -1.
        assertEquals("nove tre ieri", fields(localGames));
        // The PUBBLICA listing holds all three non-local games, the draft and Bruno's included, at
        // days 5, 2, 1.
        assertEquals("cinque bozza uno", fields(others));
    }

    /**
     * Joins names with spaces; trim drops the trailing one, and no games give an empty string.
     */
    private static String fields(List<Game> games) {
        StringBuilder sb = new StringBuilder();
        for (Game g : games) sb.append(g.getSoccerField()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void aFieldIsStoredOnceWhateverItsCaseAndSpacesAndTheFieldsComeSortedByName() throws Exception {
        db.inserisciCampo(new SoccerField("Campo Nord"));
        // Case and surrounding spaces are ignored, so this spelling is not stored again and "Campo
        // Nord" stays.
        db.inserisciCampo(new SoccerField(" campo NORD "));
        db.inserisciCampo(new SoccerField("Arena"));
        List<SoccerField> fields = db.getElencoCampi();
        assertEquals(2, fields.size());
        assertEquals("Arena", fields.get(0).getDescrizione());
        assertEquals("Campo Nord", fields.get(1).getDescrizione());
    }

    @Test
    public void updatingAGameReplacesItsLineupAndResultAndDeletingRemovesIt() throws Exception {
        db.inserisciGiocatore(new Player("Anna", "$1"));
        db.inserisciGiocatore(new Player("Bruno", "$2"));
        Game g = game(Game.TipoPartita.LOCALE, 4, "", "$1");
        Player bruno = db.getGiocatoreByFacebookId("$2");
        bruno.setStatoSelezione("?");
        bruno.getStats().setNumGoal(2);
        bruno.getStats().setNote("bravo");
        g.getPlayersTeamA().clear();
        g.getPlayersTeamB().add(bruno);
        g.setNumGoalTeamA(1);
        g.setNumGoalTeamB(3);
        // The update must empty team A and store Bruno in team B with his status, goals and note,
        // plus the 1-3 result.
        db.aggiornaPartita(g);

        Game stored = db.getPartitaByID(g.getIdGame(), new User());
        assertEquals(0, stored.getPlayersTeamA().size());
        Player b = stored.getPlayersTeamB().get(0);
        assertEquals("Bruno ? 2 bravo", b.getNome() + " " + b.getStatoSelezione() + " " + b.getStats().getNumGoal() + " " + b.getStats().getNote());
        assertEquals("1-3", stored.getNumGoalTeamA() + "-" + stored.getNumGoalTeamB());
        // Team B's scorers follow the stored goals: Bruno scored 2.
        assertEquals("Bruno", stored.getScorerTeamB().get(0).getName());

        db.eliminaPartita(g.getIdGame());
        // Gone both by id and from the local listing.
        assertNull(db.getPartitaByID(g.getIdGame(), new User()));
        assertEquals(0, db.getElencoPartite(new User(), Game.TipoPartita.LOCALE).size());
    }
}
