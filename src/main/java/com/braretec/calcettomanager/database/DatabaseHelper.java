/*
 * Keeps the app's local SQLite store of players, games, per-game lineups and pitches, and maps its
 * rows to the Player, Game and SoccerField domain objects. One shared instance either creates the
 * version-4 schema on a fresh install or migrates older versions column by column. Every later
 * read or write goes through getWritableDatabase or getReadableDatabase on that instance. Games
 * live in partite and their lineup rows in formazioni, keyed by id_partita and id_giocatore;
 * loading a full game joins the two and looks each player up again in giocatori. Public methods
 * print any failure and rethrow it as DatabaseException carrying the original message.
 */
package com.braretec.calcettomanager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braretec.calcettomanager.comparators.GamesComparator;
import com.braretec.calcettomanager.comparators.PlayersNameComparator;
import com.braretec.calcettomanager.database.interfaces.FormazioniTable;
import com.braretec.calcettomanager.database.interfaces.PartiteTable;
import com.braretec.calcettomanager.database.interfaces.PlayersTable;
import com.braretec.calcettomanager.database.interfaces.SoccerFieldsTable;
import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.SoccerField;
import com.braretec.calcettomanager.domain.User;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Cursor reads throughout use column positions, not names, so they rely on the column order built
 * by onCreate or appended by the upgrade steps; adding or reordering a column shifts every index
 * that follows it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "calcetto2_2.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade with the
     * stored version and this one otherwise; onUpgrade acts only on the exact pairs it lists.
     */
    private static final int SCHEMA_VERSION = 4;
    /**
     * Set lazily by getInstance and then reused for the life of the process.
     */
    private static DatabaseHelper _instance;

    /**
     * Shared by all methods for writing and parsing partite.data; the fixed-width, zero-padded
     * pattern makes text order equal time order, which the >= comparison and ORDER BY in
     * getNextGame depend on. Precision is one minute, so seconds are dropped on save.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Private so that instances come only from getInstance.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    /**
     * Synchronized so two threads calling it first at the same moment cannot build two helpers;
     * the Context from the first call is the one kept, and later arguments are ignored once the
     * instance exists.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (_instance == null) {
            _instance = new DatabaseHelper(context);
        }
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;

        // MessageFormat fills {0} with the table name and {1} to {13} with the column names in
        // order, so in a SELECT * each placeholder number minus one is the cursor position: {2}
        // nome is column 1 and {13} id_facebook is column 12. These strings hold no single quotes,
        // which MessageFormat would treat as escapes.
        sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} INTEGER NOT NULL, "
                + " {4} INTEGER NOT NULL, {5} INTEGER NOT NULL, {6} INTEGER NOT NULL,  {7} TEXT NOT NULL,  {8} TEXT NOT NULL,  "
                + " {9} INTEGER NOT NULL,  {10} INTEGER NOT NULL,  {11} INTEGER NOT NULL,  {12} TEXT NOT NULL,  {13} TEXT NOT NULL  "
                + " )";
        db.execSQL(MessageFormat.format(sql, "giocatori", "_id", "nome",
                "pt_difesa", "pt_tiro", "pt_corsa",
                "pt_dribling", "fg_attivo", "nr_telefono",
                "pt_attacco", "pt_visione", "pt_passaggio",
                "cd_ruolo", "id_facebook"));

        // partite gets _id at 0, data 1, cd_tipo 2, the two goal counts at 3 and 4, ds_campo 5,
        // public 6 and id_remoto 7, the positions read by getElencoPartite, getPartitaByID and
        // getNextGame.
        sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL, {3} INTEGER NOT NULL, {4} INTEGER NOT NULL,"
                + "{5} INTEGER NOT NULL, {6} TEXT NOT NULL, {7} TEXT NOT NULL, {8} INTEGER NOT NULL);";
        db.execSQL(MessageFormat.format(sql, "partite", "_id", "data",
                "cd_tipo", "nr_gol_team_a", "nr_gol_team_b",
                "ds_campo", "public", "id_remoto"));

        // formazioni holds one row per player per game; when joined after partite in
        // getPartitaByID its columns land at positions 8 to 16, for example id_giocatore at 10,
        // id_team at 11 and tx_note at 16.
        sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL,"
                + "{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,"
                + "{8} INTEGER NOT NULL,{9} TEXT NOT NULL);";
        db.execSQL(MessageFormat.format(sql, "formazioni", "_id", "id_partita",
                "id_giocatore", "id_team", "cd_stato",
                "nr_voto", "nr_goal", "nr_assist",
                "tx_note"));

        // The pitch table comes from the same helper the version-1 upgrade paths call, so both
        // routes build an identical campi table.
        creaNuovaTabellaCampi(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch matches one exact (old, new) pair and chains per-table steps; on 1 to 4 a
        // table's V1_V3 step runs before its V3_V4 step, so appended columns follow the relative
        // order onCreate gives them (ds_campo, public, then id_remoto). Pairs not listed, such as
        // 1 to 2, run no statement, and only paths starting at version 1 create campi.
        if (oldVersion == 1 && newVersion == 3) {
            upgradeTabellaGiocatoriV1_V3(db);
            upgradeTabellaPartiteV1_V3(db);
            upgradeTabellaFormazioniV1_V3(db);
            creaNuovaTabellaCampi(db);
        }
        if (oldVersion == 1 && newVersion == 4) {
            upgradeTabellaGiocatoriV1_V3(db);
            upgradeTabellaPartiteV1_V3(db);
            upgradeTabellaPartiteV3_V4(db);
            upgradeTabellaFormazioniV1_V3(db);
            upgradeTabellaFormazioniV3_V4(db);
            creaNuovaTabellaCampi(db);
        }
        if (oldVersion == 2 && newVersion == 3) {
            upgradeTabellaGiocatoriV2_V3(db);
            upgradeTabellaPartiteV2_V3(db);
            upgradeTabellaFormazioniV2_V3(db);
        }
        if (oldVersion == 2 && newVersion == 4) {
            upgradeTabellaGiocatoriV2_V3(db);
            upgradeTabellaPartiteV2_V3(db);
            upgradeTabellaPartiteV3_V4(db);
            upgradeTabellaFormazioniV2_V3(db);
            upgradeTabellaFormazioniV3_V4(db);
        }
        // Here formazioni is altered before partite, unlike the other branches; the two steps
        // touch different tables, so their order does not change either result.
        if (oldVersion == 3 && newVersion == 4) {
            upgradeTabellaFormazioniV3_V4(db);
            upgradeTabellaPartiteV3_V4(db);
        }
    }

    /**
     * The doubled quotes become single ones after MessageFormat, giving text such as ADD COLUMN
     * nr_voto INTEGER NOT NULL DEFAULT '0'. SQLite refuses to add a NOT NULL column without a
     * non-null default, so the default is required. Existing lineups get vote, goals and assists
     * of 0 and an empty note.
     */
    private void upgradeTabellaFormazioniV3_V4(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE {0} ADD COLUMN {1} INTEGER NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "formazioni", "nr_voto", 0));
        sql = "ALTER TABLE {0} ADD COLUMN {1} INTEGER NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "formazioni", "nr_goal", 0));
        sql = "ALTER TABLE {0} ADD COLUMN {1} INTEGER NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "formazioni", "nr_assist", 0));
        sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "formazioni", "tx_note", ""));
    }

    /**
     * Same statement as the V1_V3 step: every existing lineup row gets cd_stato 'S'.
     */
    private void upgradeTabellaFormazioniV2_V3(SQLiteDatabase db) {
        String sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "formazioni", "cd_stato", "S"));
    }

    private void upgradeTabellaFormazioniV1_V3(SQLiteDatabase db) {
        String sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "formazioni", "cd_stato", "S"));
    }

    /**
     * Existing games get an empty ds_campo and public 'L', the value getElencoPartite selects for
     * TipoPartita.LOCALE.
     */
    private void upgradeTabellaPartiteV1_V3(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "partite", "ds_campo", ""));
        sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "partite", "public", "L"));
    }

    private void upgradeTabellaPartiteV2_V3(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "partite", "public", "L"));
    }

    /**
     * The integer 0 is formatted by MessageFormat as "0", giving DEFAULT '0' as the id_remoto of
     * every existing game.
     */
    private void upgradeTabellaPartiteV3_V4(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE {0} ADD COLUMN {1} INTEGER NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "partite", "id_remoto", 0));

    }

    /**
     * Holds only a surrogate _id and the description; inserisciCampo keeps descriptions distinct,
     * ignoring case and surrounding spaces.
     */
    private void creaNuovaTabellaCampi(SQLiteDatabase db) {
        String sql;
        sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} TEXT NOT NULL);";
        db.execSQL(MessageFormat.format(sql, "campi", "_id", "ds_campo"));
    }

    /**
     * id_facebook is added without NOT NULL here, unlike the version-1 path. The UPDATE then gives
     * each player '$' followed by one timestamp plus its _id, summed as integers in SQL. With
     * timestamp T, player 3 gets "$" followed by T+3, so the values stay distinct because _id is
     * unique. The timestamp goes in as a String, so MessageFormat adds no grouping separators.
     */
    private void upgradeTabellaGiocatoriV2_V3(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "giocatori", "id_facebook", ""));
        sql = "UPDATE {0} SET {1} = ''$'' || ({2} + {3}) ";
        db.execSQL(MessageFormat.format(sql, "giocatori",
                "id_facebook",
                String.valueOf(GregorianCalendar.getInstance().getTimeInMillis()),
                "_id"));
    }

    /**
     * Old skill values are multiplied by ten, so a stored 7 becomes 70. The three new skills start
     * at 0 and cd_ruolo at 'N'.
     */
    private void upgradeTabellaGiocatoriV1_V3(SQLiteDatabase db) {
        String sql;
        sql = "ALTER TABLE {0} ADD COLUMN {1} INTEGER NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat
                .format(sql, "giocatori", "pt_attacco", 0));
        sql = "ALTER TABLE {0} ADD COLUMN {1} INTEGER NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "giocatori", "pt_visione", 0));
        sql = "ALTER TABLE {0} ADD COLUMN {1} INTEGER NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "giocatori", "pt_passaggio", 0));
        sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat.format(sql, "giocatori", "cd_ruolo",
                "N"));
        sql = "ALTER TABLE {0} ADD COLUMN {1} TEXT NOT NULL DEFAULT ''{2}''";
        db.execSQL(MessageFormat
                .format(sql, "giocatori", "id_facebook", ""));
        sql = "UPDATE {0} "
                + " SET {1} = {1}*10, "
                + " {2} = {2}*10, "
                + " {3} = {3}*10, "
                + " {4} = {4}*10 ";
        db.execSQL(MessageFormat.format(sql, "giocatori", "pt_difesa",
                "pt_tiro", "pt_corsa",
                "pt_dribling"));
        // Each player then gets a placeholder id_facebook of '$' plus a counter. The counter
        // starts at the current time in milliseconds and rises by one per row, so the ids are
        // distinct within this run.
        sql = "SELECT * FROM giocatori";
        Cursor c = db.rawQuery(sql, null);
        Long idIniziale = GregorianCalendar.getInstance().getTimeInMillis();
        // assegna a ogni giocatore un id provvisorio "$<timestamp>" progressivo
        while (c.moveToNext()) {
            sql = "UPDATE {0} "
                    + " SET {1} = ''{2}'' "
                    + " WHERE {3} = {4}";
            db.execSQL(MessageFormat.format(sql, "giocatori", "id_facebook", "$" + idIniziale.toString(), "_id", c.getLong(0)));
            idIniziale++;
        }
    }


    /**
     * Stores the game with both scores at 0 and writes the new row id back with setIdGame, even
     * when it is -1. Lineup rows are written only for a real id: each team's players become
     * formazioni rows tagged "A" or "B", with their selection state and match stats. The inserts
     * are separate calls without a transaction, so a failure midway keeps the rows already
     * written.
     */
    public void inserisciPartita(Game p) throws DatabaseException {
        try {
            ContentValues v = new ContentValues();
            v.put("data", sdf.format(p.getDate().getTime()));
            v.put("cd_tipo", p.getPlayersNumber());
            v.put("nr_gol_team_a", 0);
            v.put("nr_gol_team_b", 0);
            v.put("ds_campo", p.getSoccerField());
            v.put("public", p.getPublicGame());
            v.put("id_remoto",p.getIdRemoto());
            Long idPartita = getWritableDatabase().insert("partite", null, v);
            p.setIdGame(idPartita);
            // inserimento giocatori team a
            if (!idPartita.equals(-1L)) {
                for (Player gioc : p.getPlayersTeamA()) {
                    ContentValues vg = new ContentValues();
                    vg.put("id_partita", idPartita);
                    vg.put("id_giocatore", gioc.getId());
                    vg.put("id_team", "A");
                    vg.put("cd_stato", gioc.getStatoSelezione());
                    vg.put("nr_voto" ,gioc.getStats().getVote());
                    vg.put("nr_goal",gioc.getStats().getNumGoal());
                    vg.put("nr_assist",gioc.getStats().getNumAssist());
                    vg.put("tx_note" ,gioc.getStats().getNote());
                    getWritableDatabase().insert("formazioni", null, vg);
                }
                // inserimento giocatori team b
                for (Player gioc : p.getPlayersTeamB()) {
                    ContentValues vg = new ContentValues();
                    vg.put("id_partita", idPartita);
                    vg.put("id_giocatore", gioc.getId());
                    vg.put("id_team", "B");
                    vg.put("cd_stato", gioc.getStatoSelezione());
                    vg.put("nr_voto" ,gioc.getStats().getVote());
                    vg.put("nr_goal",gioc.getStats().getNumGoal());
                    vg.put("nr_assist",gioc.getStats().getNumAssist());
                    vg.put("tx_note" ,gioc.getStats().getNote());
                    getWritableDatabase().insert("formazioni", null, vg);
                }
            }
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Rewrites the game row, scores included, then replaces its lineup wholesale. All formazioni
     * rows of the game are deleted and both teams reinserted, so a player removed from the Game
     * object disappears from the table. id_remoto is not written here; aggiornaIdRemotoPartita
     * sets it.
     */
    public void aggiornaPartita(Game p) throws DatabaseException {
        try {
            String strFilter = "_id=" + p.getIdGame();
            ContentValues v = new ContentValues();
            v.put("data", sdf.format(p.getDate().getTime()));
            v.put("cd_tipo", p.getPlayersNumber());
            v.put("ds_campo", p.getSoccerField());
            v.put("public", p.getPublicGame());
            v.put("nr_gol_team_a", p.getNumGoalTeamA());
            v.put("nr_gol_team_b", p.getNumGoalTeamB());
            getWritableDatabase().update("partite", v, strFilter, null);
            getWritableDatabase().delete("formazioni",
                    "id_partita=" + p.getIdGame(), null);
            // inserimento giocatori team a
            for (Player gioc : p.getPlayersTeamA()) {
                ContentValues vg = new ContentValues();
                vg.put("id_partita", p.getIdGame());
                vg.put("id_giocatore", gioc.getId());
                vg.put("id_team", "A");
                vg.put("cd_stato", gioc.getStatoSelezione());
                vg.put("nr_voto" ,gioc.getStats().getVote());
                vg.put("nr_goal",gioc.getStats().getNumGoal());
                vg.put("nr_assist",gioc.getStats().getNumAssist());
                vg.put("tx_note" ,gioc.getStats().getNote());
                getWritableDatabase().insert("formazioni", null, vg);
            }
            // inserimento giocatori team b
            for (Player gioc : p.getPlayersTeamB()) {
                ContentValues vg = new ContentValues();
                vg.put("id_partita", p.getIdGame());
                vg.put("id_giocatore", gioc.getId());
                vg.put("id_team", "B");
                vg.put("cd_stato", gioc.getStatoSelezione());
                vg.put("nr_voto" ,gioc.getStats().getVote());
                vg.put("nr_goal",gioc.getStats().getNumGoal());
                vg.put("nr_assist",gioc.getStats().getNumAssist());
                vg.put("tx_note" ,gioc.getStats().getNote());
                getWritableDatabase().insert("formazioni", null, vg);
            }
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Changes only the two score columns, leaving the lineup and every other field as stored.
     */
    public void aggiornaRisultatoPartita(Game p) throws DatabaseException {
        try {
            String strFilter = "_id=" + p.getIdGame();
            ContentValues args = new ContentValues();
            args.put("nr_gol_team_a", p.getNumGoalTeamA());
            args.put("nr_gol_team_b", p.getNumGoalTeamB());
            getWritableDatabase().update("partite", args, strFilter, null);
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Writes only id_remoto, the one game column aggiornaPartita leaves alone.
     */
    public void aggiornaIdRemotoPartita(Game p) throws DatabaseException {
        try {
            String strFilter = "_id=" + p.getIdGame();
            ContentValues args = new ContentValues();
            args.put("id_remoto", p.getIdRemoto());
            getWritableDatabase().update("partite", args, strFilter, null);
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }


    /**
     * Writes only the public column, the flag that getElencoPartite and getNextGame filter on.
     */
    public void aggiornaPubblicazionePartita(Game p) throws DatabaseException {
        try {
            String strFilter = "_id=" + p.getIdGame();
            ContentValues args = new ContentValues();
            args.put("public", p.getPublicGame());
            getWritableDatabase().update("partite", args, strFilter, null);
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Deletes the game row and then all of its lineup rows; the players themselves stay in
     * giocatori.
     */
    public void eliminaPartita(Long id) throws DatabaseException {
        try {
            getWritableDatabase().delete("partite", "_id=" + id, null);
            getWritableDatabase().delete("formazioni", "id_partita=" + id, null);
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Returns games without their lineups. LOCALE selects rows whose public flag is 'L'; any other
     * type selects every other value. Each Game gets fixed team names, the scores, a date parsed
     * from the stored text and a type built from the same public column. The list is ordered by
     * GamesComparator, not by SQL.
     */
    public List<Game> getElencoPartite(User currentUser,Game.TipoPartita tipoRichiesto) throws DatabaseException {
        Cursor c = null;
        try {
            List<Game> elencoPartite = new ArrayList<Game>();
            String cond;
            if(tipoRichiesto==Game.TipoPartita.LOCALE){
                cond=" = 'L'";
            }else{
                cond=" != 'L'";
            }
            String sql = "SELECT * FROM " + PartiteTable.TABLE_NAME +
                    " WHERE " + PartiteTable.FG_PUBLIC + cond
                    ;
            c = getReadableDatabase().rawQuery(sql, null);
            while (c.moveToNext()) {
                Calendar cdate = new GregorianCalendar();
                // sdf.parse throws on text not in the yyyy-MM-dd HH:mm layout; that exception
                // reaches the catch and fails the whole list.
                cdate.setTime(sdf.parse(c.getString(1)));
                Game.TipoPartita tipo = Game.TipoPartita.getEnum(c.getString(6));
                Game part = new Game(currentUser.getFacebookId(),tipo);
                part.setDate(cdate);
                part.setIdGame(c.getLong(0));
                part.setNameTeamA("Team A");
                part.setNameTeamB("Team B");
                part.setNumGoalTeamA(c.getInt(3));
                part.setNumGoalTeamB(c.getInt(4));
                part.setPlayersNumber(c.getInt(2));
                part.setIdRemoto(c.getInt(7));
                part.setSoccerField(c.getString(5));

                elencoPartite.add(part);
            }
            GamesComparator cp = new GamesComparator();
            Collections.sort(elencoPartite, cp);
            return elencoPartite;
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * True when at least one lineup row references the game; getCount makes the query run over
     * every matching row.
     */
    public boolean checkPresenzaFormazioni(Long idPartita) throws DatabaseException {
        Cursor c = null;
        try {
            String sql = "SELECT * FROM formazioni a "
                    + " WHERE a.id_partita=" + idPartita;
            c = getReadableDatabase().rawQuery(sql, null);
            int count = c.getCount();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * The LEFT JOIN yields one row per lineup entry, or a single row with null lineup columns for
     * a game without any. The Game is built from the partite columns of the first row only.
     * Sorting by id_team puts team A rows before team B, so players join each list in that order.
     * An unknown id gives no rows and returns null.
     */
    public Game getPartitaByID(Long id,User currentUser) throws DatabaseException {
        Cursor c = null;
        try {
            String sql = "SELECT * FROM " + PartiteTable.TABLE_NAME
                    + " a "
                    + " LEFT JOIN " + FormazioniTable.TABLE_NAME
                    + " b ON a."
                    + PartiteTable._ID + "=b." + FormazioniTable.ID_PARTITA
                    + " WHERE a." + PartiteTable._ID + "=" + id
                    + " ORDER BY b." + FormazioniTable.ID_TEAM;

            c = getReadableDatabase().rawQuery(sql, null);
            Game part = null;

            while (c.moveToNext()) {
                if (part == null) {
                    Calendar cdate = new GregorianCalendar();
                    cdate.setTime(sdf.parse(c.getString(1)));
                    Game.TipoPartita tipo = Game.TipoPartita.getEnum(c.getString(6));
                    part = new Game(currentUser.getFacebookId(),tipo);
                    part.setDate(cdate);
                    part.setIdGame(c.getLong(0));
                    part.setNameTeamA("Team A");
                    part.setNameTeamB("Team B");
                    part.setNumGoalTeamA(c.getInt(3));
                    part.setNumGoalTeamB(c.getInt(4));
                    part.setPlayersNumber(c.getInt(2));
                    part.setPublicGame(c.getString(6));
                    part.setIdRemoto(c.getInt(7));
                    part.setSoccerField(c.getString(5));
                }

                // A game without lineup rows gives one row whose lineup columns are null.
                if (c.isNull(8)) continue;
                // Loads the player without the fg_attivo filter, so a player soft-deleted by
                // eliminaGiocatore still resolves. The lineup columns then overwrite that player's
                // selection state and stats for this game.
                Player gioc = getGiocatoreByID(c.getLong(10));
                gioc.setStatoSelezione(c.getString(12));
                gioc.getStats().setVote(c.getInt(13));
                gioc.getStats().setNumGoal(c.getInt(14));
                gioc.getStats().setNumAssist(c.getInt(15));
                gioc.getStats().setNote(c.getString(16));
                gioc.getStats().saveSerialData();
                String idTeam = c.getString(11);
                part.getSelectedPlayers().add(gioc);
                // Team "A" or "1" goes to team A; every other value, "B" included, goes to team B.
                // Each player is also added to getSelectedPlayers.
                if (idTeam.equals("A") || idTeam.equals("1")) {
                    part.getPlayersTeamA().add(gioc);
                } else {
                    part.getPlayersTeamB().add(gioc);
                }
            }
            return part;
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }


    /**
     * New players are always stored as active. An empty Facebook id is replaced by "$" plus the
     * current time in milliseconds, the same placeholder form the upgrade steps use; a non-empty
     * id is stored as given.
     */
    public void inserisciGiocatore(Player g) throws DatabaseException {
        try {
            ContentValues v = new ContentValues();
            v.put("nome", g.getNome());
            v.put("pt_difesa", g.getData().getDifesa());
            v.put("pt_tiro", g.getData().getTiro());
            v.put("pt_corsa", g.getData().getCorsa());
            v.put("pt_dribling", g.getData().getDribling());
            v.put("fg_attivo", "S");
            v.put("nr_telefono", g.getNumeroTelefono());
            v.put("pt_attacco", g.getData().getAttacco());
            v.put("pt_visione", g.getData().getVisione());
            v.put("pt_passaggio", g.getData().getPassaggio());
            v.put("cd_ruolo", g.getData().getRuolo());
            if (g.getFacebookId().equals("")) {
                v.put("id_facebook", "$"+GregorianCalendar.getInstance().getTimeInMillis());
            } else {
                v.put("id_facebook", g.getFacebookId());
            }
            getWritableDatabase().insert("giocatori", null, v);
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * Overwrites the editable fields and the Facebook id exactly as given, with no placeholder for
     * an empty id; fg_attivo is left unchanged.
     */
    public void aggiornaDatiGiocatore(Player g) throws DatabaseException {
        try {
            String strFilter = "_id=" + g.getId();
            ContentValues v = new ContentValues();
            v.put("nome", g.getNome());
            v.put("pt_difesa", g.getData().getDifesa());
            v.put("pt_tiro", g.getData().getTiro());
            v.put("pt_corsa", g.getData().getCorsa());
            v.put("pt_dribling", g.getData().getDribling());
            v.put("nr_telefono", g.getNumeroTelefono());
            v.put("pt_attacco", g.getData().getAttacco());
            v.put("pt_visione", g.getData().getVisione());
            v.put("pt_passaggio", g.getData().getPassaggio());
            v.put("cd_ruolo", g.getData().getRuolo());
            v.put("id_facebook", g.getFacebookId());
            getWritableDatabase().update("giocatori", v, strFilter, null);
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }

    /**
     * A player referenced by any lineup is only marked inactive with fg_attivo 'N', so
     * getPartitaByID can still load them through getGiocatoreByID. A player with no lineup rows is
     * deleted outright. Inactive players drop out of recuperaElencoGiocatori.
     */
    public void eliminaGiocatore(Long id) throws DatabaseException {
        Cursor c = null;
        try {
            c = getReadableDatabase().query("formazioni", FormazioniTable.COLUMNS, "id_giocatore=" + id, null, null, null, null);
            if (c.getCount() > 0) {
                String strFilter = "_id=" + id;
                ContentValues args = new ContentValues();
                args.put("fg_attivo", "N");
                getWritableDatabase().update("giocatori", args, strFilter, null);
            } else {
                getWritableDatabase().delete("giocatori", "_id=" + id, null);
            }
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Returns active players only, ordered by nome; the caller must close the cursor, as
     * recuperaElencoGiocatori does in its finally block.
     */
    private Cursor getGiocatori() {
        return getReadableDatabase().query("giocatori", PlayersTable.COLUMNS,
                "fg_attivo='S'", null, null, null,
                "nome");
    }

    /**
     * Matches on _id without checking fg_attivo. The loop keeps the last row, and since _id is
     * unique there is at most one; no match returns null. The Player is built from positions 0 to
     * 9, 11 and 12 of the PlayersTable.COLUMNS projection, skipping 10.
     */
    public Player getGiocatoreByID(Long id) throws DatabaseException {
        Cursor c = null;
        try {
            c = getReadableDatabase().query("giocatori", PlayersTable.COLUMNS,
                    "_id=" + id, null, null, null,
                    "nome");
            Player gioc = null;
            while (c.moveToNext()) {
                gioc = new Player(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3),
                        c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),
                        c.getString(9) ,c.getString(11) ,c.getString(12) );
            }
            return gioc;
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * The id is bound as a query argument. If several players share it, the loop keeps the last
     * one in nome order; no match returns null.
     */
    public Player getGiocatoreByFacebookId(String facebookId) throws DatabaseException {
        Cursor c = null;
        try {
            c = getReadableDatabase().query("giocatori", PlayersTable.COLUMNS,
                    "id_facebook=?", new String[]{String.valueOf(facebookId)}, null, null,
                    "nome");
            Player gioc = null;
            while (c.moveToNext()) {
                gioc = new Player(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3),
                        c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),
                        c.getString(9), c.getString(11), c.getString(12));
            }
            return gioc;
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * The filter excludes only empty ids, so "$" placeholders are returned along with real
     * Facebook ids, and inactive players are included too. Each value is read from position 12 of
     * PlayersTable.COLUMNS.
     */
    public List<String> getPlayersFBID() throws DatabaseException {
        Cursor c = null;
        try {
            c = getReadableDatabase().query("giocatori", PlayersTable.COLUMNS,
                    "id_facebook!=''", null, null, null,
                    "nome");
            List<String> lista = new ArrayList<String>();
            while (c.moveToNext()) {
                lista.add(c.getString(12));
            }
            return lista;
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Built from active players only, then re-sorted with PlayersNameComparator on top of the SQL
     * nome order. A failure throws instead of returning a partial list.
     */
    public List<Player> recuperaElencoGiocatori() throws DatabaseException {
        Cursor c = null;
        List<Player> items = new ArrayList<Player>();
        try {
            c = getGiocatori();
            while (c.moveToNext()) {
                Player gioc = new Player(c.getLong(0), c.getString(1), c.getInt(2), c.getInt(3),
                        c.getInt(4), c.getInt(5), c.getInt(6), c.getInt(7), c.getInt(8),c.getString(9),
                        c.getString(11) ,c.getString(12));
                items.add(gioc);
            }
            PlayersNameComparator cp = new PlayersNameComparator();
            Collections.sort(items, cp);
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return items;
    }

    /**
     * Only the description at column 1 goes into each SoccerField; the row _id is not carried
     * over.
     */
    public List<SoccerField> getElencoCampi() throws DatabaseException {
        Cursor c = null;
        try {
            List<SoccerField> elencoCampi = new ArrayList<SoccerField>();
            String sql = "SELECT * FROM " + SoccerFieldsTable.TABLE_NAME
                    + " ORDER BY "
                    + SoccerFieldsTable.DS_CAMPO
                    + " ASC ";
            c = getReadableDatabase().rawQuery(sql, null);
            while (c.moveToNext()) {
                SoccerField campo = new SoccerField(c.getString(1));
                elencoCampi.add(campo);
            }
            return elencoCampi;
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Loads every pitch and compares descriptions trimmed and case-insensitively, so " Campo 1 "
     * and "campo 1" count as the same. A duplicate is skipped without error. The stored text keeps
     * the caller's original spacing, and an empty table always leads to an insert.
     */
    public void inserisciCampo(SoccerField c) throws DatabaseException {
        try {
            List<SoccerField> elencoCampi = getElencoCampi();
            boolean flagCampo = true;
            for (SoccerField campo : elencoCampi) {
                if (campo.getDescrizione().trim().equalsIgnoreCase(c.getDescrizione().trim())) {
                    flagCampo = false;
                    break;
                }
            }
            if (flagCampo) {
                ContentValues v = new ContentValues();
                v.put("ds_campo", c.getDescrizione());
                getWritableDatabase().insert("campi", null, v);
            }
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        }
    }


    /**
     * Finds the earliest game from now on that has at least one lineup row. A logged-in user sees
     * only games with public 'S' in which their own Facebook id appears among the players.
     * Otherwise only games flagged 'L' are considered, whoever plays. Returns null when nothing
     * matches.
     */
    public Game getNextGame(User currentUser) throws DatabaseException {
        Cursor c = null;
        Game game = null;
        try {
            String sql = "SELECT a.*, substr(a.data,0,11)"
                    + " FROM partite a "
                    + " INNER JOIN formazioni b "
                    + " ON a._id = b.id_partita"
                    + " INNER JOIN giocatori c "
                    + " ON c._id = b.id_giocatore";
            String[] args = null;
            if(currentUser.isLoggato()){
                // args stays null in the other branch because that SQL has no placeholder to bind.
                sql+= " WHERE c.id_facebook=? AND public = 'S'";
                args = new String[]{String.valueOf(currentUser.getFacebookId())};
            }else{
                sql+= " WHERE public = 'L'";
            }
            // Compares the stored text with the current time in the same pattern, which works as a
            // time comparison because the format is fixed-width; a game starting this very minute
            // still counts.
            sql += " AND a.data >= '"+sdf.format(new Date())+"'";
            sql += " ORDER BY a.data ASC";
            c = getReadableDatabase().rawQuery(sql, args);
            // The joins repeat a game once per matching lineup row, but only the first row, the
            // earliest date, is read. The extra substr column comes after the partite columns, so
            // positions 0 to 7 are unchanged.
            if (c.moveToNext()) {
                Calendar cdate = new GregorianCalendar();
                cdate.setTime(sdf.parse(c.getString(1)));
                Game.TipoPartita tipo = Game.TipoPartita.getEnum(c.getString(6));
                game = new Game(currentUser.getFacebookId(),tipo);
                game.setDate(cdate);
                game.setIdGame(c.getLong(0));
                game.setNameTeamA("Team A");
                game.setNameTeamB("Team B");
                game.setNumGoalTeamA(c.getInt(3));
                game.setNumGoalTeamB(c.getInt(4));
                game.setPlayersNumber(c.getInt(2));
                game.setIdRemoto(c.getInt(7));
                game.setSoccerField(c.getString(5));
            }
            return game;
        } catch (Exception e) {
            System.out.println("**** " + e.getMessage());
            throw new DatabaseException(e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }
}
