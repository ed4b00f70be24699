/*
 * Names the giocatori table and its columns: a name, seven skill-point columns, a role code, an
 * active flag, a phone number and a Facebook id.
 */
package com.braretec.calcettomanager.database.interfaces;

import android.provider.BaseColumns;

public interface PlayersTable extends BaseColumns {
	String TABLE_NAME = "giocatori";
	
	String NOME = "nome";

	String PT_DIFESA = "pt_difesa";
	String PT_TIRO = "pt_tiro";
	String PT_CORSA = "pt_corsa";
	String PT_DRIBLING = "pt_dribling";
	String PT_ATTACCO = "pt_attacco";
	String PT_VISIONE = "pt_visione";
	String PT_PASSAGGIO = "pt_passaggio";
    String CD_RUOLO = "cd_ruolo";
    String FG_ATTIVO = "fg_attivo";
    String NR_TELEFONO = "nr_telefono";
	String ID_FACEBOOK = "id_facebook";

	
	/**
	 * COLUMNS puts _ID first and keeps the declaration order, giving thirteen columns for a query
	 * projection.
	 */
	String[] COLUMNS = new String[] { _ID, NOME, 
			                          PT_DIFESA, PT_TIRO, PT_CORSA,
			                          PT_DRIBLING, PT_ATTACCO, PT_VISIONE,
			                          PT_PASSAGGIO, CD_RUOLO, FG_ATTIVO, 
                                      NR_TELEFONO, ID_FACEBOOK
	};
}
