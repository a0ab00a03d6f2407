/*
 * An image button that keeps clicking itself while held down. A press starts a 400 ms wait, then
 * mAction calls performClick every 80 ms until the finger lifts or the gesture is cancelled.
 */
package com.valnovan.util;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class StepperButton extends ImageButton implements View.OnTouchListener {

	private int delay = 80;
	private Handler mHandler;

	public StepperButton(Context context) {
		super(context);
		this.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setOnTouchListener(this);
		this.setAdjustViewBounds(true);

		this.setSoundEffectsEnabled(false);
	}

	/**
	 * Each run schedules the next run first, so clicks keep repeating until removeCallbacks stops
	 * the chain.
	 */
	Runnable mAction = new Runnable() {
		@Override public void run() {
			mHandler.postDelayed(this, delay);
			performClick();
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A non-null handler means a repeat is already pending, so a second down does not
			// start a second chain.
			if (mHandler != null) return true;
			mHandler = new Handler();
			mHandler.postDelayed(mAction, 400);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mHandler == null) return true;
			mHandler.removeCallbacks(mAction);
			mHandler = null;
			break;
		}
		// Returning false lets the button's normal touch handling go on, so a short tap still
		// produces its single click.
		return false;
	}

}
