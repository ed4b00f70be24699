/*
 * Checked exception that carries only an error message.
 */
package com.braretec.calcettomanager.utils;

public class SendSMSException extends Exception {
	public SendSMSException(String errorMessage){
		super(errorMessage);
	}
}
