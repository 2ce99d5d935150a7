// Stand-in for the kjframe library class, written for this project.
package org.kymjs.kjframe.http;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

import android.content.Context;

/**
 * Reply cache kept as files in the app's cache dir, one per key: the expiry time, then the body.
 * Expired entries stay readable until removed.
 */
public class Cache {

	/** Marks the entry expired, so the next cached request goes to the network; the data stays. */
	public synchronized void invalidate(String key, boolean fullExpire) {
		File f = file(key);
		if (f.exists()) {
			try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
				raf.writeLong(0);
			} catch (IOException e) {
				f.delete();
			}
		}
	}

	/** The stored body, or null; with freshOnly, null also when it has expired. */
	public synchronized byte[] get(String key, boolean freshOnly) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			if (in.readLong() <= System.currentTimeMillis() && freshOnly) {
				return null;
			}
			byte[] data = new byte[(int) f.length() - 8];
			in.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void put(String key, byte[] data, long keepMillis) {
		File f = file(key);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeLong(System.currentTimeMillis() + keepMillis);
			out.write(data);
		} catch (IOException e) {
			f.delete();
		}
	}

	public synchronized void remove(String key) {
		file(key).delete();
	}

	public synchronized void clean() {
		File[] files = dir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private static File dir() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			File dir = new File(app.getCacheDir(), "kjhttp");
			dir.mkdirs();
			return dir;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File file(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			return new File(dir(), String.format("%032x", new BigInteger(1, md5)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
