/*
 * Checked exception carrying a readable message, thrown by WebServiceClientSecured when no
 * internet connection is found.
 */
package com.braretec.calcettomanager.networking;

public class ConnectionException extends Exception {

	public ConnectionException(String errorMessage) {
		super(errorMessage);
	}
}
