/*
 * Orders players alphabetically by name without regard to case, by lowercasing both names with the
 * default locale before comparing them.
 */
package com.braretec.calcettomanager.comparators;

import com.braretec.calcettomanager.domain.Player;

import java.util.Comparator;

public class PlayersNameComparator implements Comparator<Player> {
    @Override
    public int compare(Player g1, Player g2) {
        return g1.getNome().toLowerCase().compareTo(g2.getNome().toLowerCase());
    }
}
