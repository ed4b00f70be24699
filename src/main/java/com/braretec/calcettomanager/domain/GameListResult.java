/*
 * Holds one page of games with the offset for the next request and a total count; the list starts
 * empty, and getGamesList returns it directly for callers to fill.
 */
package com.braretec.calcettomanager.domain;

import java.util.ArrayList;
import java.util.List;

public class GameListResult
{
	private List<Game> gamesList = new ArrayList<Game>();
	private Integer nextOffset = 0;
	private Integer totalGames = 0;
	
	public Integer getNextOffset()
	{
		return nextOffset;
	}

	public void setNextOffset(Integer nextOffset)
	{
		this.nextOffset = nextOffset;
	}

	public Integer getTotalGames()
	{
		return totalGames;
	}

	public void setTotalGames(Integer totalGames)
	{
		this.totalGames = totalGames;
	}

	public List<Game> getGamesList()
	{
		return gamesList;
	}
}
