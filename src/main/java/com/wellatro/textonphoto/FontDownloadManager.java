/*
 * Downloads one font on an AsyncTask from the font_download_url string with the file name
 * appended. doInBackground streams the body to disk and publishes running byte counts, keeping any
 * failure text in errorMessage. onPostExecute then reports either the file or that text. cancel()
 * acts only on the task from the latest startDownload call. After a cancel, both doInBackground
 * and onCancelled delete the file.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EventListener;

/**
 * Fetches one font file from the font server into PHONTO_FONT_DOWNLOADED_FILE. Listener calls
 * arrive on the UI thread; a cancelled or failed download leaves no file behind.
 */
public class FontDownloadManager {
	final static String TAG = "FontDownloadManager";

	/**
	 * Kept apart from TextToPhoto/fonts, so downloads are not listed under My fonts.
	 */
	public static final File PHONTO_FONT_DOWNLOADED_FILE = new File(Environment.getExternalStorageDirectory(), "TextToPhoto" + File.separator + "downloaded_fonts");

	/**
	 * The newest download only; an earlier task's reference is overwritten.
	 */
	private AsyncTask<Void, Integer, File> task;

	public interface OnDownloadListener extends EventListener {
		void onComplete(File file);
		void onError(String errorMessage);
		void onProgress(int count, int total);
	}

	public void startDownload(Context context, final String fileName, final OnDownloadListener listener) {
		// Read on the calling thread, since the context is not used inside the task.
		final String baseUrl = context.getString(R.string.font_download_url);
		task = new AsyncTask<Void, Integer, File>() {
			// Null means success. AsyncTask makes values set in doInBackground visible to
			// onPostExecute.
			String errorMessage;

			@Override
			protected File doInBackground(Void... params) {
				File file = new File(PHONTO_FONT_DOWNLOADED_FILE, fileName);
				HttpURLConnection connection = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					PHONTO_FONT_DOWNLOADED_FILE.mkdirs();
					// The name is appended directly, so the base URL must already end with its
					// path separator.
					connection = (HttpURLConnection) new URL(baseUrl + fileName).openConnection();
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						// Returns before the output file is opened, so nothing is left to delete;
						// the message reads like "404 Not Found" with the file name on a second
						// line.
						errorMessage = connection.getResponseCode() + " " + connection.getResponseMessage() + "\n" + fileName;
						return null;
					}
					// -1 when the server sends no length; it is passed on to onProgress unchanged.
					int total = connection.getContentLength();
					in = connection.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count = 0;
					int n;
					// The cancel flag is checked after every read, so a cancel stops the copy
					// within one 8 KB chunk.
					while ((n = in.read(buffer)) != -1 && !isCancelled()) {
						out.write(buffer, 0, n);
						count += n;
						publishProgress(count, total);
					}
				} catch (IOException e) {
					Log.e(TAG, "Failed to download " + fileName, e);
					errorMessage = e.getMessage();
				} finally {
					try {
						if (out != null) out.close();
						if (in != null) in.close();
					} catch (IOException e) {
						// ignore
					}
					if (connection != null) connection.disconnect();
				}
				// Deletes the partial file after an exception or a cancel, so a cut-off download
				// is not kept.
				if (errorMessage != null || isCancelled()) {
					file.delete();
					return null;
				}
				return file;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Bytes received so far, then the total from the Content-Length header.
				listener.onProgress(values[0], values[1]);
			}

			@Override
			protected void onCancelled(File file) {
				// A download that ended just before the cancel leaves its file too.
				if (file != null) {
					file.delete();
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null) {
					listener.onComplete(file);
				} else {
					listener.onError(errorMessage);
				}
			}
		};
		// execute() runs on AsyncTask's serial executor, so this task waits behind any task
		// already queued there.
		task.execute();
	}

	public void cancel() {
		if (task != null) {
			// Passing true also interrupts the worker thread; a cancelled task gets onCancelled
			// instead of onPostExecute.
			task.cancel(true);
		}
	}
}
