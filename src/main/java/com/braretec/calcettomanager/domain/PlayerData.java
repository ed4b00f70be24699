/*
 * Holds a player's seven integer ratings and a role string; Player owns one instance and forwards
 * getValore to it. All fields start null, so every rating must be set before getValore is called.
 */
package com.braretec.calcettomanager.domain;

import java.io.Serializable;

/**
 * Contiene tutti i dati anagrafici e tecnici del giocatore
 */
public class PlayerData implements Serializable {
    private Integer difesa;
    private Integer tiro;
    private Integer corsa;
    private Integer dribling;
    private Integer attacco;
    private Integer visione;
    private Integer passaggio;
    private String ruolo;

    public Integer getDifesa() {
        return difesa;
    }

    public void setDifesa(Integer difesa) {
        this.difesa = difesa;
    }

    public Integer getTiro() {
        return tiro;
    }

    public void setTiro(Integer tiro) {
        this.tiro = tiro;
    }

    public Integer getCorsa() {
        return corsa;
    }

    public void setCorsa(Integer corsa) {
        this.corsa = corsa;
    }

    public Integer getDribling() {
        return dribling;
    }

    public void setDribling(Integer dribling) {
        this.dribling = dribling;
    }

    public Integer getAttacco() {
        return attacco;
    }

    public void setAttacco(Integer attacco) {
        this.attacco = attacco;
    }

    public Integer getVisione() {
        return visione;
    }

    public void setVisione(Integer visione) {
        this.visione = visione;
    }

    public Integer getPassaggio() {
        return passaggio;
    }

    public void setPassaggio(Integer passaggio) {
        this.passaggio = passaggio;
    }

    public String getRuolo() {
        return ruolo;
    }

    public void setRuolo(String ruolo) {
        this.ruolo = ruolo;
    }

    /**
     * Sums the seven ratings as an int, then divides by 7 in float, e.g. a sum of 490 gives 70.0
     * and 476 gives 68.0; any null rating throws NullPointerException on unboxing.
     */
    public Float getValore()
    {
    	Float tot = (float) (difesa + tiro+ corsa+ dribling+ attacco + visione+ passaggio);
    	Float media = tot / 7F;
    	return media;
    }
}
