/*
 * Maps domain objects to and from the JSON bodies exchanged by WebServiceClientSecured: a game
 * with its players is serialised for upload, and games, invitations and player statistics are
 * parsed from responses. A missing key surfaces as a JSONException from the getX calls and
 * propagates to the caller. An unparseable date is only printed and leaves the object's date as
 * constructed. Players who are not app users travel with a composite "owner##id" identifier that
 * the parsing side splits back.
 */
package com.braretec.calcettomanager.networking;

import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.Invitation;
import com.braretec.calcettomanager.domain.Player;
import com.braretec.calcettomanager.domain.PlayerStatistics;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverters {
	

	
	public static JSONObject convertGameToJson(Game currentGame) throws JSONException{
		JSONObject jObjGame = new JSONObject();
	
			jObjGame.put("owner_fb_id", currentGame.getFacebookUserId());
			jObjGame.put("id", currentGame.getIdRemoto());
			jObjGame.put("public", currentGame.getPublicGame());
			//toglie i secondi 
			currentGame.getDate().set(Calendar.SECOND, 0);
			// Zeroing the seconds above changes the caller's Calendar in place. The trailing Z
			// writes a numeric zone offset such as +0100; the parsers below use a pattern without
			// it, and SimpleDateFormat.parse ignores the trailing text, reading the value in the
			// device's default zone.
			jObjGame.put("dt_game", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(currentGame.getDate().getTime()));
			jObjGame.put("players_number", currentGame.getPlayersNumber());
			jObjGame.put("soccer_field", currentGame.getSoccerField());
			jObjGame.put("num_goal_team_a", currentGame.getNumGoalTeamA());
			jObjGame.put("num_goal_team_b", currentGame.getNumGoalTeamB());
			JSONArray jArrPlayers = new JSONArray();
			// The array is attached before it is filled; the object holds it by reference, so the
			// players put in the loops below still appear, team A first.
			jObjGame.put("players", jArrPlayers);
			
			for(Player p : currentGame.getPlayersTeamA()){
				jArrPlayers.put(convertPlayerToJson(p,"A",currentGame));
			}
			for(Player p : currentGame.getPlayersTeamB()){
				jArrPlayers.put(convertPlayerToJson(p,"B",currentGame));
			}
		
		return jObjGame;
	}

	public static JSONObject convertPlayerToJson(Player p,String team, Game currentGame) throws JSONException {
		JSONObject jObjPlayer = new JSONObject();
		
			// App users send their trimmed id; other players are prefixed with the owner's id,
			// e.g. owner 123 and player 7 give "123##7", which convertJsonToGame splits back to
			// "7".
			if(p.isCMUser()){
				jObjPlayer.put("player_fb_id", p.getFacebookId().trim());
			}else{
				jObjPlayer.put("player_fb_id", currentGame.getFacebookUserId()+"##"+p.getFacebookId());
			}
			// Any label other than "A" maps to team 1.
			jObjPlayer.put("id_team", team.equals("A")?0:1);
			String nome;
			try {
				// Re-reads the UTF-8 bytes as ISO-8859-1, so each non-ASCII character becomes one
				// character per byte, e.g. "è" becomes two characters; the fallback sends the
				// trimmed name unchanged.
				nome = new String(p.getNome().trim().getBytes("UTF-8"), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				nome = p.getNome().trim();
			}
			jObjPlayer.put("player_name", nome);
			
			
			jObjPlayer.put("num_voto", p.getStats().getVote());
			jObjPlayer.put("num_gol", p.getStats().getNumGoal());
			jObjPlayer.put("num_assist", p.getStats().getNumAssist());
			jObjPlayer.put("tx_note", p.getStats().getNote());
			jObjPlayer.put("fg_accept", p.getStatoSelezione());
			jObjPlayer.put("tx_vote_user", p.getStats().getVoteUserId());
			
		return jObjPlayer;
	}

	public static Game convertJsonToGame(JSONObject jObjGame) throws JSONException {
		Game game = new Game(jObjGame.getString("owner_fb_id"), Game.TipoPartita.getEnum(jObjGame.getString("public")));
		// Games built from responses always get local id -999 and keep their server id in
		// idRemoto.
		game.setIdGame(-999L);
		game.setIdRemoto(jObjGame.getInt("id"));
		game.setNumGoalTeamA(jObjGame.getInt("num_goal_team_a"));
		game.setNumGoalTeamB(jObjGame.getInt("num_goal_team_b"));
		game.setPlayersNumber(jObjGame.getInt("players_number"));
		game.setSoccerField(jObjGame.getString("soccer_field"));
		game.saveSerialData();
		//data
		try {
			// 2007-11-21T17:11:27
			Date dt=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(jObjGame.getString("dt_game"));
			Calendar dtGame= Calendar.getInstance();
			dtGame.setTime(dt);
			dtGame.set(Calendar.SECOND,0);
			game.setDate(dtGame);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//giocatori
		JSONArray jArrPlayers = jObjGame.getJSONArray("players");
		if(jArrPlayers!=null){
			for(int i = 0; i< jArrPlayers.length(); i++){
				JSONObject jObjPlayer = (JSONObject) jArrPlayers.get(i);
				Player player = new Player("");
				// gli id dei giocatori non utenti sono nella forma "owner##id"
				String userId = jObjPlayer.getString("player_fb_id");
				if(userId.contains("##")){
					player.setFacebookId(userId.split("##")[1]);
				}else{
					player.setFacebookId(userId);
				}
				
				player.setNome(jObjPlayer.getString("player_name"));

				PlayerStatistics stats = player.getStats();
				stats.setNote(jObjPlayer.getString("tx_note"));
				stats.setNumAssist(jObjPlayer.getInt("num_assist"));
				stats.setNumGoal(jObjPlayer.getInt("num_gol"));
				stats.setVote(jObjPlayer.getInt("num_voto"));
				stats.setVoteUserId(jObjPlayer.getString("tx_vote_user"));
				
				player.setStatoSelezione(jObjPlayer.getString("fg_accept"));
				
				stats.saveSerialData();
				
				// id_team 0 goes to team A and any other value to team B; every player is also
				// added to the selected players.
				int idTeam = jObjPlayer.getInt("id_team");
				if(idTeam==0)
					game.getPlayersTeamA().add(player);
				else
					game.getPlayersTeamB().add(player);
				
				game.getSelectedPlayers().add(player);
			}
		}

		return game;
	}

	public static Invitation convertJsonToInvitation(JSONObject jObjInvit) throws JSONException {
		Invitation invite = new Invitation();
		invite.setIdGame(jObjInvit.getInt("id_game"));
		invite.setPlayersNumber(jObjInvit.getInt("players_number"));
		invite.setSoccerField(jObjInvit.getString("soccer_field"));
		invite.setGameOwner(jObjInvit.getString("owner_name"));
		invite.setFacebookUserId(jObjInvit.getString("owner_fb_id"));
		// The public flag is read from "fg_public" here, while games use "public".
		invite.setPublicGame(jObjInvit.getString("fg_public"));
		
		try {
			Date dt=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(jObjInvit.getString("dt_game"));
			Calendar dtGame= Calendar.getInstance();
			dtGame.setTime(dt);
			dtGame.set(Calendar.SECOND,0);
			invite.setDate(dtGame);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return invite;
	}
	
	public static PlayerStatistics convertJsonToPlayerStatistics(JSONObject jObjStats) throws JSONException {
		// Only the five counts are read; other statistics fields keep their defaults.
		PlayerStatistics stats = new PlayerStatistics();
		
		stats.setNumAssist(jObjStats.getInt("num_assist"));
		stats.setNumGoal(jObjStats.getInt("num_gol"));
		stats.setVote(jObjStats.getInt("num_voto"));
		stats.setTotalGames(jObjStats.getInt("num_games"));
		stats.setTotalGamesVote(jObjStats.getInt("num_games_vote"));
		return stats;
	}

	

	

}
