/*
 * Tests HttpImageBuffer's bitmap encoding and size-reducing decoding, and FileCache's storage of
 * bitmaps by key. Native graphics mode makes real PNG bytes that can be decoded again. The buffer
 * is built in FIFO order over the same file cache that the second test uses directly.
 */
package com.obtalia.reloaded.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.obtalia.reloaded.caching.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBufferTest {
	private final FileCache<Bitmap> cache = new FileCache<Bitmap>(RuntimeEnvironment.getApplication());
	private final HttpImageBuffer buffer = new HttpImageBuffer(HttpDownloadBuffer.ORDER_FIFO, 1, cache);

	/**
	 * PNG bytes of a solid blue image of the given size. The buffer encodes them itself, so
	 * decoding is checked against its own encoding.
	 */
	private byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		return buffer.encodeByteArray(bitmap);
	}

	@Test
	public void largeImagesAreSubsampledTowardTheTargetSize() {
		// A 1000×400 image decodes at 500×200, while 300×200 stays whole. Large inputs are
		// subsampled by a whole factor and keep their aspect ratio.
		Bitmap big = buffer.decodeByteArray(png(1000, 400));
		assertEquals(500, big.getWidth());
		assertEquals(200, big.getHeight());
		Bitmap small = buffer.decodeByteArray(png(300, 200));
		assertEquals(300, small.getWidth());
		// With target sizes of zero, the same image comes back at its full width of 1000.
		buffer.setScaleBitmap(true, 0, 0);
		assertEquals(1000, buffer.decodeByteArray(png(1000, 400)).getWidth());
		// Bytes that are not an image give null rather than an exception.
		assertNull(buffer.decodeByteArray(new byte[] { 1, 2, 3 }));
	}

	@Test
	public void fileCacheKeepsBitmapsByKey() {
		assertFalse(cache.contains("http://localhost/a.png"));
		assertNull(cache.get("http://localhost/a.png"));
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		cache.put("http://localhost/a.png", bitmap);
		assertTrue(cache.contains("http://localhost/a.png"));
		Bitmap read = cache.get("http://localhost/a.png");
		assertEquals(40, read.getWidth());
		// The pixel read back has the stored colour, so the cache keeps the bitmap's content, not
		// just its size.
		assertEquals(Color.RED, read.getPixel(3, 3));
		assertFalse(cache.contains("http://localhost/b.png"));
	}
}
