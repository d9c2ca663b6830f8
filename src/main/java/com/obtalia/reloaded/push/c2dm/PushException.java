package com.obtalia.reloaded.push.c2dm;

/**
 * Thrown for every push server failure: transport errors, negative response codes, unparseable
 * replies and missing local data.
 */
public class PushException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public PushException(String message) {
		super(message);
	}
	
	public PushException() {
		super();
	}
}
