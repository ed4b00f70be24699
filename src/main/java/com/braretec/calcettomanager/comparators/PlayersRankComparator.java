/*
 * Orders players by value from highest to lowest, by comparing the second player's value against
 * the first's.
 */
package com.braretec.calcettomanager.comparators;

import com.braretec.calcettomanager.domain.Player;

import java.util.Comparator;

public class PlayersRankComparator implements Comparator<Player> {
    @Override
    public int compare(Player g1, Player g2) {
        return g2.getValore().compareTo(g1.getValore());
    }
}
