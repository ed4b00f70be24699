/*
 * Carries one game invitation: the game id, date, player count, field, owner name, the invited
 * user's facebookUserId and a game type code, all set through plain setters. getOwnerNameForm
 * turns underscores in the owner name into spaces for display, e.g. "red_devils" becomes "red
 * devils". It throws if gameOwner was never set.
 */
package com.braretec.calcettomanager.domain;

import java.util.Calendar;

public class Invitation
{
	private Integer idGame;
	private Calendar date;
	private Integer playersNumber;
	private String soccerField;
	private String gameOwner;
	private String facebookUserId;
	private String publicGame;

	public Integer getIdGame()
	{
		return idGame;
	}

	public void setIdGame(Integer idGame)
	{
		this.idGame = idGame;
	}

	public Calendar getDate()
	{
		return date;
	}

	public void setDate(Calendar date)
	{
		this.date = date;
	}

	public Integer getPlayersNumber()
	{
		return playersNumber;
	}

	public void setPlayersNumber(Integer playersNumber)
	{
		this.playersNumber = playersNumber;
	}

	public String getSoccerField()
	{
		return soccerField;
	}

	public void setSoccerField(String soccerField)
	{
		this.soccerField = soccerField;
	}

	public String getGameOwner()
	{
		return gameOwner;
	}

	public void setGameOwner(String gameOwner)
	{
		this.gameOwner = gameOwner;
	}

	public String getFacebookUserId()
	{
		return facebookUserId;
	}

	public void setFacebookUserId(String facebookUserId)
	{
		this.facebookUserId = facebookUserId;
	}
	
	public String getOwnerNameForm()
	{
		return gameOwner.replace("_", " ");
	}

	public String getPublicGame()
	{
		return publicGame;
	}

	public void setPublicGame(String publicGame)
	{
		this.publicGame = publicGame;
	}
}
