/*
 * Names the partite table and its columns: the date, a type code, both teams' goals, the field
 * description, a public flag and a remote id. COLUMNS follows the declaration order after _ID.
 */
package com.braretec.calcettomanager.database.interfaces;

import android.provider.BaseColumns;

public interface PartiteTable extends BaseColumns {
	String TABLE_NAME = "partite";
	
	String DATA = "data";
	String TIPO = "cd_tipo";
	String NR_GOL_TEAM_A = "nr_gol_team_a";
	String NR_GOL_TEAM_B = "nr_gol_team_b";
	String DS_CAMPO = "ds_campo";
	String FG_PUBLIC = "public";
    String ID_REMOTO = "id_remoto";

	
	String[] COLUMNS = new String[] { _ID, DATA, TIPO, NR_GOL_TEAM_A, NR_GOL_TEAM_B, DS_CAMPO, FG_PUBLIC, ID_REMOTO };
}
