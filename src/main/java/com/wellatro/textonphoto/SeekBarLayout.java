/*
 * Builds a horizontal row holding an optional title, a preview label, a seek bar and a minus/plus
 * stepper, where the stepper moves the bar's progress by a fixed step. Callers configure the
 * public previewTextView and seekBar directly and call setStep to set the increment. The stepper's
 * two click listeners route into increment and decrement, which change progress only when the
 * result stays inside the bar's range.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnovan.util.StepperLayout;

public class SeekBarLayout extends LinearLayout {
    
    public TextView previewTextView;
    public SeekBar seekBar;
    private int mStep;
    
    public SeekBarLayout(Context context, int titleStringResId) {
        // Default params fill the parent's width and give this row a layout weight of 1 within its
        // parent.
        this(context, titleStringResId, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    }
    
    public SeekBarLayout(Context context, int titleStringResId, LayoutParams layoutParams) {
        
        super(context);
        
        this.setPadding(6, 4, 0, 4);
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.setOrientation(LinearLayout.HORIZONTAL);
        
        // A resource id of 0 means no title view is added, so the preview label becomes the first
        // child.
        if (titleStringResId != 0) {
            TextView titleView = new TextView(context);
            titleView.setPadding(0, 0, 6, 0);
            titleView.setText(titleStringResId);
            titleView.setTextAppearance(context, android.R.style.TextAppearance_Small);
            this.addView(titleView);
        }

        // Weights split spare width 1 : 10 : 1 between the preview label, the seek bar and the
        // stepper, so the bar gets most of the row.
        LayoutParams previewTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        previewTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        
        previewTextView = new TextView(context);
        previewTextView.setLayoutParams(previewTextParams);
        previewTextView.setTextColor(Color.WHITE);
        previewTextView.setShadowLayer(2f, 0, 1f, Color.BLACK);
        this.addView(previewTextView);
        
        LayoutParams seekBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 10);
        seekBar = new SeekBar(context);
        seekBar.setLayoutParams(seekBarParams);
        this.addView(seekBar);

        LayoutParams stepperParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        StepperLayout stepper = new StepperLayout(context);
        stepper.setLayoutParams(stepperParams);
        stepper.getMinusButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                decrement();
            }
        });
        stepper.getPlusButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                increment();
            }
        });
        this.addView(stepper);
        
    }
    
    public void setStep(int step) {
        mStep = step;
    }
    
    /**
     * Steps that would pass the maximum are dropped, not clamped: with max 100, progress 95 and
     * step 10, the sum 105 exceeds the max, so progress stays at 95. Until setStep is called mStep
     * is 0, so both buttons leave progress unchanged.
     */
    private void increment() {
        
        int value = seekBar.getProgress();
        value += mStep;
        if (value <= seekBar.getMax()) {
            seekBar.setProgress(value);
        }
        
    }
    
    /**
     * The lower bound is 0 and works the same way: progress 3 with step 5 gives -2, so nothing
     * changes.
     */
    private void decrement() {
        
        int value = seekBar.getProgress();
        value -= mStep;
        
        if (value >= 0) {
            seekBar.setProgress(value);
        }
        
    }
    
}
