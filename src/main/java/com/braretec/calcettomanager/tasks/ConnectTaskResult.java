/*
 * Carries the outcome of ConnectAsyncTask: the User constructor marks OK, the Exception
 * constructor marks ERROR, and the getter for whichever field was not set returns null.
 */
package com.braretec.calcettomanager.tasks;

import com.braretec.calcettomanager.domain.User;

public class ConnectTaskResult{

	public enum TipoEsito{OK,ERROR};
	
	private TipoEsito esito;
	private Exception error;
	private User user;

	public ConnectTaskResult(User _user) {
		this.esito = TipoEsito.OK;
		this.user = _user;
	}

	public ConnectTaskResult(Exception _err) {
		this.esito = TipoEsito.ERROR;
		this.error = _err;
	}

	public Exception getError() {
		return error;
	}

	public TipoEsito getEsito() {
		return esito;
	}

	public User getUser() {
		return user;
	}

}
