/*
 * Names the campi table, which holds only an id and a field description, with COLUMNS as its
 * projection.
 */
package com.braretec.calcettomanager.database.interfaces;

import android.provider.BaseColumns;

public interface SoccerFieldsTable extends BaseColumns {
    public static final String TABLE_NAME = "campi";

    public static final String DS_CAMPO = "ds_campo";

    public static final String[] COLUMNS = new String[]{_ID, DS_CAMPO,};
}
