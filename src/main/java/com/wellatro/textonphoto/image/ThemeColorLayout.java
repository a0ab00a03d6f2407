/*
 * Builds a vertical color editor with a preview swatch, a horizontal color picker, and four seek
 * bars for red, green, blue and alpha, each from 0 to 255. The bars hold the current color: every
 * change to one of them rebuilds the ARGB value into the color field and repaints the preview, and
 * getColor reads the bars directly. Picking a swatch writes its RGB into the bars. The bars sit in
 * seekBarLayouts at fixed indexes (0 red, 1 green, 2 blue, 3 alpha), and both the listeners and
 * getColor depend on that order.
 */
package com.wellatro.textonphoto.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.wellatro.textonphoto.R;
import com.wellatro.textonphoto.SeekBarLayout;
import com.wellatro.textonphoto.color.ColorPickerHorizontalView;

import java.util.ArrayList;

public class ThemeColorLayout extends LinearLayout {

	private ArrayList<SeekBarLayout> seekBarLayouts;

	private LayoutParams seekBarLayoutParams;

	private View preview;

	private int color;

	private float scale;

	public ThemeColorLayout(Context context, int aColor) {
		super(context);

		this.color = aColor;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		// Sizes below are in dp and are multiplied by density; at density 2 the 10 dp margin
		// becomes 20 px.
		scale = metrics.density;

		seekBarLayouts = new ArrayList<SeekBarLayout>();
		seekBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of rounding down.
		seekBarLayoutParams.setMargins(0, 0, 0, (int) (10 * scale + 0.5f));

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 10.0f);
		setLayoutParams(lp);
		setOrientation(LinearLayout.VERTICAL);
		setPadding((int) (6 * scale), 0, (int) (6 * scale), 0);

		// Color preview
		LayoutParams previewLp = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (120 * scale), 1.0f);
		previewLp.setMargins(0, (int) (10 * scale), 0, (int) (10 * scale));

		preview = new View(context);
		preview.setBackgroundColor(color);
		preview.setLayoutParams(previewLp);
		addView(preview);

		// Color picker
		ColorPickerHorizontalView colorPicker = new ColorPickerHorizontalView(context,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This runs only on a click, after the constructor has filled
						// seekBarLayouts, so indexes 0 to 3 exist. The cast throws
						// ClassCastException if the swatch background is not a ColorDrawable.
						ColorDrawable background = (ColorDrawable) v.getBackground();
						int color = background.getColor();

						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);

						// Keep the current alpha, but make a fully transparent color opaque
						SeekBar alpha = seekBarLayouts.get(3).seekBar;
						int alphaProgress = alpha.getProgress();
						if (alphaProgress == 0) {
							alphaProgress = 255;
							alpha.setProgress(alphaProgress);
						}

						// Each setProgress that changes a bar's value also fires that bar's change
						// listener, which rebuilds the color field from all four bars.
						seekBarLayouts.get(0).seekBar.setProgress(red);
						seekBarLayouts.get(1).seekBar.setProgress(green);
						seekBarLayouts.get(2).seekBar.setProgress(blue);
						preview.setBackgroundColor(Color.argb(alphaProgress, red, green,
								blue));
						preview.invalidate();
					}
				});

		addView(colorPicker);

		// Color seek bars
		seekBarLayouts
				.add(createColorSeekBarLayout(context, Color.RED, Color
						.red(color)));
		seekBarLayouts.add(createColorSeekBarLayout(context, Color.GREEN,
				Color.green(color)));
		seekBarLayouts.add(createColorSeekBarLayout(context, Color.BLUE,
				Color.blue(color)));
		// The transparent background marks this as the alpha bar, so createColorSeekBarLayout
		// gives it the alpha label.
		seekBarLayouts.add(createColorSeekBarLayout(context, Color.TRANSPARENT,
				Color.alpha(color)));

		addView(seekBarLayouts.get(0));
		addView(seekBarLayouts.get(1));
		addView(seekBarLayouts.get(2));
		addView(seekBarLayouts.get(3));
	}

	private SeekBarLayout createColorSeekBarLayout(Context context, int bgColor,
			int value) {

		// Only the alpha bar gets a label resource; the color bars pass 0 as the text id.
		final SeekBarLayout layout = createSeekBarLayout(context,
				bgColor == Color.TRANSPARENT ? R.string.alpha : 0, bgColor, value, 255);
		layout.setStep(5);
		// The listener is attached after createSeekBarLayout has set the starting progress, so the
		// initial values do not fire it while seekBarLayouts is still incomplete.
		layout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// Set the preview color according to the seek bar's
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Shows the value zero-padded to three digits, so 7 appears as "007".
						layout.previewTextView.setText(String.format("%03d",
								progress));

						// The color is rebuilt from all four bars, not just the one that moved, so
						// color always matches the sliders.
						color = android.graphics.Color.argb(
								seekBarLayouts.get(3).seekBar.getProgress(),
								seekBarLayouts.get(0).seekBar.getProgress(),
								seekBarLayouts.get(1).seekBar.getProgress(),
								seekBarLayouts.get(2).seekBar.getProgress());

						preview.setBackgroundColor(color);
						preview.invalidate();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		return layout;
	}

	/* Creates a SeekBarLayout with the specified seekBar properties. */
	private SeekBarLayout createSeekBarLayout(Context context, int textId,
			int backgroundColor, int progress, int max) {

		// Every bar shares the single seekBarLayoutParams instance, so all of them get the same
		// weight and the same 10 dp bottom margin.
		SeekBarLayout seekBarLayout = new SeekBarLayout(context, textId,
				seekBarLayoutParams);
		seekBarLayout.setPadding(0, 0, 0, 0);
		seekBarLayout.seekBar.setBackgroundColor(backgroundColor);
		seekBarLayout.seekBar.setMax(max);
		seekBarLayout.seekBar.setProgress(progress);
		seekBarLayout.previewTextView.setText(String.format("%03d", progress));

		return seekBarLayout;
	}

	/* Returns the selected color. */
	public int getColor() {
		// Reads the bars rather than the color field; alpha 255, red 255, green 128 and blue 0
		// give 0xFFFF8000.
		return android.graphics.Color.argb(seekBarLayouts.get(3).seekBar
				.getProgress(), seekBarLayouts.get(0).seekBar.getProgress(),
				seekBarLayouts.get(1).seekBar.getProgress(), seekBarLayouts
						.get(2).seekBar.getProgress());
	}
}
