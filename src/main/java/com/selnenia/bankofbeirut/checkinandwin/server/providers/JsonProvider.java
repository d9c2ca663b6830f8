/*
 * Turns JSON into objects by handing it to the networking library's parser, and caches objects as
 * UTF-8 JSON files in a json folder of the app's private files directory. Store and cached-read
 * overloads pair up by name: the class name, the class name plus an underscore and a key, or an
 * explicit name. A value stored with a key must therefore be read with the same class and key.
 * Reading a name that was never stored throws DataException, and I/O errors are wrapped in it too.
 */
package com.selnenia.bankofbeirut.checkinandwin.server.providers;

import android.content.Context;

import com.obtalia.reloaded.networking.exceptions.DataException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Parses the server's JSON (through the library's JsonProvider) and keeps objects as JSON files in
 * the app's files folder: under their class name, under the class name and a key, or under a
 * name of their own. Reading what was never stored is a DataException.
 */
public class JsonProvider {

	public static <T> T getObject(String json, Class<T> clazz) throws DataException {
		return com.obtalia.reloaded.networking.json.JsonProvider.getObject(json, clazz);
	}

	public static <T> T getObject(String json, Type type) throws DataException {
		return com.obtalia.reloaded.networking.json.JsonProvider.getObject(json, type);
	}

	public static void storeObject(Context context, Object object) throws DataException {
		// Uses the runtime class. A subclass instance is stored under the subclass name, which a
		// read with the declared base class will not find.
		storeObject(context, object.getClass().getName(), object);
	}

	public static void storeObject(Context context, Object object, String key) throws DataException {
		storeObject(context, object.getClass().getName() + "_" + key, object);
	}

	public static void storeObject(Context context, String name, Object object) throws DataException {
		byte[] json = com.obtalia.reloaded.networking.json.JsonProvider.toJson(object).getBytes(StandardCharsets.UTF_8);
		// FileOutputStream truncates the file, so storing again replaces the earlier JSON rather
		// than appending to it.
		try (OutputStream out = new FileOutputStream(getFile(context, name))) {
			out.write(json);
		} catch (IOException e) {
			throw new DataException(e);
		}
	}

	public static <T> T getCachedObject(Context context, Class<T> clazz) throws DataException {
		return getObject(read(context, clazz.getName()), clazz);
	}

	public static <T> T getCachedObject(Context context, Class<T> clazz, String key) throws DataException {
		return getObject(read(context, clazz.getName() + "_" + key), clazz);
	}

	public static <T> T getCachedObject(Context context, String name, Type type) throws DataException {
		return getObject(read(context, name), type);
	}

	private static String read(Context context, String name) throws DataException {
		File file = getFile(context, name);
		if (!file.exists()) {
			throw new DataException("Nothing cached under " + name);
		}
		try (InputStream in = new FileInputStream(file)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new DataException(e);
		}
	}

	private static File getFile(Context context, String name) {
		File dir = new File(context.getFilesDir(), "json");
		// Creates the folder on first use. Its result is not checked, so a failure only shows when
		// the stream opens.
		dir.mkdirs();
		// Any character that is not a letter, digit, dot, underscore or hyphen becomes an
		// underscore. Keys a/b and a:b therefore share one file.
		return new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
	}
}
