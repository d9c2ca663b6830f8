package com.obtalia.reloaded.networking.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtalia.reloaded.networking.exceptions.DataException;

import java.lang.reflect.Type;

/**
 * Maps JSON text onto objects with Gson. A null text maps to null; text that does not fit the
 * type is a DataException.
 */
public class JsonProvider {

	private static final Gson GSON = new Gson();
	private static final Gson GSON_EXPOSED = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static <T> T getObject(String json, Class<T> clazz) throws DataException {
		return getObject(GSON, json, clazz);
	}

	public static <T> T getObject(String json, Type type) throws DataException {
		return getObject(GSON, json, type);
	}

	/**
	 * Only fields marked with Gson's @Expose are read.
	 */
	public static <T> T getObjectExposed(String json, Class<T> clazz) throws DataException {
		return getObject(GSON_EXPOSED, json, clazz);
	}

	public static <T> T getObjectExposed(String json, Type type) throws DataException {
		return getObject(GSON_EXPOSED, json, type);
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	private static <T> T getObject(Gson gson, String json, Type type) throws DataException {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, type);
		} catch (RuntimeException e) {
			throw new DataException(e);
		}
	}
}
