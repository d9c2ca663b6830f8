package com.obtalia.reloaded.caching;

/**
 * A store of values by key, used by HttpDownloadBuffer to skip downloads it already made.
 */
public interface Cache<T> {
	public T get(String key);

	public void put(String key, T value);

	public boolean contains(String key);
}
