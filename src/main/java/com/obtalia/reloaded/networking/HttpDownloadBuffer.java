/*
 * Runs downloads on fixed-size thread pools and serves their results from a memory cache and an
 * optional second cache, keyed by each download's hash. A typed task goes first to the main
 * executor, which looks the key up in memory and then in the cache. On a miss it is passed to the
 * secondary executor, which checks again, then downloads synchronously, decodes the bytes, stores
 * the object and notifies the listener. decodeByteArray and encodeByteArray convert between raw
 * bytes and the stored type, and subclasses override them. The order flag sets whether queued
 * tasks run in arrival order or newest first.
 */
package com.obtalia.reloaded.networking;

import com.obtalia.reloaded.caching.Cache;
import com.obtalia.reloaded.caching.FileCache;
import com.obtalia.reloaded.caching.MemoryCache;
import com.obtalia.reloaded.networking.HttpDownload.HttpDownloadListener;
import com.obtalia.reloaded.networking.HttpDownload.HttpDownloadRequest;
import com.obtalia.reloaded.networking.HttpDownload.HttpDownloadResult;
import com.obtalia.reloaded.utils.lists.LinkedBlockingStack;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpDownloadBuffer<T> {

	@Deprecated
	public static final int CACHE_ENABLE = (1 << 1);

	@Deprecated
	public static final int CACHE_DISABLE = 0;

	/**
	 * Bit 0 of mode_mask: when set, both executors queue tasks on a LinkedBlockingStack so the
	 * most recently added task runs first; a value of 0 keeps FIFO order.
	 */
	public static final int ORDER_LIFO = (1 << 0);
	public static final int ORDER_FIFO = 0;

	/**
	 * Second-level cache, read after memory misses; null when none was given or when the
	 * constructor received a MemoryCache.
	 */
	private Cache<T> cache = null;
	private int concurrent = 1;
	/**
	 * Null unless the constructor enabled it; every read and write checks for null first.
	 */
	private MemoryCache<T> memory;
	private ExecutorService mainExecutor;
	/**
	 * Holds cache-miss tasks, so the network downloads run here and the main threads stay free for
	 * lookups.
	 */
	private ExecutorService secondaryExecutor;

	/**
	 * Receives the decoded object on a pool thread, or null when neither a cache nor the download
	 * produced one.
	 */
	public interface HttpBufferListener<T> {
		public void OnDownloadCompleted(HttpDownload sender, T result);
	}

	private class DataToLoad {
		public HttpDownload download;
		public String key;

		/**
		 * The hash key is computed once here and reused for every cache read and write of this
		 * task.
		 */
		public DataToLoad(HttpDownload download) {
			this.download = download;
			key = download.generateHash();
		}
	}

	@SuppressWarnings("unused")
	public T decodeByteArray(byte[] data) {
		return (T) data;
	}

	@SuppressWarnings("unused")
	public byte[] encodeByteArray(T data) {
		return (byte[]) data;
	}

	/**
	 * Each executor gets exactly concurrent threads, so up to twice that many tasks can run at
	 * once across both pools.
	 */
	public HttpDownloadBuffer(int mode_mask, int concurrent,
			Cache<T> cache, boolean withMemoryCache) {
		this.concurrent = concurrent;
		if (withMemoryCache) {
			memory = new MemoryCache<T>();
		}
		// A MemoryCache passed here is dropped, so the memory layer is set only by
		// withMemoryCache.
		this.cache = (cache instanceof MemoryCache) ? null : cache;
		if (this.cache != null) {
			((FileCache) cache).setBuffer(this);
		}
		boolean mode_fifo = true;
		// Only bit 0 is tested; any other bits in the mask have no effect.
		if ((mode_mask & ORDER_LIFO) != 0) {
			mode_fifo = false;
		}
		if (mode_fifo) {
			mainExecutor = Executors.newFixedThreadPool(concurrent);
			secondaryExecutor = Executors.newFixedThreadPool(concurrent);
		} else {
			// Core and maximum size are equal and keep-alive is 0, so the pool stays at a fixed
			// size while the stack queue hands out the newest task first.
			mainExecutor = new ThreadPoolExecutor(concurrent, concurrent, 0L,
					TimeUnit.MILLISECONDS, new LinkedBlockingStack());
			secondaryExecutor = new ThreadPoolExecutor(concurrent, concurrent,
					0L, TimeUnit.MILLISECONDS, new LinkedBlockingStack());
		}
	}

	@Deprecated
	public HttpDownloadBuffer(int mode_mask, int concurrent) {
		this(mode_mask, concurrent, null);
	}
	
	public HttpDownloadBuffer(int mode_mask, int concurrent,
			Cache<T> cache) {
		this(mode_mask, concurrent, cache, true);
	}

	/**
	 * Unlike the constructor, this neither filters out a MemoryCache nor calls setBuffer.
	 */
	public void setCache(Cache<T> cache) {
		this.cache = cache;
	}

	@Deprecated
	public HttpDownloadResult waitForTask(HttpDownloadRequest request) {
		WaitingListener listener = new WaitingListener();
		addTask(request, listener);
		// The calling thread spins here until a pool thread sets done.
		while (!listener.isFinished()) {

		}
		return listener.result;
	}

	private class WaitingListener implements HttpDownloadListener {
		volatile boolean done = false;
		HttpDownloadResult result = null;

		public boolean isFinished() {
			return done;
		}

		@Override
		public void OnDownloadCompleted(HttpDownload sender,
				HttpDownloadResult result) {
			// result must be visible before the waiting thread sees done
			this.result = result;
			done = true;
		}
	}

	@Deprecated
	private class DataLoader implements Runnable {

		DataToLoad dataToLoad;
		HttpDownloadListener listener;

		public DataLoader(DataToLoad dataToLoad, HttpDownloadListener listener) {
			this.dataToLoad = dataToLoad;
			this.listener = listener;
		}

		@Override
		public void run() {
			T o = null;
			String key = dataToLoad.key;
			try {
				if (memory != null)
					o = memory.get(key);
				if (o == null && cache != null) {
					o = cache.get(key);
				}
			} catch (OutOfMemoryError e) {
				// Do nothing
			}
			if (o != null) {
				HttpDownloadResult result = new HttpDownloadResult();
				result.setData(HttpDownloadBuffer.this
						.encodeByteArray(o));
				result.setSuccess(true);
				result.setResultCode(HttpURLConnection.HTTP_OK);
				listener.OnDownloadCompleted(dataToLoad.download, result);
			} else {
				HttpDownloadResult result = dataToLoad.download.startSync();
				if (result.getSuccess()) {
					try {
						o = HttpDownloadBuffer.this
								.decodeByteArray(result
										.getData());
						if (memory != null)
							memory.put(key, o);
						if (cache != null) {
							cache.put(dataToLoad.key, o);
						}

					} catch (OutOfMemoryError e) {

					}
				}
				listener.OnDownloadCompleted(dataToLoad.download, result);
			}
		}
	}

	private class BufferDataLoader implements Runnable {

		private DataToLoad dataToLoad;
		private HttpBufferListener<T> listener;

		public BufferDataLoader(DataToLoad data, HttpBufferListener<T> listener) {
			this.dataToLoad = data;
			this.listener = listener;
		}

		@Override
		public void run() {
			String key = dataToLoad.key;
			T object = null;
			try {
				if (memory != null)
					object = memory.get(key);
				if (object == null && cache != null) {
					object = cache.get(key);
					// Copies the cache hit into memory so the next lookup for this key stops at
					// the first layer.
					if (memory != null)
						memory.put(key, object);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (object == null) {
				// On a miss the task is re-queued on the secondary pool instead of downloading on
				// this thread.
				secondaryExecutor.submit(new SecondaryBufferDataLoader(
						dataToLoad, listener));
			} else {
				listener.OnDownloadCompleted(dataToLoad.download, object);
			}
		}

	}

	private class SecondaryBufferDataLoader implements Runnable {
		private DataToLoad dataToLoad;
		private HttpBufferListener<T> listener;

		public SecondaryBufferDataLoader(DataToLoad data,
				HttpBufferListener<T> listener) {
			this.dataToLoad = data;
			this.listener = listener;
		}

		@Override
		public void run() {
			String key = dataToLoad.key;
			T object = null;
			try {
				// Looking up again lets a task skip the download when another task stored the same
				// key while this one waited in the queue.
				if (memory != null)
					object = memory.get(key);
				if (object == null && cache != null) {
					object = cache.get(key);
					if (memory != null)
						memory.put(key, object);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (object == null) {
				HttpDownloadResult result = dataToLoad.download.startSync();
				if (result.getSuccess()) {
					try {
						object = decodeByteArray(result
								.getData());
						if (object != null) {
							// The contains checks keep an entry another task already stored for
							// this key.
							if (memory != null && !memory.contains(key))
								memory.put(key, object);
							if (cache != null && !cache.contains(key))
								cache.put(key, object);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
			listener.OnDownloadCompleted(dataToLoad.download, object);
		}
	}
	
	@Deprecated
	public void addTask(HttpDownload download, HttpDownloadListener listener) {
		DataToLoad data = new DataToLoad(download);
		mainExecutor.submit(new DataLoader(data, listener));
	}
	
	@Deprecated
	public void addTask(HttpDownloadRequest request,
			HttpDownloadListener listener) {
		HttpDownload download = new HttpDownload(request);
		addTask(download, listener);
	}

	/**
	 * Returns at once; the listener is called later on a pool thread.
	 */
	public void addTask(HttpDownload download, HttpBufferListener<T> listener) {
		DataToLoad data = new DataToLoad(download);
		mainExecutor.submit(new BufferDataLoader(data, listener));
	}
	
	public void addTask(HttpDownloadRequest request, HttpBufferListener<T> listener) {
		HttpDownload download = new HttpDownload(request);
		addTask(download, listener);
	}
	
	@Deprecated
	public void setMaxCached(int max_cached) {
	}

	@Deprecated 
	public void destroy() {
		// Tasks already queued still run; new submissions are rejected.
		mainExecutor.shutdown();
		secondaryExecutor.shutdown();
	}
}
