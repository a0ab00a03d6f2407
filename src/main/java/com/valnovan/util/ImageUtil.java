/*
 * Saves bitmaps or streams to files, returns file paths in folders under external storage or the
 * app's external cache, and rebuilds a bitmap as a mutable copy. The saveToFile overloads lead to
 * either the three-argument bitmap version or InputStreamToFile. tmpFile and cacheFile each make
 * sure their directory and a .nomedia marker exist before returning a File inside that directory.
 * convertToMutable uses cacheFile to get its scratch file "temp.tmp".
 */
package com.valnovan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Image / File utility methods.
 */
public class ImageUtil {
	/**
	 * Save bitmap as PNG to the given file.
	 *
	 * @param bitmap - bitmap to save
	 * @param saveFile - File to save to
	 */
	public static boolean saveToFile(Bitmap bitmap, File saveFile){
		return saveToFile(bitmap,saveFile,Bitmap.CompressFormat.PNG);
	}

	public static boolean saveToFile(Bitmap bitmap, File saveFile, Bitmap.CompressFormat format) {
		boolean toStorage;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile.getPath());
			// The result is whatever compress reports, at quality 100, the top of its 0 to 100
			// range.
			toStorage = bitmap.compress(format, 100, fos);
		} catch (Exception e) {
			// Any exception, including a null bitmap, becomes a false return instead of reaching
			// the caller.
			Log.w("ExternalStorage", "Error writing " + saveFile, e);
			e.printStackTrace();
			toStorage = false;
		} finally {
			// fos stays null when the stream could not be opened, so there is nothing to flush or
			// close.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return toStorage;
	}

	public static boolean saveToFile(InputStream inputStream, File saveFile){
		InputStreamToFile isf = new InputStreamToFile(inputStream);
		return isf.writeToFile(saveFile);
	}

	public static File tmpFile(String fileName){
		return tmpFile(fileName,true);
	}

	public static File tmpFile(String fileName, boolean deleteTmpFile) {
		File file = null;
		File dir = new File (Environment.getExternalStorageDirectory(), "TextToPhoto"+ File.separator+ "tmp");
		if(!dir.exists()){
			dir.mkdirs();
		}

		// The .nomedia marker keeps the Android media scanner from listing the folder's images in
		// galleries.
		File nonMediaFile = new File(dir,".nomedia");
		if(!nonMediaFile.exists()){
			try {
				nonMediaFile.createNewFile();
			} catch (IOException e) {
				Log.e("nonMediaFile","Failed to create nomedia file "+e.getMessage());
				e.printStackTrace();
			}
		}

		file = new File(dir, fileName);
		// delete tmp file so you get a fresh one
		if(deleteTmpFile && file.exists()) file.delete();
		return file;
	}

	public static File cacheFile(Context ctx,String fileName) {
		File file = null;
		File dir = ctx.getExternalCacheDir();
		// getExternalCacheDir returns null when external storage is unavailable, so a folder
		// beside the tmp folder is used instead.
		if(dir == null){
			dir = new File (Environment.getExternalStorageDirectory(), "TextToPhoto"+ File.separator+ "cache");
		}
		if(!dir.exists()){
			dir.mkdirs();
		}

		File nonMediaFile = new File(dir,".nomedia");
		if(!nonMediaFile.exists()){
			try {
				nonMediaFile.createNewFile();
			} catch (IOException e) {
				Log.e("nonMediaFile","Failed to create nomedia file "+e.getMessage());
				e.printStackTrace();
			}
		}

		// Only a path is built; the file itself is not created here.
		file = new File(dir, fileName);
		return file;
	}


	/**
	 * Convert immutable bitmap to mutable one so you can work in Canvas
	 */
	public static Bitmap convertToMutable(Context context, Bitmap imgIn) {
		FileChannel channel = null;
		RandomAccessFile randomAccessFile = null;

		// The input is returned unchanged if an IOException is thrown before either conversion
		// branch finishes.
		Bitmap outputImg = imgIn;

		try {
			final File file = ImageUtil.cacheFile(context,"temp.tmp");

			randomAccessFile = new RandomAccessFile(file, "rw");

			final int width = imgIn.getWidth();
			final int height = imgIn.getHeight();

			Bitmap.Config config;

			if(imgIn.getConfig() == null){
				outputImg = imgIn.copy( Bitmap.Config.ARGB_8888, true);
				imgIn.recycle();
			} else {
				config = imgIn.getConfig();

				channel = randomAccessFile.getChannel();
				// The mapping is sized to the pixel data, for example 400 row bytes times 50 rows
				// gives 20000 bytes.
				final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0,
						imgIn.getRowBytes() * height);
				imgIn.copyPixelsToBuffer(map);
				// recycle the source bitmap, this will be send to the GC
				imgIn.recycle();
				// The source pixels now live only in the mapped file, so dropping the source
				// before allocating the copy keeps two full bitmaps out of memory at once.
				imgIn = null;
				System.gc();
				// create a new bitmap to get the hold the pixels
				outputImg = Bitmap.createBitmap(width, height, config);

				// copyPixelsToBuffer moved the buffer position to the end, so it must be rewound
				// before reading back.
				map.position(0);

				// load it back from temporary
				outputImg.copyPixelsFromBuffer(map);

				// delete the temporary file
				file.delete();

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outputImg;

	}

}
