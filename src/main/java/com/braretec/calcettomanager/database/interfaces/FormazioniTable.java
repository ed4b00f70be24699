/*
 * Names the formazioni table and its columns, which link a game, a team and a player with a status
 * code, a vote, goals, assists and notes.
 */
package com.braretec.calcettomanager.database.interfaces;

import android.provider.BaseColumns;

public interface FormazioniTable extends BaseColumns {
	String TABLE_NAME = "formazioni";
	
	String ID_PARTITA = "id_partita";
	String ID_TEAM = "id_team";
	String ID_GIOCATORE = "id_giocatore";
	String CD_STATO = "cd_stato";
	String NR_VOTO = "nr_voto";
	String NR_GOAL = "nr_goal";
	String NR_ASSIST = "nr_assist";
	String TX_NOTE = "tx_note";
	
	/**
	 * COLUMNS lists ID_GIOCATORE before ID_TEAM, so code that reads a cursor by position must
	 * follow this order rather than the order of the declarations.
	 */
	String[] COLUMNS = new String[] { _ID, ID_PARTITA, ID_GIOCATORE,
			                          ID_TEAM, CD_STATO, NR_VOTO,
			                          NR_GOAL, NR_ASSIST, TX_NOTE };
}
