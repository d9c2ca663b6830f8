package com.selnenia.bankofbeirut.checkinandwin.composites;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.obtalia.reloaded.networking.HttpDownload;
import com.obtalia.reloaded.networking.HttpDownloadBuffer;
import com.selnenia.bankofbeirut.checkinandwin.server.providers.BufferProvider;

/**
 * Shows images from URLs in ImageViews. The image comes through BufferProvider's image buffer, so
 * one already fetched is read from its file cache instead of the network.
 */
public class ImageLoader {
	private final BufferProvider mBufferProvider;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		mBufferProvider = new BufferProvider(context.getApplicationContext());
	}

	/**
	 * Sets the bitmap on the main thread once it is there, unless the view was given another URL
	 * meanwhile. On failure the view keeps what it shows.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null) {
			return;
		}
		imageView.setTag(url);
		mBufferProvider.getImageBuffer().addTask(new HttpDownload(url),
				new HttpDownloadBuffer.HttpBufferListener<Bitmap>() {
					@Override
					public void OnDownloadCompleted(HttpDownload sender, final Bitmap result) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result != null && url.equals(imageView.getTag())) {
									imageView.setImageBitmap(result);
								}
							}
						});
					}
				});
	}
}
