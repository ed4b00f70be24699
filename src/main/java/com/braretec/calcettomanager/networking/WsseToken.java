/*
 * Builds the two headers of a WSSE request for one user: a fixed Authorization value and a
 * UsernameToken that uses the Facebook id as username. Each call to getWsseHeader makes a fresh
 * random nonce and a new creation time, so each header differs and is built per request.
 */
package com.braretec.calcettomanager.networking;

import android.util.Base64;

import com.braretec.calcettomanager.domain.User;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * WSSE UsernameToken headers for the user: digest = Base64(SHA-1(nonce + created + password)).
 */
public class WsseToken {
    private User user;

    public WsseToken(User user) {
        this.user = user;
    }

    public String getAuthorizationHeader() {
        return "WSSE profile=\"UsernameToken\"";
    }

    public String getWsseHeader() {
        try {
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            // Locale.US keeps the digits ASCII whatever the device locale, and the UTC zone makes
            // the literal Z in the pattern true.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String created = sdf.format(new Date());
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            // The nonce is hashed as raw bytes but sent Base64-encoded, so the server must decode
            // it before it checks the digest.
            sha1.update(nonce);
            sha1.update(created.getBytes("UTF-8"));
            sha1.update(user.getPassword().getBytes("UTF-8"));
            String digest = Base64.encodeToString(sha1.digest(), Base64.NO_WRAP);
            return "UsernameToken Username=\"" + user.getFacebookId() + "\", PasswordDigest=\"" + digest
                    + "\", Nonce=\"" + Base64.encodeToString(nonce, Base64.NO_WRAP) + "\", Created=\"" + created + "\"";
        } catch (Exception e) {
            // Checked exceptions, such as a missing SHA-1 or UTF-8, become unchecked, so callers
            // need no try block.
            throw new RuntimeException(e);
        }
    }
}
