package com.obtalia.reloaded.networking.exceptions;

/**
 * Thrown when a reply arrived but could not be read or was an error reply.
 */
public class DataException extends Exception {
	private static final long serialVersionUID = 1L;

	private static final String NO_DATA = "No data";

	public DataException(String message) {
		super(message);
	}

	public DataException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : NO_DATA, cause);
	}
}
