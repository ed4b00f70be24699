/*
 * Carries a user's reply to an invitation: which game, whether it was accepted, and a position
 * value; all three stay null until set.
 */
package com.braretec.calcettomanager.domain;

public class InvitationReplyInput
{
	private Integer idGame;
	private Boolean fgAccept;
    private Integer position;

	public Integer getIdGame()
	{
		return idGame;
	}
	public void setIdGame(Integer idGame)
	{
		this.idGame = idGame;
	}
	public Boolean getFgAccept()
	{
		return fgAccept;
	}
	public void setFgAccept(Boolean fgAccept)
	{
		this.fgAccept = fgAccept;
	}

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }
}
