/*
 * Supplies list rows for ThemeManager items, each shown as a ThemeImageView. getView builds a new
 * view for the item at that position, or reuses the recycled view and hands it the new item.
 */
package com.wellatro.textonphoto.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class PlainImageCustomAdapter extends ArrayAdapter<ThemeManager> {

	   private Context context;
	   static final String TAG = "PlainImageAdapter";

	   public PlainImageCustomAdapter(Context context, ArrayList<ThemeManager> objects) {
	       super(context, 0, objects);
	       this.context = context;
	   }

	   public PlainImageCustomAdapter(Context context, ThemeManager[] files) {
	       super(context, 0, files);
	       this.context = context;
	   }

	   public View getView(int position, View convertView, ViewGroup parent) {
		   
		   ThemeManager tm = getItem(position);
		   ThemeImageView imageView;

	       if (convertView == null) {
	           imageView = new ThemeImageView(context, tm);
	       } else {
	           // The cast requires every recycled view passed back to this adapter to be a
	           // ThemeImageView, which holds as long as getView is the only source of them.
	           imageView = (ThemeImageView) convertView;
	           imageView.setThemeManager(tm);
	       }

	       return imageView;
	   }
}
