package com.braretec.calcettomanager.domain;

/**
 * A scorer of a game: the player's name and the number of goals.
 */
public class ScorerPlayer {
	private String name;
	private int num;

	public ScorerPlayer(String name, int num) {
		this.name = name;
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}
}
