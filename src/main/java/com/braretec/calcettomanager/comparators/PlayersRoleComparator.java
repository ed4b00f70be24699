/*
 * Orders players by role weight alone: P, then D together with empty or unknown codes, then C,
 * then A. Players of equal weight compare as equal. Any exception is rethrown as a
 * RuntimeException tagged with the step counter i.
 */
package com.braretec.calcettomanager.comparators;

import com.braretec.calcettomanager.domain.Player;

import java.util.Comparator;
import java.util.HashMap;

public class PlayersRoleComparator implements Comparator<Player> {
    @Override
    public int compare(Player g1, Player g2) {
        int i = 0;
        try {
            // Weight 2 is the map's value for both D and the empty string, and it is also the
            // default used below, so an unrecognised code falls in with D.
            HashMap<String, Integer> map = new HashMap<String, Integer>();
            map.put("P", 1);
            map.put("D", 2);
            map.put("", 2);
            map.put("C", 3);
            map.put("A", 4);

            i = 1;
            String ruoloG1 = "";
            // A null role becomes the empty string, and a padded code is trimmed so that it still
            // matches a key.
            if (g1.getData().getRuolo() != null) {
                ruoloG1 = g1.getData().getRuolo().trim();
            }

            i = 2;
            String ruoloG2 = "";
            if (g2.getData().getRuolo() != null) {
                ruoloG2 = g2.getData().getRuolo().trim();
            }

            i=3;
            Integer pesoRuoloG1 = 2;
            if (map.get(ruoloG1) != null) {
                pesoRuoloG1 = map.get(ruoloG1);
            }

            i=4;
            Integer pesoRuoloG2 = 2;
            if (map.get(ruoloG2) != null) {
                pesoRuoloG2 = map.get(ruoloG2);
            }

            i=5;
            // Integer.compareTo gives -1, 0 or 1, so C (3) against D (2) gives 1 and the C player
            // sorts after the D player.
            return pesoRuoloG1.compareTo(pesoRuoloG2);
        }
        catch (Exception e1) {
            throw new RuntimeException("Errore duracnte il confronto dei giocatori per ruolo (" + i + ") - " + e1.getMessage());
        }
    }
}
