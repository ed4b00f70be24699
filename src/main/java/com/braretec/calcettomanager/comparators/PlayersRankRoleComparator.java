/*
 * Orders players by role in the order P, then D (which also takes empty and unknown codes), then
 * C, then A, and within the same role weight by value from highest to lowest. Each step first
 * records its number in i. Any exception is rethrown as a RuntimeException whose message carries
 * that number, which shows how far the comparison got.
 */
package com.braretec.calcettomanager.comparators;

import com.braretec.calcettomanager.domain.Player;

import java.util.Comparator;
import java.util.HashMap;

public class PlayersRankRoleComparator implements Comparator<Player> {
    @Override
    public int compare(Player g1, Player g2) {
        int i = 0;
        int compareTo = 0;
        try {
            // The weights are rebuilt on each call. The empty string and any code missing from the
            // map both end up with weight 2, so players without a role sort together with D.
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("P", 1);
            map.put("D", 2);
            map.put("", 2);
            map.put("C", 3);
            map.put("A", 4);

            i = 1;
            String ruoloG1 = "";
            // The role is trimmed so that a padded code such as " A " still finds its weight, and
            // a null role counts as empty.
            if (g1.getData().getRuolo() != null) {
                ruoloG1 = g1.getData().getRuolo().trim();
            }

            i = 2;
            String ruoloG2 = "";
            if (g2.getData().getRuolo() != null) {
                ruoloG2 = g2.getData().getRuolo().trim();
            }

            i = 3;
            Integer pesoRuoloG1 = 2;
            if (map.get(ruoloG1) != null) {
                pesoRuoloG1 = map.get(ruoloG1);
            }

            i = 4;
            Integer pesoRuoloG2 = 2;
            if (map.get(ruoloG2) != null) {
                pesoRuoloG2 = map.get(ruoloG2);
            }

            i = 5;
            // Example: two D players valued 5 and 7 give the 7 first, while a P (weight 1) against
            // an A (weight 4) gives -1, so the P comes first whatever the values.
            if (pesoRuoloG1.compareTo(pesoRuoloG2) == 0) {
                i = 51;
                compareTo = g2.getValore().compareTo(g1.getValore());
            } else {
                i = 52;
                compareTo = pesoRuoloG1.compareTo(pesoRuoloG2);
            }
        }
        catch (Exception e1) {
            // For example, (1) means reading g1's role failed and (51) means comparing the two
            // values failed.
            throw new RuntimeException("Errore duracnte il confronto dei giocatori per ruolo e valore (" + i + ") - " + e1.getMessage());
        }

        return compareTo;
    }
}
