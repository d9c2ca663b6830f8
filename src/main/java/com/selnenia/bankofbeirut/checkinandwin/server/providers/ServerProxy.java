/*
 * Runs an HTTP download synchronously, parses the reply as a JSON envelope with an integer
 * Response code and a Data payload, and turns failure codes into exceptions. Every load overload
 * and loadResponse goes through execute, wrapping a request in a new HttpDownload first when given
 * one. The load overloads then convert the Data string into the requested class or type, while
 * loadResponse returns the envelope itself. A failed transfer raises ConnectivityException;
 * malformed JSON, error codes and unknown codes raise DataException.
 */
package com.selnenia.bankofbeirut.checkinandwin.server.providers;

import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.obtalia.reloaded.utils.ClassUtils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerProxy {

	/**
	 * Values read from the Response field; execute treats 1, 0 and -3 as success.
	 */
	public interface ServerCode{
		public static final int SERVER_SUCCESS = 1;
		public static final int SERVER_SUCCESS_EXIST = 0;
		public static final int SERVER_ERROR = -1;
		public static final int SERVER_APPLICATION_OFFLINE = -2;
		public static final int SERVER_ALREADY_CHECKED_IN = -3;
	}

	private static final String NETWORK_ERROR = "Please check your internet connection.";

	private static final String DATA_ERROR = "No data Found. Please Try again.";

	private static final String APPLICATION_OFFLINE = "Application is offline.";

	public static ServerResponse execute(HttpDownload http)
			throws DataException, ConnectivityException 
	{	
		try {
			HttpDownload.HttpDownloadResult result = http.startSync();

			if (result.getSuccess())
			{
				String response = result.getStringData();
				JSONObject json = new JSONObject(response);

				ServerResponse serverResponse = new ServerResponse();
				// getInt and get throw JSONException when a key is missing or not convertible,
				// which the catch below turns into a DataException with the generic message.
				serverResponse.Response = json.getInt("Response");
				// A JSON null Data becomes Java null; any other value is kept as a string, which
				// for objects and arrays is their JSON text.
				serverResponse.Data = JSONObject.NULL.equals(json.get("Data")) ? null : json.get("Data").toString();
			
				// Already-checked-in is returned like a success, so callers must inspect Response
				// to tell it apart.
				if (serverResponse.Response == ServerCode.SERVER_SUCCESS || serverResponse.Response == ServerCode.SERVER_SUCCESS_EXIST || serverResponse.Response == ServerCode.SERVER_ALREADY_CHECKED_IN)	
					return serverResponse;
				
				else if (serverResponse.Response == ServerCode.SERVER_ERROR)
				{	if(serverResponse.Data == null)
						throw new DataException(DATA_ERROR);
						else 
						throw new DataException(serverResponse.Data);
				}
				else if (serverResponse.Response == ServerCode.SERVER_APPLICATION_OFFLINE)
					throw new DataException(APPLICATION_OFFLINE);
				else
				{
					// Any other code, including values not listed in ServerCode, fails with the
					// generic data message.
					throw new DataException(DATA_ERROR);
				}
				

			}
			else
				throw new ConnectivityException(NETWORK_ERROR);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new DataException(DATA_ERROR);
			
			
				}
		
		
		
	}
	


	public static <T> T load(HttpDownload http, Class<T> clazz)
			throws ConnectivityException, DataException 
	{

		ServerResponse serverResponse = execute(http);
		
		// Classes that ClassUtils reports as primitive are parsed straight from the Data string;
		// all others go through JsonProvider, with Data passed as is.
		return ClassUtils.isPrimitive(clazz) ? ClassUtils.parseString(clazz,	serverResponse.Data) : JsonProvider.getObject(serverResponse.Data, clazz);
		
	}

	public static <T> T load(HttpDownload.HttpDownloadRequest request, Class<T> clazz)
			throws ConnectivityException, DataException {

		HttpDownload http = new HttpDownload(request);

		return load(http, clazz);
	}

	public static <T> T load(HttpDownload http, Type type)
		throws ConnectivityException, DataException 
	{
		
		ServerResponse serverResponse = execute(http);
		
		return JsonProvider.getObject(serverResponse.Data, type);
		
	}
	
	public static <T> T load(HttpDownload.HttpDownloadRequest request, Type type)
			throws ConnectivityException, DataException {

		HttpDownload http = new HttpDownload(request);

		return load(http, type);
	}

	public static ServerResponse loadResponse(HttpDownload.HttpDownloadRequest request) throws DataException , ConnectivityException{

		HttpDownload http = new HttpDownload(request);

		return execute(http);
	}
	


}
