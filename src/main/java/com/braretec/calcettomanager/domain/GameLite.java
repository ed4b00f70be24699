/*
 * Pairs a game id with its TipoPartita; both stay null until set.
 */
package com.braretec.calcettomanager.domain;

public class GameLite
{
	private Long id;
	private Game.TipoPartita tipo;
	
	public Long getId()
	{
		return id;
	}
	public void setId(Long id)
	{
		this.id = id;
	}
	public Game.TipoPartita getTipo()
	{
		return tipo;
	}
	public void setTipo(Game.TipoPartita tipo)
	{
		this.tipo = tipo;
	}
}
