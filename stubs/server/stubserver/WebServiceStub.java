// Stand-in of the app's web service for local runs and tests (in-memory, no persistence).
package stubserver;

import com.braretec.calcettomanager.utils.Utilita;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON web service the app calls (CMConstants paths), answering as WebServiceClientSecured and
 * ConnectAsyncTask read it. Every call is a POST; /api/connect/login.json is open, every
 * /wsse/... call needs a valid X-WSSE header (else 401).
 */
public class WebServiceStub {

    private static final String API = "/web/calcetto/api/connect/";
    private static final String WSSE = "/web/calcetto/wsse/";
    private static final Pattern GAME_PATH = Pattern.compile(WSSE + "(-?\\d+)/(gameDetails|deleteGame)\\.json");
    private static final Pattern WSSE_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /** A registered user: the login fields, the salt made once, and the cached WSSE password. */
    private static class User {
        String facebookId;
        String name = "";
        String email = "";
        String googleClientId = "";
        String salt;
        String password;
    }

    /** Failure with an HTTP status; its message is sent as a one-element JSON array. */
    private static class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, JSONObject> games = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastGameId = 0;

    private WebServiceStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the service on 127.0.0.1; port 0 takes any free port. */
    public static WebServiceStub start(int port) throws IOException {
        WebServiceStub stub = new WebServiceStub(port);
        stub.server.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        WebServiceStub stub = start(port);
        System.out.println("Web service stand-in listening on http://127.0.0.1:" + stub.getPort());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object answer;
        try {
            String body = readBody(ex.getRequestBody());
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new HttpError(405, "Only POST is accepted");
            }
            answer = dispatch(ex, ex.getRequestURI().getPath(), body);
        } catch (HttpError e) {
            status = e.status;
            answer = new JSONArray().put(e.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = new JSONArray().put("Invalid JSON: " + e.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = new JSONArray().put(String.valueOf(e));
        }
        byte[] bytes = toJson(answer).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * JSON text with every non-ASCII character escaped as \\uXXXX, since the client reads the
     * answer as ISO-8859-1.
     */
    private static String toJson(Object value) {
        String text = value instanceof String ? JSONObject.quote((String) value) : value.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private static JSONObject parseObject(String body) throws JSONException {
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private synchronized Object dispatch(HttpExchange ex, String path, String body) throws Exception {
        if (path.equals(API + "login.json")) {
            return login(parseObject(body));
        }
        if (!path.startsWith(WSSE)) {
            throw new HttpError(404, "Unknown path " + path);
        }
        String caller = authenticate(ex.getRequestHeaders().getFirst("X-WSSE"));
        Matcher m = GAME_PATH.matcher(path);
        if (m.matches()) {
            int id = Integer.parseInt(m.group(1));
            return m.group(2).equals("gameDetails") ? gameDetails(caller, id) : deleteGame(caller, id);
        }
        switch (path.substring(WSSE.length())) {
            case "saveGame.json": return saveGame(caller, parseObject(body));
            case "gameListCreated.json": return gameList(caller, false);
            case "gameListInvited.json": return gameList(caller, true);
            case "invitationList.json": return invitationList(caller);
            case "invitationCount.json": return String.valueOf(invitationList(caller).length());
            case "replyInvitation.json": return replyInvitation(caller, parseObject(body));
            case "userStatistics.json": return userStatistics(caller);
            case "updatePlayerConnection.json": return updatePlayerConnection(parseObject(body));
            case "nextGame.json": return nextGame(caller);
            default: throw new HttpError(404, "Unknown path " + path);
        }
    }

    // ---------------------------------------------------------------- auth

    /** Checks the X-WSSE UsernameToken and gives the caller's Facebook id. */
    private String authenticate(String header) throws Exception {
        if (header == null) {
            throw new HttpError(401, "Missing X-WSSE header");
        }
        Map<String, String> f = new HashMap<>();
        Matcher m = WSSE_FIELD.matcher(header);
        while (m.find()) {
            f.put(m.group(1), m.group(2));
        }
        String username = f.get("Username");
        User user = username == null ? null : users.get(username);
        if (user == null || f.get("PasswordDigest") == null || f.get("Nonce") == null
                || f.get("Created") == null) {
            throw new HttpError(401, "Unknown user or incomplete X-WSSE header");
        }
        if (user.password == null) {
            user.password = Utilita.hashPassword(user.salt, user.facebookId);
        }
        byte[] expected;
        byte[] given;
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(Base64.getDecoder().decode(f.get("Nonce")));
            sha1.update(f.get("Created").getBytes(StandardCharsets.UTF_8));
            sha1.update(user.password.getBytes(StandardCharsets.UTF_8));
            expected = sha1.digest();
            given = Base64.getDecoder().decode(f.get("PasswordDigest"));
        } catch (IllegalArgumentException e) {
            throw new HttpError(401, "Malformed X-WSSE header");
        }
        if (!MessageDigest.isEqual(expected, given)) {
            throw new HttpError(401, "Wrong password digest");
        }
        return username;
    }

    private Object login(JSONObject in) throws Exception {
        String facebookId = in.optString("facebookId", "").trim();
        if (facebookId.isEmpty()) {
            throw new HttpError(400, "Facebook id mancante");
        }
        User user = users.get(facebookId);
        if (user == null) {
            user = new User();
            user.facebookId = facebookId;
            byte[] saltBytes = new byte[16];
            random.nextBytes(saltBytes);
            user.salt = Base64.getEncoder().encodeToString(saltBytes);
            users.put(facebookId, user);
        }
        user.name = in.optString("name", user.name);
        user.email = in.optString("email", user.email);
        user.googleClientId = in.optString("googleClientId", user.googleClientId);
        return new JSONObject().put("salt", user.salt);
    }

    // ---------------------------------------------------------------- games

    private static List<JSONObject> players(JSONObject game) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray arr = game.optJSONArray("players");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject p = arr.optJSONObject(i);
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    /** The caller's entry among the game's players, or null. */
    private static JSONObject playerEntry(JSONObject game, String caller) {
        for (JSONObject p : players(game)) {
            if (caller.equals(p.optString("player_fb_id"))) {
                return p;
            }
        }
        return null;
    }

    private static boolean isOwner(JSONObject game, String caller) {
        return caller.equals(game.optString("owner_fb_id"));
    }

    private static boolean accepted(JSONObject game, String caller) {
        JSONObject p = playerEntry(game, caller);
        return p != null && "S".equals(p.optString("fg_accept"));
    }

    private JSONObject findGame(String caller, int id) throws HttpError {
        JSONObject game = games.get(id);
        if (game == null || !(isOwner(game, caller) || playerEntry(game, caller) != null)) {
            throw new HttpError(404, "Partita non trovata");
        }
        return game;
    }

    /**
     * The client sends player_name as its UTF-8 bytes re-read as ISO-8859-1; this undoes that
     * (names that are not such a re-read are kept as they are).
     */
    private static String fixName(String name) {
        for (char c : name.toCharArray()) {
            if (c > 0xFF) {
                return name;
            }
        }
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(name.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return name;
        }
    }

    private Object saveGame(String caller, JSONObject game) throws Exception {
        for (JSONObject p : players(game)) {
            p.put("player_name", fixName(p.optString("player_name", "")));
        }
        int id = game.optInt("id", 0);
        if (id <= 0) {
            id = ++lastGameId;
            if (game.optString("owner_fb_id", "").isEmpty()) {
                game.put("owner_fb_id", caller);
            }
        } else {
            JSONObject old = findGame(caller, id);
            game.put("owner_fb_id", old.optString("owner_fb_id"));
        }
        game.put("id", id);
        games.put(id, game);
        return String.valueOf(id);
    }

    private Object gameDetails(String caller, int id) throws Exception {
        return findGame(caller, id);
    }

    private Object deleteGame(String caller, int id) throws Exception {
        JSONObject game = findGame(caller, id);
        if (!isOwner(game, caller)) {
            throw new HttpError(403, "Solo il proprietario puo' eliminare la partita");
        }
        games.remove(id);
        return "OK";
    }

    private Object gameList(String caller, boolean invited) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject game : games.values()) {
            boolean own = isOwner(game, caller);
            if (invited ? !own && accepted(game, caller) : own) {
                list.put(game);
            }
        }
        return new JSONObject().put("next_offset", 0).put("tot_games", list.length()).put("games", list);
    }

    private JSONArray invitationList(String caller) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject game : games.values()) {
            JSONObject p = playerEntry(game, caller);
            if (isOwner(game, caller) || p == null || !"?".equals(p.optString("fg_accept"))) {
                continue;
            }
            String ownerId = game.optString("owner_fb_id");
            User owner = users.get(ownerId);
            list.put(new JSONObject()
                    .put("id_game", game.optInt("id"))
                    .put("players_number", game.optInt("players_number"))
                    .put("soccer_field", game.optString("soccer_field"))
                    .put("owner_name", owner == null ? "" : owner.name)
                    .put("owner_fb_id", ownerId)
                    .put("fg_public", game.optString("public"))
                    .put("dt_game", game.optString("dt_game")));
        }
        return list;
    }

    private Object replyInvitation(String caller, JSONObject in) throws Exception {
        JSONObject p = playerEntry(findGame(caller, in.getInt("id_game")), caller);
        if (p == null) {
            throw new HttpError(404, "Invito non trovato");
        }
        p.put("fg_accept", in.getString("fg_accept"));
        return "OK";
    }

    private Object userStatistics(String caller) throws Exception {
        int numGames = 0, gol = 0, assist = 0, gamesVote = 0, voteSum = 0;
        for (JSONObject game : games.values()) {
            if (!"S".equals(game.optString("public")) || !accepted(game, caller)) {
                continue;
            }
            JSONObject p = playerEntry(game, caller);
            numGames++;
            gol += p.optInt("num_gol");
            assist += p.optInt("num_assist");
            if (p.optInt("num_voto") > 0) {
                gamesVote++;
                voteSum += p.optInt("num_voto");
            }
        }
        return new JSONObject().put("num_games", numGames).put("num_gol", gol).put("num_assist", assist)
                .put("num_games_vote", gamesVote).put("num_voto", gamesVote == 0 ? 0 : voteSum / gamesVote);
    }

    private Object updatePlayerConnection(JSONObject in) throws Exception {
        String owner = in.getString("gamesOwner");
        String oldId = owner + "##" + in.getString("oldUserId");
        String newId = in.getString("newUserId");
        for (JSONObject game : games.values()) {
            if (!isOwner(game, owner)) {
                continue;
            }
            for (JSONObject p : players(game)) {
                if (oldId.equals(p.optString("player_fb_id"))) {
                    p.put("player_fb_id", newId);
                }
            }
        }
        return "OK";
    }

    /** dt_game as JsonConverters writes it ("yyyy-MM-dd'T'HH:mm:ssZ"), or without the offset. */
    private static Date parseDate(String text) {
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    private Object nextGame(String caller) {
        Date now = new Date();
        JSONObject best = null;
        Date bestDate = null;
        for (JSONObject game : games.values()) {
            Date dt = parseDate(game.optString("dt_game"));
            if (dt == null || dt.before(now) || !"S".equals(game.optString("public"))
                    || !accepted(game, caller)) {
                continue;
            }
            if (bestDate == null || dt.before(bestDate)) {
                best = game;
                bestDate = dt;
            }
        }
        return best == null ? "" : best;
    }
}
