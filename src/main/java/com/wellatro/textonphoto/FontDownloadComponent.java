/*
 * Describes one downloadable font by the file name it is saved under and a resource id for its
 * sample. It also checks whether that file already exists in the download directory.
 */
package com.wellatro.textonphoto;

import android.util.Log;

import java.io.File;

public class FontDownloadComponent implements Cloneable {

	static final int FONT_DOWNLOAD_TYPE_PHONTO = 1;

	private int downloadType = FONT_DOWNLOAD_TYPE_PHONTO;
	private String downloadFileName;
	private int sampleResource;

	public FontDownloadComponent(String aDownloadFileName, int aSampleResource) {
		downloadFileName = aDownloadFileName;
		sampleResource = aSampleResource;
	}

	/**
	 * Copies every field onto the shallow clone. On any failure it logs and returns null, so
	 * callers must check the result for null.
	 */
	@Override
	public Object clone() {
		FontDownloadComponent comp = null;
		try {
			comp = (FontDownloadComponent)super.clone();
			comp.downloadType = downloadType;
			comp.downloadFileName = downloadFileName;
			comp.sampleResource = sampleResource;
		} catch (Exception e) {
			Log.e("MyFontDownloadComponent", "FontDownloadComponent clone error! " + e.getMessage());
			comp = null;
		}
		return comp;
	}

	/**
	 * Looks only under FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE. A null file name makes the
	 * File constructor throw instead of returning false.
	 */
	public boolean isFileExists() {
		File fontFile =
				new File(FontDownloadManager.PHONTO_FONT_DOWNLOADED_FILE, downloadFileName);

		return fontFile.exists();
	}

	public int getDownloadType() {
		return downloadType;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public int getSampleResource() {
		return sampleResource;
	}

}
