package com.obtalia.reloaded.caching;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps values in memory for the life of the process. A null value is accepted and reads back as
 * a miss.
 */
public class MemoryCache<T> implements Cache<T> {
	private final Map<String, T> mEntries = Collections.synchronizedMap(new HashMap<String, T>());

	@Override
	public T get(String key) {
		return mEntries.get(key);
	}

	@Override
	public void put(String key, T value) {
		mEntries.put(key, value);
	}

	@Override
	public boolean contains(String key) {
		return mEntries.get(key) != null;
	}
}
