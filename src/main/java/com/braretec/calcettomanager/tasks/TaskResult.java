/*
 * Generic task outcome: a result object marks OK, and an exception marks CONNECTION_ERROR when it
 * is a ConnectionException or subclass and ERROR otherwise, so callers can branch on network
 * failures separately.
 */
package com.braretec.calcettomanager.tasks;

import com.braretec.calcettomanager.networking.ConnectionException;

public class TaskResult<T> {

	public enum TipoEsito {OK,ERROR,CONNECTION_ERROR};
	
	private TipoEsito esito;
	private Exception error;
	private T resultObject;

	public TaskResult(T _resultObject) {
		this.esito = TipoEsito.OK;
		this.resultObject = _resultObject;
	}

	public TaskResult(Exception _err) {
		if (_err instanceof ConnectionException){
			this.esito = TipoEsito.CONNECTION_ERROR;
		} else {
			this.esito = TipoEsito.ERROR;
		}
		this.error = _err;
	}

	public Exception getError() {
		return error;
	}

	public TipoEsito getEsito() {
		return esito;
	}

	public T getResultObject() {
		return resultObject;
	}

}
