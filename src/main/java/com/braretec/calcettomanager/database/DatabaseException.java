/*
 * Checked exception for database failures, built either with or without a message.
 */
package com.braretec.calcettomanager.database;

public class DatabaseException extends Exception {
    private static final long serialVersionUID = 1981L;

    public DatabaseException() {
        super();
    }

    public DatabaseException(String s) {
        super(s);
    }
}
