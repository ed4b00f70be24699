package com.braretec.calcettomanager.domain;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Per-player stats with a snapshot of vote, goals, assists and note for change detection.
 */
public class PlayerStatistics implements Serializable {
	private Integer totalGames = 0;

	/**
	 * Rappresenta il voto, moltiplicato per 10
	 */
	private Integer vote = 0;

	/**
	 * Numero di gol segnati nella gara
	 */
	private Integer numGoal = 0;

	/**
	 * Numero di assist segnati nella gara
	 */
	private Integer numAssist = 0;

	private String note = "";

	/**
	 * Indica tramite Facebook UserId Chi ha espresso il voto
	 */
	private String voteUserId = "";

	/**
	 * Serve per sommare quante volte un singolo user ha espresso il voto.
	 */
	private Integer totalGamesVote = 0;

	private String serialDataOrig;
	
	public PlayerStatistics()
	{
		// default constructor
	}
	
	/**
	 * totalGames, voteUserId and totalGamesVote are left out, so changing them does not count as a
	 * change.
	 */
	private String generateSerialData()
	{
		String ret = vote + "#" +
				numGoal + "#" +
				numAssist + "#" +
				note + "#";
		return ret;
	}
	
	public void saveSerialData()
	{
		serialDataOrig = generateSerialData(); 
	}
	
	/**
	 * Call saveSerialData first, otherwise serialDataOrig is null and this throws.
	 */
	public boolean isCambiato()
	{
		return !serialDataOrig.equals(generateSerialData());
	}

	public Integer getTotalGames() {
		return totalGames;
	}

	public void setTotalGames(Integer totalGames) {
		this.totalGames = totalGames;
	}

	public Integer getVote() {
		return vote;
	}

	public void setVote(Integer vote) {
		this.vote = vote;
	}
	
	public String getVoteString()
	{
		// Divides the stored vote by ten, so 65 gives "6.5" and 70 gives "7".
		Float media = vote / 10F;
		
		return new DecimalFormat("#.#").format(media);
	}

	public Integer getNumGoal() {
		return numGoal;
	}

	public void setNumGoal(Integer numGoal) {
		this.numGoal = numGoal;
	}

	public Integer getNumAssist()
	{
		return numAssist;
	}

	public void setNumAssist(Integer numAssist) {
		this.numAssist = numAssist;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getVoteUserId() {
		return voteUserId;
	}

	public void setVoteUserId(String voteUser) {
		this.voteUserId = voteUser;
	}

	public Integer getTotalGamesVote() {
		return totalGamesVote;
	}

	public void setTotalGamesVote(Integer totalGamesVote) {
		this.totalGamesVote = totalGamesVote;
	}

}
