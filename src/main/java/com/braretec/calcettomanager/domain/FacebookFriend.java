package com.braretec.calcettomanager.domain;

/**
 * A Facebook friend of the current user. toString and the String constructor round-trip
 * "id#name".
 */
public class FacebookFriend {
	private String id = "";
	private String nome = "";

	public FacebookFriend() {
	}

	public FacebookFriend(String serialObj) {
		String[] aux = serialObj.split("#", 2);
		id = aux[0];
		nome = aux.length > 1 ? aux[1] : "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	@Override
	public String toString() {
		return id + "#" + nome;
	}
}
