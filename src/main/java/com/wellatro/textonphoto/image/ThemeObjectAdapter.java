package com.wellatro.textonphoto.image;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

public class ThemeObjectAdapter extends ArrayAdapter<Integer> {
	static final String TAG = "ThemeObjectAdapter";
	
	private Context context;

	public ThemeObjectAdapter(Context context, Integer[] themeObjects) {
		super(context, 0, themeObjects);
		this.context = context;
	}

	/**
	 * Builds or reuses the preview view for the pattern at the given position
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Integer v = getItem(position);
		if (convertView == null) {
			// Square cells sized to the parent's current height; a parent that is not yet laid out
			// gives 0 by 0 cells.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(parent.getHeight(), parent.getHeight(), 1.0f);
			LinearLayout container = new LinearLayout(context);
			convertView = container;
			container.setLayoutParams(params);
			container.setPadding(10, 10, 10, 10);

			ThemeObject themeObject = new ThemeObject(v);

			// set the color
			themeObject.setColor(0xFF565656);

			ThemeObjectImageView themeObjectImageView = new ThemeObjectImageView(context);
			// Recycled rows below look this view up by id 100; both places must use the same
			// value.
			themeObjectImageView.setId(100); // so we can lookup this later
			themeObjectImageView.setBackgroundColor(0xFFF9F9F9);
			themeObjectImageView.setLineColor(0xFF454545);
			themeObjectImageView.setThemeObject(themeObject);
			container.addView(themeObjectImageView);
		} else {
			ThemeObjectImageView themeObjectImageView = (ThemeObjectImageView) convertView.findViewById(100);
			// Changes the model object in place, then redraws the view.
			themeObjectImageView.getThemeObject().setPattern(v);
			themeObjectImageView.invalidate();
		}
		return convertView;
	}
}
