/*
 * Turns a synchronous HTTP download into a typed server response, and from there into a value the
 * caller chooses. execute downloads the body, parses it as a JSON object, creates the response
 * class given as the subclass's type argument, and copies each top-level JSON value into the field
 * of the same name. It then stores the object as the last response and calls handleResponse. The
 * load and loadExposed overloads run execute and convert the string that getDataString extracts.
 * Primitive-like class types are parsed directly, and everything else goes through JsonProvider's
 * normal or exposed conversion.
 */
package com.obtalia.reloaded.networking;

import com.obtalia.reloaded.networking.HttpDownload.HttpDownloadRequest;
import com.obtalia.reloaded.networking.HttpDownload.HttpDownloadResult;
import com.obtalia.reloaded.networking.exceptions.ConnectivityException;
import com.obtalia.reloaded.networking.exceptions.DataException;
import com.obtalia.reloaded.networking.json.JsonProvider;
import com.obtalia.reloaded.utils.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class HttpServerProxy<ServerResponse> {
	
	/**
	 * Read again from the subclass declaration on every execute call.
	 */
	protected Class<ServerResponse> responseClass;
	private ServerResponse responseBuffer;

	protected abstract String getDataString(ServerResponse response);
	
	protected abstract void handleResponse(ServerResponse response) throws DataException;
	
	/**
	 * The default ignores the raw download result; override it to inspect status or headers
	 * alongside the parsed response.
	 */
	protected void handleResponse(HttpDownloadResult result, ServerResponse response) throws DataException {
		handleResponse(response);
	}
	
	/**
	 * An unsuccessful download throws ConnectivityException. Any exception after that, including a
	 * DataException from handleResponse, is wrapped in a new DataException.
	 */
	public ServerResponse execute(HttpDownload download) throws ConnectivityException, DataException {
		HttpDownloadResult result = download.startSync();
	
		if(!result.getSuccess()) {
			throw new ConnectivityException();
		}
		
		try {
			String message = result.getStringData();
			JSONObject json = new JSONObject(message);

			Iterator<String> i = json.keys();
			
			// Works only when the runtime class directly extends this class with a concrete
			// argument, such as a subclass declared as HttpServerProxy<MyResponse>. The response
			// class also needs an accessible no-argument constructor; otherwise the failure
			// surfaces as a DataException.
			responseClass = (Class<ServerResponse>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			ServerResponse response = responseClass.newInstance();
			
			while (i.hasNext()) {
				String fieldName = i.next();
				// Nested objects and arrays become their JSON text here, and a JSON null becomes
				// the string "null".
				String fieldData = json.get(fieldName).toString();
				// The field is looked up in the response class and then in its superclasses; a JSON
				// key with no matching field is skipped.
				Field target = null;
				for (Class<?> type = responseClass; target == null && type != null; type = type.getSuperclass()) {
					try {
						target = type.getDeclaredField(fieldName);
					} catch (NoSuchFieldException e) {
						// not declared at this level
					}
				}
				// A "null" value is skipped, so that field keeps its default value.
				if(target != null && !fieldData.equals("null")){
					// Primitive fields are parsed from the text through the wrapper type; all
					// other fields are deserialised from the JSON text.
					if(ClassUtils.isPrimitive(target.getType())){
						Class<?> wrapper = ClassUtils.getWrapperFromPrimitive(target.getType());
						target.set(response, ClassUtils.parseString(wrapper, fieldData));
					} else {
						target.set(response, JsonProvider.getObject(fieldData, target.getType()));
					}
				}
			}
			
			// Set before handleResponse, so getLastResponse returns this object even if
			// handleResponse then throws.
			responseBuffer = response;
			
			handleResponse(result, response);
			
			return response;
			
		} catch (Exception e) {
			throw new DataException(e);
		}
	}
		
	/**
	 * Null until the first execute call gets past parsing.
	 */
	public ServerResponse getLastResponse(){
		return responseBuffer;
	}

	public <T> T load(HttpDownload download, Class<T> classType) throws ConnectivityException, DataException {		
		ServerResponse response = execute(download);
		// A primitive-like classType is parsed straight from the data string; any other type is
		// deserialised as JSON.
		return ClassUtils.isPrimitive(classType)
						? (T) ClassUtils.parseString(classType, getDataString(response))
						: (T) JsonProvider.getObject(getDataString(response), classType);
	}

	public <T> T load(HttpDownloadRequest request, Class<T> classType) throws ConnectivityException, DataException {
		HttpDownload http = new HttpDownload(request);
		return load(http, classType);
	}
	
	/**
	 * Has no primitive branch, so the data string must be JSON; this overload serves generic types
	 * that a Class cannot express.
	 */
	public <T> T load(HttpDownload download, Type type) throws ConnectivityException, DataException {
		ServerResponse response = execute(download);
		return JsonProvider.getObject(getDataString(response), type);
	}

	public <T> T load(HttpDownloadRequest request, Type type) throws ConnectivityException, DataException {
		HttpDownload http = new HttpDownload(request);
		return load(http, type);
	}

	/**
	 * Same as load except that non-primitive types go through JsonProvider's exposed conversion.
	 */
	public <T> T loadExposed(HttpDownload download, Class<T> classType) throws ConnectivityException, DataException {
		ServerResponse response = execute(download);
		return ClassUtils.isPrimitive(classType)
					? (T) ClassUtils.parseString(classType, getDataString(response))
					: (T) JsonProvider.getObjectExposed(getDataString(response), classType);
	}

	public <T> T loadExposed(HttpDownloadRequest request, Class<T> classType) throws ConnectivityException, DataException {
		HttpDownload http = new HttpDownload(request);
		return loadExposed(http, classType);
	}
	
	public <T> T loadExposed(HttpDownload download, Type type) throws ConnectivityException, DataException {
		ServerResponse response = execute(download);
		return JsonProvider.getObjectExposed(getDataString(response), type);
	}

	public <T> T loadExposed(HttpDownloadRequest request, Type type) throws ConnectivityException, DataException {
		HttpDownload http = new HttpDownload(request);
		return loadExposed(http, type);
	}

}
