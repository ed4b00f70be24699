package com.braretec.calcettomanager.domain;

/**
 * A stored soccer field, known by its description.
 */
public class SoccerField {
	private String descrizione;

	public SoccerField(String descrizione) {
		this.descrizione = descrizione;
	}

	public String getDescrizione() {
		return descrizione;
	}
}
