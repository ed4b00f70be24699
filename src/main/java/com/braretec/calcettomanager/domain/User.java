/*
 * Holds an account's identifiers, credentials, display name, role and optional statistics.
 * toString and the String constructor form a round trip over seven fields joined by §, leaving out
 * googleClientId and stats. A non-blank salt is what marks the user as logged in, and invalidate
 * blanks the fields to log the user out.
 */
package com.braretec.calcettomanager.domain;

import java.io.Serializable;

public class User implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String facebookId;

	private String email;
	private String password;
	private String facebookAccessToken;
	private String googleClientId;
	private String name;
	private String salt;
	private String ruolo;
	private PlayerStatistics stats;

	public User()
	{
		invalidate();
	}

	public User(String serialObj)
	{
		// A limit of -1 keeps empty fields; toString ends with §, so the split yields eight parts
		// and the empty last one is ignored. Fewer than seven parts throws
		// ArrayIndexOutOfBoundsException.
		String[] aux = serialObj.split("§", -1);
		facebookId = aux[0];
		email = aux[1];
		password = aux[2];
		facebookAccessToken = aux[3];
		name = aux[4];
		salt = aux[5];
        ruolo = aux[6];
		stats = null;
	}

	public String getFacebookId()
	{
		return facebookId;
	}

	public void setFacebookId(String facebookId)
	{
		this.facebookId = facebookId;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getFacebookAccessToken()
	{
		return facebookAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken)
	{
		this.facebookAccessToken = facebookAccessToken;
	}

	public String getGoogleClientId()
	{
		return googleClientId;
	}

	public void setGoogleClientId(String googleClientId)
	{
		this.googleClientId = googleClientId;
	}

	public String getSalt()
	{
		return salt;
	}

	public void setSalt(String salt)
	{
		this.salt = salt;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Splits the name on underscores, capitalises each part and adds a space after it, e.g.
	 * "red_devils" gives "Red Devils " with a trailing space. An empty part or a null name lands
	 * in the catch and yields "Error", so an invalidated user shows "Error".
	 */
	public String getNameForm()
	{
		String s = "";
		try
		{
			// prima lettera maiuscola per ogni parola
			String[] aux = name.split("_");
			for (String c : aux)
			{
				s += c.substring(0, 1).toUpperCase() + c.substring(1) + " ";
			}
		}
		catch (Exception e)
		{
			s = "Error";
		}
		return s;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public boolean isLoggato()
	{
		// A null or blank salt means not logged in; invalidate sets it to empty.
		return salt != null && !salt.trim().equals("");
	}

	/**
	 * Blanks every serialised field and drops stats; googleClientId keeps its value.
	 */
	public void invalidate()
	{
		facebookId = "";
		email = "";
		password = "";
		facebookAccessToken = "";
		name = "";
		salt = "";
		stats = null;
        ruolo = "";
	}

	public PlayerStatistics getStats()
	{
		return stats;
	}

	public void setStats(PlayerStatistics stats)
	{
		this.stats = stats;
	}

	@Override
	public String toString()
	{
		return facebookId + "§" + email + "§" + password + "§" + facebookAccessToken + "§" + name + "§" + salt + "§" + ruolo + "§";
	}

    public String getRuolo() {
        return ruolo;
    }

    public void setRuolo(String ruolo) {
        this.ruolo = ruolo;
    }
}
