/*
 * Specialises the download buffer for Android bitmaps. Downloaded bytes are decoded into a Bitmap,
 * by default downsampled toward a 500 by 500 target, and a Bitmap is compressed back to PNG bytes
 * when bytes are needed. Both constructors turn off the parent's memory layer, so only the given
 * cache holds bitmaps.
 */
package com.obtalia.reloaded.networking;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obtalia.reloaded.caching.Cache;

import java.io.ByteArrayOutputStream;

public class HttpImageBuffer extends HttpDownloadBuffer<Bitmap> {

	/**
	 * Target box for downsampling; if either side is zero or negative, the scale stays 1 and the
	 * image decodes at full size.
	 */
	private int approximativeWidth = WIDTH;
	private int approximativeHeight = HEIGHT;
	private static final int WIDTH = 500;
	private static final int HEIGHT = 500;
	private boolean mScaleBitmap = true;

	public HttpImageBuffer(int mode_mask, int concurrent,
			Cache<Bitmap> cache) {
		super(mode_mask, concurrent, cache, false);
	}

	public HttpImageBuffer(int mode_mask, int concurrent,
			Cache<Bitmap> cache, boolean scaleBitmap) {
		super(mode_mask, concurrent, cache, false);
		mScaleBitmap = scaleBitmap;
	}

	@Override
	public Bitmap decodeByteArray(byte[] data) {
		// With scaling off, the full-resolution image is decoded.
		return mScaleBitmap ? decodeBitmapScaled(data) : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void setScaleBitmap(boolean scale) {
		mScaleBitmap = scale;
	}
	
	public void setScaleBitmap(boolean scale, int approximativeWidth, int approximativeHeight) {
		mScaleBitmap = scale;
		this.approximativeWidth = approximativeWidth;
		this.approximativeHeight = approximativeHeight;
	}
	
	@Override
	public byte[] encodeByteArray(Bitmap data) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 does not change the output.
		data.compress(CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public Bitmap decodeBitmapScaled(byte[] data) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels, so the sample size
		// can be chosen before the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);

		int scale = 1;
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;

		if (approximativeWidth > 0 && approximativeHeight > 0) {
			int scaleW = 1;
			int scaleH = 1;
			if (outWidth > approximativeWidth) {
				float widthRatio = (float) outWidth / (float) approximativeWidth;
				// Adding 0.5 before truncating rounds to the nearest whole number: width 1300 with
				// a target of 500 gives 2.6, so 3, but 749 gives 1.498, which rounds to 1 and does
				// not reduce the image.
				scaleW = (int) (widthRatio + 0.5f);
			}
			if (outHeight > approximativeHeight) {
				float heightRatio = (float) outHeight / (float) approximativeHeight;
				scaleH = (int) (heightRatio + 0.5f);
			}
			// The larger factor wins. For example, 1300 by 900 against 500 by 500 gives 3 and 2,
			// so 3 is used, bringing both sides near or under the target.
			scale = scaleW > scaleH ? scaleW : scaleH;
		}

		final BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = scale;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options2);
		// undecodable data yields no bitmap
		if (bm == null) {
			return null;
		}
		
		Log.d("IMAGE_BUFFER"
				, "original:" + outWidth + "," + outHeight
				+ "   resized:" + bm.getWidth() + "," + bm.getHeight()
				+ "   approximative:" + approximativeWidth + "," + approximativeHeight);
		
		return bm;
	}

}
