package com.valnovan.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a stream into a file. The stream is read to its end but left open for its owner to
 * close.
 */
public class InputStreamToFile {

	private InputStream inputStream;

	public InputStreamToFile(InputStream in) {
		inputStream = in;
	}

	/**
	 * Returns false on any read or write error and leaves what was written so far. A failure to
	 * close is ignored.
	 */
	public boolean writeToFile(File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.w("InputStreamToFile", "Error writing " + file, e);
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
