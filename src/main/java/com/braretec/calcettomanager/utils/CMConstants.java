/*
 * Holds the web service endpoint URLs as public static, non-final strings so setServer can rewrite
 * them at run time; two of them carry an {id} token in the path.
 */
package com.braretec.calcettomanager.utils;

public class CMConstants {
    // Webservice url
    public static String URL_WEB_SERVICE_LOGIN    = "https://calcetto-server.example/web/calcetto/api/connect/login.json";
    public static String URL_WEB_SERVICE_SAVEGAME = "https://calcetto-server.example/web/calcetto/wsse/saveGame.json";
    public static String URL_WEB_SERVICE_GAMELIST = "https://calcetto-server.example/web/calcetto/wsse/gameList.json";
    public static String URL_WEB_SERVICE_GAMELIST_INVITED = "https://calcetto-server.example/web/calcetto/wsse/gameListInvited.json";
    public static String URL_WEB_SERVICE_GAMELIST_CREATED = "https://calcetto-server.example/web/calcetto/wsse/gameListCreated.json";
    public static String URL_WEB_SERVICE_GAMEDETAILS = "https://calcetto-server.example/web/calcetto/wsse/{id}/gameDetails.json";
    public static String URL_WEB_SERVICE_INVITATIONSLIST = "https://calcetto-server.example/web/calcetto/wsse/invitationList.json";
    public static String URL_WEB_SERVICE_INVITATIONSCOUNT = "https://calcetto-server.example/web/calcetto/wsse/invitationCount.json";
    public static String URL_WEB_SERVICE_REPLY_INVITATIONS = "https://calcetto-server.example/web/calcetto/wsse/replyInvitation.json";
    public static String URL_WEB_SERVICE_USER_STATS = "https://calcetto-server.example/web/calcetto/wsse/userStatistics.json";
    public static String URL_WEB_SERVICE_DELETEGAME = "https://calcetto-server.example/web/calcetto/wsse/{id}/deleteGame.json";
    public static String URL_WEB_SERVICE_LINKUSER = "https://calcetto-server.example/web/calcetto/wsse/updatePlayerConnection.json";
    public static String URL_WEB_SERVICE_NEXT_GAME = "https://calcetto-server.example/web/calcetto/wsse/nextGame.json";

    /**
     * Puts the server's scheme, host and port (e.g. "http://127.0.0.1:8765") in front of every URL
     * path above.
     */
    public static void setServer(String server) {
        for (java.lang.reflect.Field f : CMConstants.class.getFields()) {
            try {
                String url = (String) f.get(null);
                f.set(null, server + url.substring(url.indexOf("/web/")));
            } catch (IllegalAccessException e) {
                // Reflection access failures surface as unchecked exceptions.
                throw new RuntimeException(e);
            }
        }
    }
}
