/*
 * Builds a horizontally scrolling strip of fixed-size colored buttons, all wired to one click
 * listener supplied by the caller. The constructor converts dp sizes to pixels using the screen
 * density, fills an inner horizontal LinearLayout with the buttons in a fixed order, and adds that
 * layout as the scroll view's single child. No selection state is kept here; the click listener
 * receives the tapped Button and has to work out the color from it.
 */
package com.wellatro.textonphoto.color;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Only usable from code: there is no constructor taking an AttributeSet, so this view cannot be
 * inflated from XML.
 */
public class ColorPickerHorizontalView extends HorizontalScrollView {

	public ColorPickerHorizontalView(Context context, View.OnClickListener onColorButtonClickListener) {
		super(context);

		// Hides only the scroll bar; dragging still scrolls the strip.
		this.setHorizontalScrollBarEnabled(false);
		
		// density is the dp-to-pixel factor, for example 1.0 on a baseline screen and 2.0 on one
		// with twice the pixel density.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;
		
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout colorpickerScrollViewLayout = new LinearLayout(context);
		colorpickerScrollViewLayout.setLayoutParams(l);
		colorpickerScrollViewLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 20 dp of top and bottom padding, truncated by the int cast: at density 1.5 this is 30
		// px.
		colorpickerScrollViewLayout.setPadding(0, (int)(20*scale), 0, (int)(20*scale));
		
		// Adding 0.5 before the cast rounds 40 dp to the nearest pixel: 40 × 1.33 = 53.2 becomes
		// 53, while 40 × 1.34 = 53.6 becomes 54.
		int pixels = (int) (40 * scale + 0.5f);
		// One LayoutParams object is shared by every button, so changing it later resizes all of
		// them at once. The 1.0 weight only matters when a LinearLayout has spare width, and 54
		// buttons at 40 dp make a row 2160 dp wide.
		LinearLayout.LayoutParams lColor = new LinearLayout.LayoutParams(pixels,
				pixels, 1.0f);
		
		// Buttons appear left to right in the order of these calls; each int is an ARGB color
		// whose top byte of ff makes it fully opaque.
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, Color.WHITE, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffbfbfbf, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff7f7f7f, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff3f3f3f, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, Color.BLACK, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffff7f7f, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffff3f3f, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffe01616, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff990000, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff560000, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffffccec, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffff7abd, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffff3f99, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffff007f, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffc80048, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffffffc0, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffffff89, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffffff51, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff9e9e00, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff424200, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffffe0b7, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffffa954, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffff7f00, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffff4200, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff893800, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff472000, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffe2a9ff, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffc651e5, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff8414b7, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff600575, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff89eaff, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff38d1ef, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff0f93b2, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff005175, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff00334c, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff76ffff, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff38efef, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff0fbfbf, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff008e8e, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff004242, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffa3ffe0, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff51e5c1, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff00b293, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff007551, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff003d28, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffa9ffa9, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff42e542, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff19b219, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff005100, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff002600, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xffe5ff89, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff9ef228, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff539e0f, onColorButtonClickListener));
		colorpickerScrollViewLayout.addView(createColorButton(context, lColor, 0xff2d4700, onColorButtonClickListener));
		
		// The strip must stay the only child, because HorizontalScrollView accepts just one direct
		// child and throws when a second is added.
		addView(colorpickerScrollViewLayout);
	}
	
	/**
	 * The color is stored only as the button's background, with no tag or id. setBackgroundColor
	 * replaces the default button drawable, so the swatch shows no pressed-state look.
	 */
	private Button createColorButton(Context context, LinearLayout.LayoutParams lColor, int color, View.OnClickListener onClickListener) {
		Button button = new Button(context);
		button.setLayoutParams(lColor);
		button.setBackgroundColor(color);
		button.setOnClickListener(onClickListener);
		return button;
	}

}
