package com.obtalia.reloaded.networking.exceptions;

public class ConnectivityException extends Exception {
	private static final long serialVersionUID = 1L;

	private static final String NO_CONNECTION = "No connection";
	
	public ConnectivityException(String message) {
		super(message);
	}
	
	/**
	 * Without a message, the exception reports the generic "No connection" text.
	 */
	public ConnectivityException() {
		super(NO_CONNECTION);
	}
}
