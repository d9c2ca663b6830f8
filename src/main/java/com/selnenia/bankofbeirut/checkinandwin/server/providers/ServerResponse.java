package com.selnenia.bankofbeirut.checkinandwin.server.providers;

/**
 * Holds one parsed server reply; execute fills only Response and Data.
 */
public class ServerResponse {
	public int Response;
	public String Msg;
	public String Data;
	
}
