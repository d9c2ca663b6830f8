package com.selnenia.bankofbeirut.checkinandwin.server.providers;

import android.content.Context;
import android.graphics.Bitmap;

import com.obtalia.reloaded.caching.FileCache;
import com.obtalia.reloaded.caching.MemoryCache;
import com.obtalia.reloaded.networking.HttpDownloadBuffer;
import com.obtalia.reloaded.networking.HttpImageBuffer;

public class BufferProvider {

	private FileCache<Bitmap> mImageCache;
	private HttpImageBuffer mImageBuffer;
	
	private MemoryCache<byte[]> mMemoryCache;
	private HttpDownloadBuffer<byte[]> mDataBuffer;
	
	public BufferProvider(Context context) {
		mImageCache = new FileCache<Bitmap>(context);
		mMemoryCache = new MemoryCache<byte[]>();
		// Both buffers run newest first on five threads; images go through the file cache and raw
		// bytes through the in-memory cache.
		mImageBuffer = new HttpImageBuffer(HttpDownloadBuffer.ORDER_LIFO, 5, mImageCache);
		mDataBuffer = new HttpDownloadBuffer<byte[]>(HttpDownloadBuffer.ORDER_LIFO, 5, mMemoryCache);
	}
	
	/**
	 * The same buffer instance is returned on every call, so callers share one cache per provider.
	 */
	public HttpImageBuffer getImageBuffer() {
		return mImageBuffer;
	}
	
    public HttpDownloadBuffer<byte[]> getDataBuffer() {
		return mDataBuffer;
	}
}
