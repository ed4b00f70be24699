/*
 * Talks to the app's remote game service: each public method builds a JSON request body, posts it
 * through callWebService with the WSSE token headers made from the user, and turns the response
 * text into domain objects via JsonConverters or simple parsing. The constructor refuses to build
 * a client when no internet connection is detected, so every instance starts from a connectivity
 * check. Every public method rethrows any failure, including HTTP status errors raised by
 * callWebService, as a plain Exception carrying only the original message.
 */
package com.braretec.calcettomanager.networking;

import android.app.Activity;
import android.util.Log;

import com.braretec.calcettomanager.domain.Game;
import com.braretec.calcettomanager.domain.GameListResult;
import com.braretec.calcettomanager.domain.Invitation;
import com.braretec.calcettomanager.domain.InvitationReplyInput;
import com.braretec.calcettomanager.domain.PlayerStatistics;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.utils.CMConstants;
import com.braretec.calcettomanager.utils.ConnectionDetector;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceClientSecured {

	/**
	 * jObj is static; json holds the last response read by this instance only, so clients of
	 * concurrent tasks do not read each other's answers.
	 */
	static JSONObject jObj = null;
	String json = "";
	WsseToken token = null;
	/**
	 * Used only as a label in log lines, to tell concurrent tasks apart.
	 */
	private int pgTask;
	/**
	 * Used only to reach the application context for the connectivity check.
	 */
	private Activity activity;
	
	/* initializes class */
	public WebServiceClientSecured(User user, int _pg, Activity _activity) throws ConnectionException {
		token = new WsseToken(user);
		pgTask = _pg;
		activity = _activity;
		ConnectionDetector cd = new ConnectionDetector(activity.getApplicationContext());
		// The token is built before this check, so a WsseToken is created even when construction
		// then fails with ConnectionException.
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			throw new ConnectionException("Nessuna connessione da internet. Riprovare più tardi");
			
		}
	}


	
	
	public Game getNextGameOnLine() throws Exception {
		try {
			Game game = null;
			String url = CMConstants.URL_WEB_SERVICE_NEXT_GAME;
			String jsonResult = callWebService(url, "");
			// An empty server answer is the JSON string "" plus the newline callWebService
			// appends, so it is compared literally and null is returned.
			if(! jsonResult.equals("\"\"\n")){
				JSONObject jObjGame = new JSONObject(jsonResult);
				game = JsonConverters.convertJsonToGame(jObjGame);
			}
			return game;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}


	public Integer saveGameOnLine(Game currentGame) throws Exception {
		try {
			JSONObject jObjGame = JsonConverters.convertGameToJson(currentGame);
			String url = CMConstants.URL_WEB_SERVICE_SAVEGAME;
			String jsonResult = callWebService(url, jObjGame.toString());
			// A body like "42" plus newline is stripped of quotes and newline and parsed to 42; an
			// empty body, which callWebService returns as "", yields 0. Any other non-numeric body
			// throws NumberFormatException, rethrown as Exception.
			return jsonResult.equals("")?0:Integer.parseInt(jsonResult.replace("\n", "").replace("\"", ""));
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	
	
	public void deleteGameOnLine(Integer idGame) throws Exception {
		try {
			String url = CMConstants.URL_WEB_SERVICE_DELETEGAME;
			// The id replaces the {id} placeholder in the configured URL; the request is still a
			// POST, here with an empty body.
			url = url.replace("{id}", idGame.toString());
			callWebService(url, "");
			return;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	public GameListResult retriveGameList(Integer nextOffset, String tipo) throws Exception {
		try {
			JSONObject jObjInput = new JSONObject();
			// Request body for a page of games, e.g. {"next_offset":0,"fg_public":tipo}; the
			// next_offset in the response is stored for the following call.
			jObjInput.put("next_offset", nextOffset);
			jObjInput.put("fg_public", tipo);
			String url = CMConstants.URL_WEB_SERVICE_GAMELIST;
			
			String jsonResult = callWebService(url, jObjInput.toString());
			
			JSONObject jObjResult = new JSONObject(jsonResult);
			GameListResult result = new GameListResult();
			result.setNextOffset(jObjResult.getInt("next_offset"));
			result.setTotalGames(jObjResult.getInt("tot_games"));
			
			JSONArray jArrGames = jObjResult.getJSONArray("games");
			for(int i = 0; i< jArrGames.length(); i++){
				JSONObject jObjGame = (JSONObject) jArrGames.get(i);
				Game game = JsonConverters.convertJsonToGame(jObjGame);
				result.getGamesList().add(game);
			}
			return result;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	
	
	public GameListResult retriveGameInvitedList() throws Exception {
		try {
			JSONObject jObjInput = new JSONObject();
			String url = CMConstants.URL_WEB_SERVICE_GAMELIST_INVITED;
			
			// Sends an empty JSON object "{}" as body; the response has the same shape as in
			// retriveGameList.
			String jsonResult = callWebService(url, jObjInput.toString());
			
			JSONObject jObjResult = new JSONObject(jsonResult);
			GameListResult result = new GameListResult();
			result.setNextOffset(jObjResult.getInt("next_offset"));
			result.setTotalGames(jObjResult.getInt("tot_games"));

			JSONArray jArrGames = jObjResult.getJSONArray("games");
			for(int i = 0; i< jArrGames.length(); i++){
				JSONObject jObjGame = (JSONObject) jArrGames.get(i);
				Game game = JsonConverters.convertJsonToGame(jObjGame);
				result.getGamesList().add(game);
			}
			return result;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	
	
	
	public GameListResult retriveGameCreatedList() throws Exception {
		try {
			JSONObject jObjInput = new JSONObject();
			String url = CMConstants.URL_WEB_SERVICE_GAMELIST_CREATED;
			
			// Same request and response shape as retriveGameInvitedList, against the created-games
			// URL.
			String jsonResult = callWebService(url, jObjInput.toString());
			
			JSONObject jObjResult = new JSONObject(jsonResult);
			GameListResult result = new GameListResult();
			result.setNextOffset(jObjResult.getInt("next_offset"));
			result.setTotalGames(jObjResult.getInt("tot_games"));

			JSONArray jArrGames = jObjResult.getJSONArray("games");
			for(int i = 0; i< jArrGames.length(); i++){
				JSONObject jObjGame = (JSONObject) jArrGames.get(i);
				Game game = JsonConverters.convertJsonToGame(jObjGame);
				result.getGamesList().add(game);
			}
			return result;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	
	public Game getGameDetails(Integer idGame) throws Exception {
		try {
			String url = CMConstants.URL_WEB_SERVICE_GAMEDETAILS;
			url = url.replace("{id}", idGame.toString());
			String jsonResult = callWebService(url, "");
			// Expects a single game object; unlike getNextGameOnLine, an empty answer fails in the
			// JSONObject constructor.
			JSONObject jObjGame = new JSONObject(jsonResult);
			return JsonConverters.convertJsonToGame(jObjGame);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}
	


	public List<Invitation> retriveInvitationsList() throws Exception {
		try {
			JSONObject jObjInput = new JSONObject();
			String url = CMConstants.URL_WEB_SERVICE_INVITATIONSLIST;
			
			String jsonResult = callWebService(url, jObjInput.toString());
			List<Invitation> result;
			// An empty body means no invitations; otherwise the body is a top-level JSON array,
			// not an object.
			if(jsonResult.equals("")){
				result = new ArrayList<Invitation>();
			}else{
				JSONArray jArrInvit = new JSONArray(jsonResult);
				result = new ArrayList<Invitation>();
				for(int i = 0; i< jArrInvit.length(); i++){
					JSONObject jObjInvit = (JSONObject) jArrInvit.get(i);
					Invitation invite = JsonConverters.convertJsonToInvitation(jObjInvit);
					result.add(invite);
				}
			}
			return result;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	public Integer retriveInvitationsCount() throws Exception {
		try {
			JSONObject jObjInput = new JSONObject();
			String url = CMConstants.URL_WEB_SERVICE_INVITATIONSCOUNT;
			
			String jsonResult = callWebService(url, jObjInput.toString());
			// Parsed the same way as the result of saveGameOnLine, with an empty body counting as
			// 0.
			return jsonResult.equals("")?0:Integer.parseInt(jsonResult.replace("\n", "").replace("\"", ""));
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	public void replyToInvitation(InvitationReplyInput input) throws Exception {
		try {
			JSONObject jObjInput = new JSONObject();
			jObjInput.put("id_game", input.getIdGame());
			// The boolean reply is sent as "S" or "N".
			jObjInput.put("fg_accept", input.getFgAccept()?"S":"N");
			String url = CMConstants.URL_WEB_SERVICE_REPLY_INVITATIONS;
			
			callWebService(url, jObjInput.toString());
			return;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}


	public void updatePlayerConnection(String oldUserId, String newUserId, String gamesOwner) throws Exception {
		try {
			JSONObject jObjInput = new JSONObject();
			jObjInput.put("oldUserId", oldUserId);
			jObjInput.put("newUserId", newUserId);
			jObjInput.put("gamesOwner", gamesOwner);
			String url = CMConstants.URL_WEB_SERVICE_LINKUSER;
			
			// The response body is discarded; only a failure status reaches the caller, as an
			// exception.
			callWebService(url, jObjInput.toString());
			return;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	
	public PlayerStatistics getUserStatistics() throws Exception {
		try {
			PlayerStatistics statistics;
			JSONObject jObjInput = new JSONObject();
			String url = CMConstants.URL_WEB_SERVICE_USER_STATS;
			
			String jsonResult = callWebService(url, jObjInput.toString());
			// An empty body gives a default PlayerStatistics rather than an error.
			if(jsonResult.equals("")){
				statistics = new PlayerStatistics();
			}else{
				JSONObject jObjStats = new JSONObject(jsonResult);
				statistics = JsonConverters.convertJsonToPlayerStatistics(jObjStats);
			}
			return statistics;
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	
	/* Make HTTP request */
	private String callWebService(String url, String jsonInputSerial) throws Exception {
		HttpResponse httpResponse = null;
		System.out.println("url:"+url);
		Log.e("JSON INPUT:", jsonInputSerial);

		// Making HTTP request

		// defaultHttpClient
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Every call, including deletes and lookups, is a POST with a JSON body, each on a new
		// DefaultHttpClient.
		HttpPost httpPost = new HttpPost(url);

		// -------- prepara il parametro input serializzandolo --------
		StringEntity se = new StringEntity(jsonInputSerial,HTTP.UTF_8);
		se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));

		httpPost.setEntity(se);

		// ------- aggiunge l'autorizzazione (se col token) --------------
		if (token != null) {
			// Headers are set once before the loop, so a retry after a 401 resends the same token
			// values.
			httpPost.setHeader("Authorization", token.getAuthorizationHeader());
			httpPost.setHeader("X-WSSE", token.getWsseHeader());
			System.out.println(""+pgTask + " - X-WSSE header set");
		}

		// prova la chiamata al massimo due volte se l'autenticazione fallisce
		Integer pgTentativo = 1;
		Boolean fgRetry = true;
		// At most two attempts: after a first 401 pgTentativo becomes 2, the unread body is closed
		// so the connection can be reused, and the post is repeated; a second 401 makes it 3 and
		// ends the loop without closing, and that body is read below before the status check
		// throws "401 - reason".
		while (fgRetry && (pgTentativo <= 2)) {
			System.out.println("tentativo: " + pgTentativo);

			httpResponse = httpClient.execute(httpPost);

			// verifica l'autenticazione fallita per rinoltrare la chiamata
			if (httpResponse.getStatusLine().getStatusCode() == 401) {
				fgRetry = true;
				pgTentativo++;
				// The connection is freed for the retry; the last answer is read below.
				if (pgTentativo <= 2) httpResponse.getEntity().getContent().close();
			} else {
				fgRetry = false;
			}
		}

		// receive response as inputStream
		HttpEntity httpEntity = httpResponse.getEntity();
		InputStream is = httpEntity.getContent();

		// convert inputstream to string
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"), 8);

		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		is.close();
		json = sb.toString();
		Log.e("JSON "+ pgTask, json);

		// controlla errori
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			String esito = String.valueOf(httpResponse.getStatusLine().getStatusCode());
			String causa = httpResponse.getStatusLine().getReasonPhrase();
			throw new Exception(esito+" - "+causa);
		}
		return json;
	}


}
