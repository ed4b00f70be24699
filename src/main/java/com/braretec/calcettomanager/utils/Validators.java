package com.braretec.calcettomanager.utils;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validators {

	public static String validatePassword(String nuovaPassword) {
		/*
		 * Restituisce "OK" se la password è valida, altrimenti un messaggio di errore. 
		 * La password deve contenere da 4 a 20 caratteri e non può iniziare con un carattere di spaziatura;
		 * dopo uno spazio sono ammessi solo altri spazi.
		 * Se nuovaPassword è la stringa vuota, la validazione supera sempre.
		 */
		String esito;
		if (nuovaPassword.equals("")) {
			esito = "OK";
		}
		else {
            Pattern pattern;
            Matcher matcher;
            
            // Examples: "abcd" and "abcd  " pass, "ab cd" fails because a non-space follows a
            // space, and " abcd" fails on its leading space.
            String password_pattern = "((?!\\s)\\A)(\\s|(?<!\\s)\\S){4,20}\\Z";			
			pattern = Pattern.compile(password_pattern);
			matcher = pattern.matcher(nuovaPassword);
			// matches() tests the whole string, so the length limit of 4 to 20 applies to the full
			// password.
			if (!matcher.matches()) {
				esito = "Password non valida";
			}
			else
				esito = "OK";
		}
		
		return esito;
	}

	public static String validateEmail(String emailAddress) {
		/*
		 * Restituisce "OK" se la email address è valida, altrimenti un messaggio di errore.
		 * Se emailAddress è la stringa vuota, la validazione supera sempre.
		 */
	    String esito = "";
		if (emailAddress.equals("")) {
			esito = "OK";
		}
		else {
			// Uses Android's built-in address pattern; only a full match is accepted.
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Matcher matcher = emailPattern.matcher(emailAddress);
			if (!matcher.matches()) {
				esito = "Indirizzo email non valido";
			}
			else {
				esito = "OK";
			}
		}
		return esito;
	}
	
	
}
