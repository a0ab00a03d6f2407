/*
 * A horizontal row with a minus StepperButton followed by a plus StepperButton. The constructor
 * converts the requested size from dp to pixels and derives the padding from it. Both buttons are
 * exposed so callers can attach click listeners.
 */
package com.valnovan.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.wellatro.textonphoto.R;

public class StepperLayout extends LinearLayout {

	private StepperButton stepperPlus;
	private StepperButton stepperMinus;

	public StepperLayout(Context context) {
		this(context, 48);
	}

	public StepperLayout(Context context, int stepperSizePixels) {
		super(context);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setOrientation(LinearLayout.HORIZONTAL);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
		float logicalDensity = metrics.density;
		int padding = 22;
		int px;
		// WRAP_CONTENT and MATCH_PARENT are negative flag values, so they are passed through
		// unscaled and the default padding of 22 is kept.
		if(stepperSizePixels == LinearLayout.LayoutParams.WRAP_CONTENT
				|| stepperSizePixels == LinearLayout.LayoutParams.MATCH_PARENT){
			px = stepperSizePixels;
		} else {
			// The conversion rounds dp to pixels, for example 48 at density 2.0 gives 96.5, stored
			// as 96, and the padding becomes 96 times 0.28, stored as 26.
			px = (int) (stepperSizePixels * logicalDensity + 0.5f);
			padding = (int) (px *.28f);
		}

		this.setClipToPadding(true);

		// A weight of 1 on both buttons splits any extra width evenly; the same params object is
		// reused for the second button.
		LinearLayout.LayoutParams stepperLP = new LinearLayout.LayoutParams(px,px,1);

		StepperButton stepper = new StepperButton(context);
		stepper.setBackgroundDrawable(null);
		stepper.setImageResource(R.drawable.minus_button);
		stepper.setPadding(padding, padding, padding, padding);
		stepper.setLayoutParams(stepperLP);
		this.addView(stepper);
		stepperMinus = stepper;

		stepper = new StepperButton(context);
		stepper.setBackgroundDrawable(null);
		stepper.setImageResource(R.drawable.plus_button);
		stepper.setPadding(padding, padding, padding, padding);
		stepper.setLayoutParams(stepperLP);
		this.addView(stepper);

		stepperPlus = stepper;
	}

	public StepperButton getPlusButton(){
		return stepperPlus;
	}

	public StepperButton getMinusButton(){
		return stepperMinus;
	}
}
