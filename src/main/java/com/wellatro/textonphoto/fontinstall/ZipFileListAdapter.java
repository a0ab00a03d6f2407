/*
 * Draws each unpacked zip file as a list row. Fonts are shown by name in their own typeface at a
 * larger size, with an Install or Installed label chosen by whether a file of the same name exists
 * in fontDir. Other files get plain 16sp text and no label.
 */
package com.wellatro.textonphoto.fontinstall;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.textonphoto.R;

import java.io.File;

public class ZipFileListAdapter extends ArrayAdapter<File> {
	
	final String TAG = "ZipFileListAdapter";
	
	/**
	 * This is the array also given to ArrayAdapter. getView indexes it directly, so it has to
	 * match the adapter's items.
	 */
	public File[] files;
	private LayoutInflater mInflater;
	/**
	 * When it is null, font rows show the label without setting its text, so a recycled row keeps
	 * the previous row's label.
	 */
	private File fontDir;
	
	public ZipFileListAdapter(Context context, int list, File[] files) {
		
		super(context,list,files);
		
		this.files = files;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setFontDir (File fontDir) {
		this.fontDir = fontDir;
	}

	@Override
	public View getView(int position, View convertedView, ViewGroup parent) {
		
		LinearLayout row = (LinearLayout) convertedView;

		// A recycled row is reused. Every attribute set below must be reset in both branches,
		// which is why the non-font branch clears the typeface and hides the label.
		if (row == null) {
			
			row = (LinearLayout) mInflater.inflate(R.layout.font_install_list, null);
		}
		
		TextView text = (TextView) row.findViewById(R.id.font_text);
		TextView install = (TextView) row.findViewById(R.id.install_text);
		
		File f = files[position];
		String fileName = f.getName();
		String extension = null;
		
		int dotIndex = fileName.lastIndexOf(".");
		
		if (dotIndex >= 0) {
			extension = fileName.substring(dotIndex);
		}
		
		text.setText(fileName);
			
		if ( extension != null && (extension.toLowerCase().equals(".ttf") || extension.toLowerCase().equals(".otf")) ) {

			Typeface tf = null;
			try {
				// If loading fails, tf stays null and the name is drawn in the default typeface.
				tf = Typeface.createFromFile(f);
			} catch (Exception e) { e.printStackTrace(); }
				
			text.setTypeface(tf);
			text.setTextSize(28f);
			
			if ( fontDir != null ) {
				File fontFile = new File(fontDir, fileName);
				if (fontFile.exists()) {
					install.setText(R.string.installed);
					install.setTextColor(0xFFa0a0a0);
					install.setBackgroundResource(0);
					install.setPadding(0, 0, 0, 0);
				}
				else {
					install.setText(R.string.install);
					install.setTextColor(0xFFffffff);
					install.setBackgroundResource(R.drawable.grey_border);
					// This padding is in raw pixels, unlike the density-scaled padding in the
					// install dialog.
					install.setPadding(6, 4, 6, 4);
				}
			}
			
			install.setVisibility(View.VISIBLE);
		}
		else {
			text.setTypeface(null);
			text.setTextSize(16f);
			install.setVisibility(View.GONE);
		}
		
		return row;
	}
}
