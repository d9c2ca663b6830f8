package com.obtalia.reloaded.caching;

import android.content.Context;

import com.obtalia.reloaded.networking.HttpDownloadBuffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps values as files in the app's cache folder, one file a key. The buffer it is attached to
 * turns values into bytes and back.
 */
public class FileCache<T> implements Cache<T> {
	private final File mDirectory;
	private HttpDownloadBuffer<T> mBuffer;

	public FileCache(Context context) {
		mDirectory = new File(context.getCacheDir(), "filecache");
		mDirectory.mkdirs();
	}

	public void setBuffer(HttpDownloadBuffer<T> buffer) {
		mBuffer = buffer;
	}

	private File getFile(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(mDirectory, new BigInteger(1, digest).toString(16));
		} catch (NoSuchAlgorithmException | IOException e) {
			return new File(mDirectory, String.valueOf(key.hashCode()));
		}
	}

	/**
	 * Null when nothing is stored under the key or the file cannot be read.
	 */
	@Override
	public T get(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int read; (read = in.read(chunk)) != -1;) {
				bytes.write(chunk, 0, read);
			}
			return mBuffer.decodeByteArray(bytes.toByteArray());
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A null value is not stored.
	 */
	@Override
	public void put(String key, T value) {
		if (value == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(getFile(key))) {
			out.write(mBuffer.encodeByteArray(value));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean contains(String key) {
		return getFile(key).exists();
	}
}
