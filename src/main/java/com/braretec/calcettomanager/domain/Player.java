/*
 * Represents one player: identity, phone, facebookId, a selection state string and technical
 * ratings held in a PlayerData. Constructors build it from explicit values, from a twelve-column
 * CSV row that getArray writes back in the same order, or from a name alone with zero ratings. The
 * ratings feed getValore, which drives sorting and the one-decimal score. Per-match statistics are
 * created lazily on the first getStats call.
 */
package com.braretec.calcettomanager.domain;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Player implements Serializable, Comparable<Player> {

    private static final long serialVersionUID = 1L;

    private String nome;
    private String statoSelezione;
    private String numeroTelefono;
    private PlayerData data = new PlayerData();
    private String facebookId;
    private Long id;
    private PlayerStatistics stats;

    /**
     * Mappatura completa del player con tutti i campi tecnici
     */
    public Player(Long _id, String _nome, Integer _difesa, Integer _tiro, Integer _corsa, Integer _dribling, Integer _attacco, Integer _visione, Integer _passaggio, String _ruolo, String _numeroTelefono, String _facebookId) {
        this.id = _id;
        this.nome = _nome;
        this.data.setRuolo(_ruolo);
        this.data.setDifesa(_difesa);
        this.data.setTiro(_tiro);
        this.data.setCorsa(_corsa);
        this.data.setAttacco(_attacco);
        this.data.setDribling(_dribling);
        this.data.setPassaggio(_passaggio);
        this.data.setVisione(_visione);
        this.numeroTelefono = _numeroTelefono;
        // trim makes a null facebookId throw NullPointerException here, and the name-only
        // constructors pass through this path too.
        this.facebookId = _facebookId.trim();
        this.setStatoSelezione("");
    }

    /**
     * Mappatura completa del player a partire da una riga csv
     *
     * @param rigaCsv
     */
    public Player(String[] rigaCsv) {
        // Column layout: 0 id, 1 nome, 2 difesa, 3 tiro, 4 corsa, 5 dribling, 6 attacco, 7
        // visione, 8 passaggio, 9 ruolo, 10 telefono, 11 facebookId; a shorter row throws
        // ArrayIndexOutOfBoundsException and a non-numeric rating throws NumberFormatException.
        this.id = Long.valueOf(rigaCsv[0]);
        this.nome = rigaCsv[1];
        this.data.setRuolo(rigaCsv[9]);
        this.data.setDifesa(Integer.valueOf(rigaCsv[2]));
        this.data.setTiro(Integer.valueOf(rigaCsv[3]));
        this.data.setCorsa(Integer.valueOf(rigaCsv[4]));
        this.data.setAttacco(Integer.valueOf(rigaCsv[6]));
        this.data.setDribling(Integer.valueOf(rigaCsv[5]));
        this.data.setPassaggio(Integer.valueOf(rigaCsv[8]));
        this.data.setVisione(Integer.valueOf(rigaCsv[7]));
        this.numeroTelefono = rigaCsv[10];
        this.facebookId = rigaCsv[11].trim();
        this.setStatoSelezione("");
    }

    /**
     * Mappatura minima di un player (con solo il nome)
     *
     * @param _nome
     */
    public Player(String _nome) {
        this(_nome, "");
    }

    public Player(String _nome, char ruolo) {

        // Delegates to the name-only path, which sets ruolo to a blank, then overwrites it with
        // the given letter.
        this(_nome, "");

        // memorizza il ruolo
        this.getData().setRuolo(String.valueOf(ruolo));
    }

    public Player(String _nome, String _facebookId) {
        // All ratings 0, id 0, ruolo and phone a single space; hasTelefono trims, so that phone
        // counts as absent.
        this(0L, _nome, 0, 0, 0, 0, 0, 0, 0, " ", " ", _facebookId);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Divides the seven-rating average by ten and keeps at most one decimal, e.g. ratings summing
     * to 476 give 68 and then "6.8"; the decimal separator follows the default locale.
     */
    public String getPunteggio() {
        Float media = this.getValore();

        return new DecimalFormat("#.#").format(media / 10);
    }

    public Float getValore() {
        return data.getValore();
    }

    /**
     * Ascending by average rating; a null other player sorts before this one.
     */
    @Override
    public int compareTo(Player another) {
        if (another == null) {
            return 1;
        }
        return this.getValore().compareTo(another.getValore());
    }

    @Override
    public String toString() {
        // solo il nome del player
        return this.nome;
    }

    public String getNumeroTelefono() {
        return numeroTelefono;
    }

    public void setNumeroTelefono(String numeroTelefono) {
        this.numeroTelefono = numeroTelefono;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId.trim();
    }

    public PlayerData getData() {
        return this.data;
    }

    public boolean isCMUser()
    {
        // True for a non-empty facebookId that contains no dollar sign.
        return !facebookId.equals("") && !facebookId.contains("$");
    }

    public boolean hasTelefono()
    {
        return numeroTelefono != null && !numeroTelefono.trim().isEmpty();
    }

    public PlayerStatistics getStats() {
        if (stats == null) {
            stats = new PlayerStatistics();
        }
        return stats;
    }

    public String getStatoSelezione() {
        return statoSelezione;
    }

    public void setStatoSelezione(String statoSelezione) {
        this.statoSelezione = statoSelezione;
    }

    /**
     * Matches the exact state "?1"; isSelected below counts any state other than empty or "N", so
     * "?1" is also selected.
     */
    public boolean isSMS() {
    	return "?1".equals(statoSelezione);}

    public boolean isSelected() {
    	return !"".equals(statoSelezione) && !"N".equals(statoSelezione);}

	/**
	 * Inverse of the CSV constructor with the same column order, so a row built here rebuilds the
	 * same fields; a null id or rating throws on toString.
	 */
	public String[] getArray() {
        String[] rigaCsv = new String[]{
        getId().toString(),
                this.getNome(),
        this.getData().getDifesa().toString(),
        this.getData().getTiro().toString(),
        this.getData().getCorsa().toString(),
        this.getData().getDribling().toString(),
        this.getData().getAttacco().toString(),
        this.getData().getVisione().toString(),
        this.getData().getPassaggio().toString(),
        this.getData().getRuolo(),
        this.getNumeroTelefono(),
        this.getFacebookId()};

		return rigaCsv;
	}


}
