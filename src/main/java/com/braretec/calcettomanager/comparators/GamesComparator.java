/*
 * Orders games by date with the newest first, by comparing the second game's date against the
 * first's.
 */
package com.braretec.calcettomanager.comparators;

import com.braretec.calcettomanager.domain.Game;

import java.util.Comparator;

public class GamesComparator implements Comparator<Game> {
    @Override
    public int compare(Game g1, Game g2) {
        return g2.getDate().compareTo(g1.getDate());
    }
}
