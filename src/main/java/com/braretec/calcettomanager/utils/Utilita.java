package com.braretec.calcettomanager.utils;

import android.content.Context;

import com.braretec.calcettomanager.R;

/**
 * Role codes (P, D, C, A, or blank for none) and the WSSE password.
 */
public class Utilita {
    /**
     * Role codes in the order of the ruolo_array spinner; position 0 is no role.
     */
    private static final String[] RUOLI = {" ", "P", "D", "C", "A"};

    public static String traduciRuolo(String cdRuolo, Context context) {
        if ("P".equals(cdRuolo)) return context.getString(R.string.lbl_ruolo_p);
        if ("D".equals(cdRuolo)) return context.getString(R.string.lbl_ruolo_d);
        if ("C".equals(cdRuolo)) return context.getString(R.string.lbl_ruolo_c);
        if ("A".equals(cdRuolo)) return context.getString(R.string.lbl_ruolo_a);
        return "";
    }

    public static int convertiRuoloInPosizione(String cdRuolo) {
        for (int i = 1; i < RUOLI.length; i++) {
            if (RUOLI[i].equals(cdRuolo)) return i;
        }
        return 0;
    }

    public static String convertiPosizioneInRuolo(long posizione) {
        return posizione > 0 && posizione < RUOLI.length ? RUOLI[(int) posizione] : RUOLI[0];
    }

    /**
     * The same salt and Facebook id always give the same password, so the server can derive it
     * too.
     */
    public static String hashPassword(String salt, String facebookId) throws Exception {
        return EncoderSha512.encode(salt + facebookId, true);
    }
}
