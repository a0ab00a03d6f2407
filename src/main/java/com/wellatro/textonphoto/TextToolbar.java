/*
 * Builds a nearly opaque black toolbar with two rows of three buttons: edit, font and style on
 * top, size, tilt and move below. The buttons are exposed as public fields so callers can attach
 * listeners. Each button's tag holds an integer id; these run 0 to 5 in the order edit, font,
 * size, tilt, style, move rather than in row order. Only the size and tilt buttons carry a
 * selected state, which setButtonSelected and unselectAllButtons manage.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class TextToolbar extends LinearLayout {

	public Button editButton;
	public Button fontButton;
	public Button styleButton;
	public Button sizeButton;
	public Button tiltButton;
	public Button moveButton;

	/**
	 * Maximum toolbar width in dp, converted to pixels with the display density.
	 */
	private static final int MAX_WIDTH = 400;

	public TextToolbar(Context context) {

		super(context);	

		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
		manager.getDefaultDisplay().getMetrics(displayMetrics);
		float density = displayMetrics.density;

		// limit the toolbar width on wide screens
		int width = LayoutParams.MATCH_PARENT;
		// Width is capped only when the screen is wider than the cap. At density 2 the cap is 800
		// px, so a 1080 px wide screen gets an 800 px toolbar while a 720 px screen fills the
		// parent. Adding 0.5 rounds to the nearest pixel.
		if ( displayMetrics.widthPixels > MAX_WIDTH * density ) {
			width = (int) (MAX_WIDTH * density + 0.5f);
		}

		LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, 10);
		this.setLayoutParams(toolbarParams);
		this.setOrientation(LinearLayout.VERTICAL);

		int padding = (int)(4 * density + 0.5f); // 4dp
		this.setPadding(padding, padding, padding, padding);

		// ARGB colour with alpha 0xED (237 of 255), so the black backdrop is nearly opaque.
		this.setBackgroundColor(0xED000000);

		// Both rows share rowParams and all six buttons share buttonsLayoutParams, so changing
		// either object later affects every view that uses it. Equal weight 1 splits each row's
		// width evenly across its three buttons.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10);
		LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);

		LinearLayout topLayout = new LinearLayout(context);
		topLayout.setLayoutParams(rowParams);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);

		editButton = createButtonWithTitle(context, R.string.text, buttonsLayoutParams, 0);
		fontButton = createButtonWithTitle(context, R.string.font, buttonsLayoutParams, 1);
		styleButton = createButtonWithTitle(context, R.string.style, buttonsLayoutParams, 4);

		topLayout.addView(editButton);
		topLayout.addView(fontButton);
		topLayout.addView(styleButton);

		LinearLayout bottomLayout = new LinearLayout(context);
		bottomLayout.setLayoutParams(rowParams);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

		sizeButton = createButtonWithTitle(context, R.string.size, buttonsLayoutParams, 2);
		tiltButton = createButtonWithTitle(context, R.string.tilt, buttonsLayoutParams, 3);
		moveButton = createButtonWithTitle(context, R.string.move, buttonsLayoutParams, 5);

		bottomLayout.addView(sizeButton);
		bottomLayout.addView(tiltButton);
		bottomLayout.addView(moveButton);

		this.addView(topLayout);
		this.addView(bottomLayout);

	}

	/**
	 * Clears both selectable buttons first, then marks the one passed if it is the size or tilt
	 * button. Passing any other button, or null, leaves both unselected.
	 */
	public void setButtonSelected(Button button) {

		sizeButton.setSelected(false);
		tiltButton.setSelected(false);

		if (button == sizeButton) {
			sizeButton.setSelected(true);
		} else if (button == tiltButton) {
			tiltButton.setSelected(true);
		}

	}

	public void unselectAllButtons() {

		sizeButton.setSelected(false);
		tiltButton.setSelected(false);

	}

	private Button createButtonWithTitle(Context context, int titleResourceId, LayoutParams layoutParams, int tag) {

		Button button = new Button(context);
		button.setTag(tag);
		button.setText(titleResourceId);
		button.setLayoutParams(layoutParams);

		return button;

	}

}
