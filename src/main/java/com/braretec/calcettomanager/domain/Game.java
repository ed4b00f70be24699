/*
 * Holds one match: its date, field, player count, the two team rosters and a pool of selected
 * players, team names, goal counts and a type code stored as a TipoPartita letter. The constructor
 * fills in defaults, and an idGame of -1 means the game is not yet in edit mode. A caller
 * snapshots the goal counts with saveSerialData and later asks isCambiato whether they have moved.
 * The list getters hand out the live lists for callers to fill, and the scorer lists and
 * checkPlayerExist read the Player objects held in them.
 */
package com.braretec.calcettomanager.domain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Game {
	/**
	 * Maps each match type to the one-letter code kept in publicGame; getEnum reverses it, e.g.
	 * "S" gives PUBBLICA, an unknown code gives null and a null code throws NullPointerException.
	 */
	public enum TipoPartita
	{
		 LOCALE("L"), PUBBLICA("S"), BOZZA("N");	
		 
		  private String tipo;

		  TipoPartita(String _tipo)
		  {
			  tipo = _tipo;
		  }

		  public String getCodice()
		  {
			  return tipo;
		  }
		  
		  public static TipoPartita getEnum(String _tipo)
		  {
			  return _tipo.equals("S") ? PUBBLICA : 
				  _tipo.equals("N") ? BOZZA :
					  _tipo.equals("L") ?  LOCALE :
					  null;
		  }
	}

    private Calendar date;
	private Integer idRemoto;
	/**
	 * Format with seconds, used by toStringData; sdfITA below gives the display form without
	 * seconds for getDateITA.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy-HH:mm:ss");
	private SimpleDateFormat sdfITA = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private String facebookUserId;
	private Long idGame;
	private Integer playersNumber;
	private String soccerField;
	private List<Player> playersTeamA;
	private List<Player> playersTeamB;
	private List<Player> selectedPlayers;
	private String publicGame;
	private String nameTeamA;
	private String nameTeamB;
	private Integer numGoalTeamA;
	private Integer numGoalTeamB;

	/**
	 * Goal snapshot taken by saveSerialData; it stays null until that call, so isCambiato must not
	 * run before it.
	 */
	private String serialDataOrig;

	public Game(String _facebookUserId, TipoPartita _tipo)
	{
		this.facebookUserId = _facebookUserId;
		// -1 marks a game with no id yet; isEditMode turns true once setIdGame stores any other
		// value.
		this.idGame = -1L;
		this.playersNumber = 5;
		this.playersTeamA = new ArrayList<Player>();
		this.playersTeamB = new ArrayList<Player>();
		this.selectedPlayers = new ArrayList<Player>();
		this.publicGame = _tipo.getCodice();
		this.nameTeamA = "Team A";
		this.nameTeamB = "Team B";
		this.numGoalTeamA = 0;
		this.numGoalTeamB = 0;
	}
	
	public void saveSerialData()
	{
		serialDataOrig = generateSerialData(); 
	}
	
	public boolean isCambiato()
	{
		// Only the goal counts are compared, so changes to players, names or date do not count;
		// e.g. snapshot "2#1#" and a later goal for team B gives "2#2#" and true.
		return !serialDataOrig.equals(generateSerialData());
	}
	
	private String generateSerialData()
	{
		String ret = numGoalTeamA + "#" + numGoalTeamB + "#";
		return ret;
	}

	public Integer getPlayersNumber() {
		return playersNumber;
	}

	public void setPlayersNumber(Integer playersNumber) {
		this.playersNumber = playersNumber;
	}

	public Calendar getDate() {
        // Lazily defaults to the current time one day ahead and stores it, so later calls return
        // the same instance.
        if (date == null) {
            date = Calendar.getInstance();
            date.add(Calendar.DATE, 1);
        }
		return date;
	}

	public void setDate(Calendar date) {
		this.date = date;
	}
	
	public String getDateITA() {
		return sdfITA.format(getDate().getTime());
	}

	public String getSoccerField() {
		return soccerField;
	}

	public void setSoccerField(String soccerField) {
		this.soccerField = soccerField;
	}

    public boolean isEditMode() {
        return idGame != -1L;
    }

    public List<Player> getPlayersTeamA() {
        return playersTeamA;
    }

    public List<Player> getPlayersTeamB() {
        return playersTeamB;
    }

    public List<Player> getSelectedPlayers() {
        return selectedPlayers;
    }

	public String getNameTeamA() {
		return nameTeamA;
	}

	public void setNameTeamA(String nameTeamA) {
		this.nameTeamA = nameTeamA;
	}

	public String getNameTeamB() {
		return nameTeamB;
	}

	public void setNameTeamB(String nameTeamB) {
		this.nameTeamB = nameTeamB;
	}

	public Integer getNumGoalTeamA() {
		return numGoalTeamA;
	}

	public void setNumGoalTeamA(Integer numGoalTeamA) {
		this.numGoalTeamA = numGoalTeamA;
	}

	public Integer getNumGoalTeamB() {
		return numGoalTeamB;
	}

	public void setNumGoalTeamB(Integer numGoalTeamB) {
		this.numGoalTeamB = numGoalTeamB;
	}
	
	public String getFacebookUserId() {
		return facebookUserId;
	}

	public void setFacebookUserId(String _facebookUserId) {
		this.facebookUserId = _facebookUserId;
	}

	public Long getIdGame() {
		return idGame;
	}

	public void setIdGame(Long _idGame) {
		this.idGame = _idGame;
	}

	public String getPublicGame() {
		return publicGame;
	}

	public void setPublicGame(String publicGame) {
		this.publicGame = publicGame;
	}
	
	/**
	 * Linear scan of selectedPlayers only, not the two team lists; stops at the first match.
	 */
	public boolean checkPlayerExist(String facebookUserId)
	{
		boolean ret = false;
		for (Player p : selectedPlayers)
		{
			if (p.getFacebookId().equals(facebookUserId))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	public TipoPartita getTipoPartita()
	{
		return TipoPartita.getEnum(this.publicGame);
	}

	public Integer getIdRemoto() {
		// Null is reported as 0, so equals treats an unset remote id and 0 as the same.
		return idRemoto == null ? 0 : idRemoto;
	}

	public void setIdRemoto(Integer idRemoto) {
		this.idRemoto = idRemoto;
	}

	public boolean isOnLine() {
	return idRemoto != null && idRemoto > 0;
	}
	
	/**
	 * False only when idGame holds -999; the -1 default still counts as owned.
	 */
	public boolean isOwner()
	{
		return idGame != -999L;
	}

	/**
	 * Two games match when both idGame and the remote id (null read as 0) agree; a null idGame on
	 * the other game would throw.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean ret = false;
		if (obj instanceof Game)
		{
			Game objGame = (Game)obj;
			if (objGame.getIdGame().equals(this.idGame) && objGame.getIdRemoto().equals(this.getIdRemoto()))
			{
				ret = true;
			}
		}
		return ret; 
	}
	
	/**
	 * Lists only team A players with at least one goal, in roster order; getStats creates empty
	 * statistics on demand, so players without stats are skipped rather than failing.
	 */
	public List<ScorerPlayer> getScorerTeamA()
	{
		List<ScorerPlayer> lista = new ArrayList<ScorerPlayer>();
		for (Player p : playersTeamA)
		{
			if (p.getStats().getNumGoal() > 0)
			{				
				lista.add(new ScorerPlayer(p.getNome(), p.getStats().getNumGoal()));
			}
		}
		return lista;
	}

	/**
	 * Same as getScorerTeamA, applied to team B.
	 */
	public List<ScorerPlayer> getScorerTeamB()
	{
		List<ScorerPlayer> lista = new ArrayList<ScorerPlayer>();
		for (Player p : playersTeamB)
		{
			if (p.getStats().getNumGoal() > 0)
			{				
				lista.add(new ScorerPlayer(p.getNome(), p.getStats().getNumGoal()));
			}
		}
		return lista;
	}

	/**
	 * Reads the field rather than getDate, so the tomorrow default does not apply; date must be
	 * set or getDate called first.
	 */
	public String toStringData()
	{		
		return sdf.format(this.date.getTime());
	}
}
