/*
 * Builds a vertical panel for editing the look of a text preview: a non-interactive copy of a
 * TextImageView inside a preview area, a spinner of six style categories, one row of sliders per
 * value in the chosen category, and a horizontal color picker. Picking a category removes the old
 * slider rows and builds new ones whose listeners read every row of the shared seekBarLayouts list
 * by index and write the result into the copy. The color picker writes into the same rows by
 * index, so each category's row order is a contract between both listeners. Most listeners check
 * the list size to make sure the rows they index belong to their own category.
 */
package com.wellatro.textonphoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.wellatro.textonphoto.color.ColorPatternLayout;
import com.wellatro.textonphoto.color.ColorPickerHorizontalView;
import com.wellatro.textonphoto.image.ThemeColor;

import java.util.ArrayList;

/**
 * A weighted vertical LinearLayout holding preview, spinner, color picker, slider rows and, for
 * text color, a pattern button, in that child order.
 */
public class TextStyleLayout extends LinearLayout {
	/**
	 * The preview copy that every control edits; the dialog for color patterns is given this view
	 * too.
	 */
	TextImageView textImageView;
	/**
	 * Source of the text and of the starting style values; the shown code only reads from it.
	 */
	private TextImageView originalTextImageView;
	private StylePreviewLayout previewLayout;
	private ColorPickerHorizontalView colorScrollView;
	/**
	 * Rows for the current spinner category, in a fixed order per category that index-based
	 * listeners rely on.
	 */
	private ArrayList<SeekBarLayout> seekBarLayouts;
	/**
	 * One params object shared by every slider row, giving each equal weight 1.
	 */
	private LinearLayout.LayoutParams seekBarLayoutParams;
	private Spinner spinner;
	private ColorPatternButton colorPatternButton;
	/**
	 * Display density used to turn dp into pixels, e.g. 6 dp at density 2.0 gives 12 px.
	 */
	private float scale;
	/**
	 * The bitmap and offsets only feed the preview background and the pattern dialog; a null
	 * bitmap leaves the preview without a background image.
	 */
	public TextStyleLayout(final Context context, TextImageView aTextImageView, final Bitmap bitmap, final int previewOffsetX, final int previewOffsetY) {
		super(context);
		originalTextImageView = aTextImageView;
		
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		scale = metrics.density;
		
		seekBarLayouts = new ArrayList<SeekBarLayout>();
		seekBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 10f));
		setOrientation(LinearLayout.VERTICAL);
		setPadding((int)(6 * scale), 0, (int)(6 * scale), 0);
		
		final LinearLayout.LayoutParams previewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		previewLayoutParams.setMargins(0, (int)(10 * scale), 0, (int)(10 * scale));
		previewLayout = new StylePreviewLayout(context);
		previewLayout.setLayoutParams(previewLayoutParams);
		previewLayout.setPadding(0, (int)(10 * scale), 0, (int)(10 * scale));
		if (bitmap != null) {
			previewLayout.setBackgroundBitmap(bitmap);
			previewLayout.setBackgroundOffset(previewOffsetX, previewOffsetY);
		}
		
		// The spinner is still null here, so getDesiredText takes its fallback: the first six
		// characters of the original text with newlines turned into spaces.
		textImageView = new TextImageView(context, getDesiredText());
		// The size scale is reset to 1 rather than copied, so the preview shows the text at its
		// base size.
		textImageView.setTextSizeScale(1);
		textImageView.setTextAlign(aTextImageView.getTextAlign());
		textImageView.setTextColor(aTextImageView.getTextColor());
		textImageView.setThemeTextColor(aTextImageView.getThemeTextColor());
		textImageView.setFont(aTextImageView.getFont());
		textImageView.setStrokeWidthScale(aTextImageView.getStrokeWidthScale());
		textImageView.setStrokeColor(aTextImageView.getStrokeColor());
		// Shadow values are fields, copied directly rather than through setters.
		textImageView.shadowRadius = aTextImageView.shadowRadius;
		textImageView.shadowX = aTextImageView.shadowX;
		textImageView.shadowY = aTextImageView.shadowY;
		textImageView.shadowColor = aTextImageView.shadowColor;
		
		textImageView.setBackgroundColor(aTextImageView.getBackgroundColor());
		textImageView.setBackgroundOffsetX(aTextImageView.getBackgroundOffsetX());
		textImageView.setBackgroundOffsetY(aTextImageView.getBackgroundOffsetY());
		textImageView.setBackgroundCornerRadius(aTextImageView.getBackgroundCornerRadius());
		textImageView.setLineSpacing(aTextImageView.getLineSpacing());
		textImageView.setKerning(aTextImageView.getKerning());
		textImageView.setCurvingAngle(aTextImageView.getCurvingAngle());
		
		// Disabling the copy keeps it from taking touches inside the preview.
		textImageView.setClickable(false);
		textImageView.setEnabled(false);
		textImageView.setFocusable(false);
		textImageView.setFocusableInTouchMode(false);
		previewLayout.addView(textImageView);
		addView(previewLayout);
		
		final LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spinner = new Spinner(context);
		spinner.setLayoutParams(spinnerLayoutParams);
		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The order added here fixes positions 0 to 5, which the switches below, the color picker
		// listener and getDesiredText all rely on.
		spinnerArrayAdapter.add(context.getString(R.string.text_color));
		spinnerArrayAdapter.add(context.getString(R.string.shadow));
		spinnerArrayAdapter.add(context.getString(R.string.stroke));
		spinnerArrayAdapter.add(context.getString(R.string.background));
		spinnerArrayAdapter.add(context.getString(R.string.spacing));
		spinnerArrayAdapter.add(context.getString(R.string.curving));
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				LinearLayout.LayoutParams previewLayoutParams = (LinearLayout.LayoutParams)previewLayout.getLayoutParams();
				switch(position) {
					// Color categories let the preview wrap its content; spacing and curving fix
					// it at 160 dp, e.g. 480 px at density 3.
					case 0:case 1:case 2:case 3:
						previewLayoutParams.height = LayoutParams.WRAP_CONTENT;
						break;
					default:
						DisplayMetrics metrics = new DisplayMetrics();
						((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
						scale = metrics.density;
						previewLayoutParams.height = (int)(160 * scale);
						break;
				}
					
				// The sample text depends on the selected position, so it is rebuilt on each
				// change.
				textImageView.setText(getDesiredText());
				textImageView.requestLayout();
				// Rows are removed as views before the list is cleared, keeping the layout and the
				// list in step.
				for (SeekBarLayout seekBarLayout : seekBarLayouts) {
					removeView(seekBarLayout);
				}
				seekBarLayouts.clear();
				switch(position) {
					case 0: // Text Color
						colorScrollView.setVisibility(View.VISIBLE);
						int aTextColor = textImageView.getTextColor();
						// Rows go in the order red, green, blue, alpha; the color picker and the
						// text color listener both index on that order.
						seekBarLayouts.add(createTextColorSeekBarLayout(context, Color.RED, Color.red(aTextColor)));
						seekBarLayouts.add(createTextColorSeekBarLayout(context, Color.GREEN, Color.green(aTextColor)));
						seekBarLayouts.add(createTextColorSeekBarLayout(context, Color.BLUE, Color.blue(aTextColor)));
						// Passing Color.TRANSPARENT marks the alpha row, which gets the alpha
						// label and a clear bar background.
						seekBarLayouts.add(createTextColorSeekBarLayout(context, Color.TRANSPARENT, Color.alpha(aTextColor)));
						break;
					case 1: // Shadow
						colorScrollView.setVisibility(View.VISIBLE);
						// Radius is stored times 8, e.g. 2.5 gives 20; x and y are stored times 6
						// plus 50, so 0 maps to 50 and -3 to 32, and the range 0 to 100 covers
						// about -8.3 to 8.3.
						seekBarLayouts.add(createShadowSeekBarLayout(context, R.string.alpha, Color.alpha(textImageView.shadowColor), 255, 10));
						seekBarLayouts.add(createShadowSeekBarLayout(context, R.string.radius, (int) (textImageView.shadowRadius * 8), 100, 10));
						seekBarLayouts.add(createShadowSeekBarLayout(context, R.string.x, (int) (textImageView.shadowX * 6) + 50, 100, 1));
						seekBarLayouts.add(createShadowSeekBarLayout(context, R.string.y, (int) (textImageView.shadowY * 6) + 50, 100, 1));
						break;
					case 2: // Stroke
						colorScrollView.setVisibility(View.VISIBLE);
						seekBarLayouts.add(createStrokeSeekBarLayout(context, R.string.alpha,  Color.alpha(textImageView.getStrokeColor()), 255));
						seekBarLayouts.add(createStrokeSeekBarLayout(context, R.string.width, textImageView.getStrokeWidthScale(), 8));
						break;
					case 3: // Background
						colorScrollView.setVisibility(View.VISIBLE);
						seekBarLayouts.add(createBackgroundSeekBarLayout(context, R.string.alpha, Color.alpha(textImageView.getBackgroundColor()), 255));
						// Background offsets and corner radius are kept as fractions times 100, so
						// the bars allow width up to 3.0, height up to 1.0 and corner up to 0.5.
						seekBarLayouts.add(createBackgroundSeekBarLayout(context, R.string.width,  (int) (textImageView.getBackgroundOffsetX() * 100), 300));
						seekBarLayouts.add(createBackgroundSeekBarLayout(context, R.string.height,  (int) (textImageView.getBackgroundOffsetY() * 100), 100));
						seekBarLayouts.add(createBackgroundSeekBarLayout(context, R.string.corner,  (int) (textImageView.getBackgroundCornerRadius() * 100), 50));
						break;
					case 4: // Spacing
						colorScrollView.setVisibility(View.GONE);
						// The letter row exists only when character rendering is allowed, so this
						// category holds one or two rows.
						if (TextImageView.IS_ALLOWED_CHARACTER_RENDERING) {
							seekBarLayouts.add(createSpacingSeekBarLayout(context, R.string.letter, (int) (textImageView.getKerning() * 6) + 50, 200));
						}
						seekBarLayouts.add(createSpacingSeekBarLayout(context, R.string.line, (int) (textImageView.getLineSpacing() * 6) + 50, 100));
						break;
					case 5: // Curving
						colorScrollView.setVisibility(View.GONE);
						// Angles from -360 to 360 map onto 0 to 720 by adding 360, e.g. -90 shows
						// as progress 270.
						final SeekBarLayout angleLayout = createSeekBarLayout(context, R.string.angle, 0, textImageView.getCurvingAngle() + 360, 720);
						// The label shows the angle itself; with %03d the sign counts in the
						// width, so -5 prints as -05.
						angleLayout.previewTextView.setText(String.format("%03d", textImageView.getCurvingAngle()));
						angleLayout.setId(R.string.angle);
						angleLayout.setStep(1);
						angleLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean isSeekBar) {
								// The curving list holds only this row, so index 0 is the angle
								// bar.
								if (seekBarLayouts.size() == 1) {
									angleLayout.previewTextView.setText(String.format("%03d", progress - 360));
									int newAngle = seekBarLayouts.get(0).seekBar.getProgress() - 360;
									textImageView.setCurvingAngle(newAngle);
									textImageView.requestLayout();
								}
							}
							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {}
							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {}
							
						});
						seekBarLayouts.add(angleLayout);
						break;
				}
				// Rows are appended after the color picker, so they sit below it in the panel.
				for (SeekBarLayout seekBarLayout : seekBarLayouts) {
					addView(seekBarLayout);
				}
				
				switch(position) {
					case 0: // Text Color
						// The pattern button is built afresh each time text color is selected, and
						// only when character rendering is allowed.
						if (TextImageView.IS_ALLOWED_CHARACTER_RENDERING) {
							final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							layoutParams.setMargins(0, (int)(6 * scale), 0, (int)(6 * scale));
							colorPatternButton = new ColorPatternButton(context);
							colorPatternButton.setLayoutParams(layoutParams);
							colorPatternButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog edits patterns for the preview copy; Done applies
									// the chosen theme and gives the button a clone, since
									// setThemeColor changes style and direction on the object it
									// gets.
									final ColorPatternLayout colorPatternLayout = new ColorPatternLayout(context, textImageView, bitmap, previewOffsetX, previewOffsetY);
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
							        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
							        	   public void onClick(DialogInterface dialog, int id) {
							        		   ThemeColor themeColor = colorPatternLayout.getThemeColor();
							        		   textImageView.setThemeTextColor(themeColor);
							        		   textImageView.invalidate();
							        		   colorPatternButton.setThemeColor(themeColor.clone());
							        		   colorPatternButton.invalidate();
							           }
							        });
							        builder.setNeutralButton(R.string.save, null);
							        builder.setNegativeButton(R.string.cancel, null);
							        builder.setView(colorPatternLayout);
							        final AlertDialog alertDialog = builder.create();
							        // The neutral button saves colors without closing the dialog
							        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							        	   @Override
							        	   public void onShow(final DialogInterface dialog) {
							        	        AlertDialog alertDialog = (AlertDialog) dialog;
							        	        // The button only exists once the dialog is shown;
							        	        // replacing its click listener here runs the save
							        	        // without the dialog's own dismiss.
							        	        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
							        	        	 public void onClick(View view) {
							        	        		 colorPatternLayout.saveCurrentColors();
							        	        	 }
							        	        });
							        	   }
							        	});
							        alertDialog.show();
								}
								
							});
							// The button paints a pattern only when the copy has an active theme
							// with at least one color.
							if (textImageView.getThemeTextColor().isActive() && textImageView.getThemeTextColor().getColors().size() > 0) {
		        		   		ThemeColor themeColor = textImageView.getThemeTextColor().clone();
		        		   		colorPatternButton.setThemeColor(themeColor);
							}
							addView(colorPatternButton);
						}
						break;
					default:
						// Every other category drops the button so it does not linger below their
						// rows.
						if (colorPatternButton != null) {
							removeView(colorPatternButton);
							colorPatternButton = null;
						}
						break;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			});
		// The selection callback is dispatched by the spinner during layout, after this
		// constructor has finished, so colorScrollView exists by the time the listener uses it.
		spinner.setSelection(0);
		addView(spinner);
		
		// Each swatch's color is read from its background, so swatches must carry a ColorDrawable
		// background for the cast to work.
		colorScrollView = new ColorPickerHorizontalView(context, new OnClickListener() {
			public void onClick(View v) {
				ColorDrawable drawable = (ColorDrawable) v.getBackground();
				int color = drawable.getColor();
				int red = Color.red(color);
				int green = Color.green(color);
				int blue = Color.blue(color);
				switch (spinner.getSelectedItemPosition()) {
					case 0:
						// In the text color category the alpha row is at index 3.
						SeekBar alphaSeekbar = seekBarLayouts.get(3).seekBar;

						int alphaValue = alphaSeekbar.getProgress();
						// A fully transparent alpha would hide the picked color, so it is raised
						// to 255 first.
						if (alphaValue == 0) {
							alphaValue = 255;
							alphaSeekbar.setProgress(255);
						}
						// Setting the rows fires the text color listener, which also turns off any
						// active theme pattern.
						seekBarLayouts.get(0).seekBar.setProgress(red);
						seekBarLayouts.get(1).seekBar.setProgress(green);
						seekBarLayouts.get(2).seekBar.setProgress(blue);
						textImageView.setTextColor(Color.argb(alphaValue, red, green, blue));
						break;
					case 1:
						alphaSeekbar = seekBarLayouts.get(0).seekBar;
						alphaValue = alphaSeekbar.getProgress();
						if (alphaValue == 0) {
							// Shadows default to alpha 200 rather than fully opaque.
							alphaValue = 200;
							alphaSeekbar.setProgress(200);
						}
						// The shadow rows change only alpha, radius and offsets, so the picked RGB
						// is stored here.
						textImageView.shadowColor = Color.argb(alphaValue, red, green, blue);
						break;
					case 2:
						alphaSeekbar = seekBarLayouts.get(0).seekBar;
						alphaValue = alphaSeekbar.getProgress();
						if (alphaValue == 0) {
							alphaValue = 255;
							alphaSeekbar.setProgress(255);
						}
						SeekBar strokeWidthSeekbar = seekBarLayouts.get(1).seekBar;
						int strokeWidthValue = strokeWidthSeekbar.getProgress();
						// A zero width would hide the stroke; this fires the stroke listener,
						// which still uses the old color, so the new color is set after it.
						if (strokeWidthValue == 0) {
							strokeWidthSeekbar.setProgress(3);
						}
						textImageView.setStrokeColor(Color.argb(alphaValue, red, green, blue));
						break;
					case 3:
						alphaSeekbar = seekBarLayouts.get(0).seekBar;
						alphaValue = alphaSeekbar.getProgress();
						if (alphaValue == 0) {
							alphaValue = 255;
							alphaSeekbar.setProgress(255);
						}
						textImageView.setBackgroundColor(Color.argb(alphaValue, red, green, blue));
						break;
				}
				// Redraw once after any category's change.
				textImageView.invalidate();
			}
		});
		addView(colorScrollView);
		
		
	}
	
	/**
	 * A button that paints the current theme pattern across its full size behind its label.
	 */
	public class ColorPatternButton extends Button {

		public ThemeColor themeColor;
		private RectF drawRect = new RectF();
		
		public ColorPatternButton(Context context) {
			super(context);
			setText(R.string.create_color_pattern);
			setTextColor(Color.WHITE);
			setShadowLayer(4, 1, 1, Color.argb(255, 16, 16, 16));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The pattern is drawn before super.onDraw so the label lands on top of it.
			if (themeColor != null) {
				drawRect.left = 0;
				drawRect.top = 0;
				drawRect.right = this.getWidth();
				drawRect.bottom = this.getHeight();
				themeColor.drawOnCanvas(canvas, drawRect);
			}

			super.onDraw(canvas);
		}
		
		/**
		 * Changes style and direction on the object given, which is why callers pass clones.
		 */
		public void setThemeColor(ThemeColor c) {
			themeColor = c;
			themeColor.setStyle(ThemeColor.GradientStyleNormal);
			themeColor.setDirection(ThemeColor.PatternDirectionHorizontal);
		}
		
	}

	/**
	 * Picks the sample text shown in the preview for the selected category, with the original text
	 * as source.
	 */
	private String getDesiredText() {
		String desiredText = "";

		if (spinner != null) {
			switch(spinner.getSelectedItemPosition()) {
				// Spacing shows two lines of up to six characters each, each ending in a newline,
				// e.g. lines Holiday and Fun give Holida, Fun; a lone line is paired with Sample
				// Text, cut to Sample.
				case 4: 
					if (originalTextImageView.text.length > 0) {
						ArrayList<String> textLines = new ArrayList<String>();
						textLines.add(originalTextImageView.text[0]);
						if (originalTextImageView.text.length > 1) {
							textLines.add(originalTextImageView.text[1]);
						}
						else {
							textLines.add("Sample Text");
						}
						for (String tl : textLines) {
							if (tl.length() > 6) {
								desiredText += tl.substring(0, 6);
							}
							else {
								desiredText += tl;
							}
							desiredText += "\n";
						}
					}
					break;
				case 5: 
					// Curving shows the whole text on one line, cut to 20 characters.
					if (originalTextImageView.text.length > 0) {
						String flattenedText = originalTextImageView.getText().replace("\n", " ");
						if (flattenedText.length() > 20) {
							desiredText = flattenedText.substring(0, 20);
						}
						else {
							desiredText = flattenedText;
						}
					}
					break;
			}
			
		}

		// Empty text, from any other category, a null spinner or an original with no lines, falls
		// back to the first six characters with newlines turned into spaces, e.g. Hi, there on two
		// lines gives Hi the.
		if (desiredText.length() == 0) {
			desiredText = originalTextImageView.getText();
			if (desiredText.length() > 6) {
				desiredText = desiredText.substring(0, 6);
			}
			desiredText = desiredText.replaceAll("\n", " "); 
		}
		
		return desiredText;
	}
	
	/**
	 * Only the alpha row gets a label; color rows pass 0 and rely on their bar color.
	 */
	private SeekBarLayout createTextColorSeekBarLayout(Context context, int backgroundColor, int progress) {
		final SeekBarLayout seekBarLayout = createSeekBarLayout(context, backgroundColor == Color.TRANSPARENT ? R.string.alpha : 0, backgroundColor, progress, 255);
		seekBarLayout.setStep(5);
		seekBarLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean isSeekBar) {
				// The size check keeps this listener from indexing rows of another category; any
				// move turns off the theme pattern so the solid color shows.
				if (seekBarLayouts.size() == 4) {
					textImageView.getThemeTextColor().setActive(false);
					seekBarLayout.previewTextView.setText(String.format("%03d", progress));
					// The color is rebuilt from all four rows, not just the one that moved.
					int newTextColor = Color.argb(seekBarLayouts.get(3).seekBar.getProgress(), seekBarLayouts.get(0).seekBar.getProgress(), seekBarLayouts.get(1).seekBar.getProgress(), seekBarLayouts.get(2).seekBar.getProgress());
					textImageView.setTextColor(newTextColor);
					textImageView.invalidate();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		return seekBarLayout;
	}
	
	private SeekBarLayout createShadowSeekBarLayout(Context context, int labelTextId, int progress, int maxProgress, int step) {
		final SeekBarLayout seekBarLayout = createSeekBarLayout(context, labelTextId, Color.TRANSPARENT, progress, maxProgress);
		seekBarLayout.setStep(step);
		seekBarLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean isSeekBar) {
				if (seekBarLayouts.size() == 4) {
					seekBarLayout.previewTextView.setText(String.format("%03d", progress));
					// Only alpha comes from the row; the RGB of the existing shadow color is kept.
					textImageView.shadowColor = Color.argb(seekBarLayouts.get(0).seekBar.getProgress(), Color.red(textImageView.shadowColor), Color.green(textImageView.shadowColor), Color.blue(textImageView.shadowColor));
					// Progress is turned back into values, e.g. radius 20 gives 2.5 and x 32 gives
					// -3.0.
					textImageView.shadowRadius = seekBarLayouts.get(1).seekBar.getProgress() * 1f / 8f;
					textImageView.shadowX = (seekBarLayouts.get(2).seekBar.getProgress()- 50) * 1f / 6f;
					textImageView.shadowY = (seekBarLayouts.get(3).seekBar.getProgress()- 50) * 1f / 6f;
					textImageView.invalidate();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		return seekBarLayout;
	}
	
	private SeekBarLayout createStrokeSeekBarLayout(Context context, final int labelTextId, int progress, int maxProgress) {
		final SeekBarLayout seekBarLayout = createSeekBarLayout(context, labelTextId, Color.TRANSPARENT, progress, maxProgress);
		// The view id is set to the label resource id.
		seekBarLayout.setId(labelTextId);
		seekBarLayout.setStep(1);
		seekBarLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean isSeekBar) {
				// The stroke category has exactly two rows: alpha at 0, width at 1.
				if (seekBarLayouts.size() == 2) {
					seekBarLayout.previewTextView.setText(String.format("%03d", progress));
					int colorSelectedHere = textImageView.getStrokeColor();
					int alpha = seekBarLayouts.get(0).seekBar.getProgress();
					colorSelectedHere = Color.argb(alpha, Color.red(colorSelectedHere), Color.green(colorSelectedHere), Color.blue(colorSelectedHere));
					textImageView.setStrokeColor(colorSelectedHere);
					// The width bar value, 0 to 8, is used directly as the stroke width scale.
					textImageView.setStrokeWidthScale(seekBarLayouts.get(1).seekBar.getProgress());
					textImageView.invalidate();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		return seekBarLayout;
	}
	
	private SeekBarLayout createBackgroundSeekBarLayout(Context context, final int labelTextId, int progress, int maxProgress) {
		final SeekBarLayout seekBarLayout = createSeekBarLayout(context, labelTextId, Color.TRANSPARENT, progress, maxProgress);
		seekBarLayout.setStep(1);
		seekBarLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean isSeekBar) {
				// Rows are alpha, width, height and corner, in that order.
				if (seekBarLayouts.size() == 4) {
					seekBarLayout.previewTextView.setText(String.format("%03d", progress));
					int backgroundColor = textImageView.getBackgroundColor();
					int alpha = seekBarLayouts.get(0).seekBar.getProgress();
					backgroundColor = Color.argb(alpha, Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
					textImageView.setBackgroundColor(backgroundColor);
					// Progress over 100 gives the fraction, e.g. 150 gives 1.5.
					textImageView.setBackgroundOffsetX(seekBarLayouts.get(1).seekBar.getProgress() / 100.f); 
					textImageView.setBackgroundOffsetY(seekBarLayouts.get(2).seekBar.getProgress() / 100.f);
					textImageView.setBackgroundCornerRadius(seekBarLayouts.get(3).seekBar.getProgress() / 100.f);
					// A layout pass is requested because the background size can change the view's
					// size.
					textImageView.requestLayout();	
					textImageView.invalidate();
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		return seekBarLayout;
	}
	
	private SeekBarLayout createSpacingSeekBarLayout(Context context, final int labelTextId, int progress, int maxProgress) {
		final SeekBarLayout seekBarLayout = createSeekBarLayout(context, labelTextId, Color.TRANSPARENT, progress, maxProgress);
		// The label shows the value around its center of 50, e.g. progress 62 shows 012.
		seekBarLayout.previewTextView.setText(String.format("%03d", progress - 50));
		seekBarLayout.setStep(1);
		seekBarLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean isSeekBar) {
				seekBarLayout.previewTextView.setText(String.format("%03d", progress - 50));
				// The label id tells the letter row from the line row; each row writes only its
				// own value, so no size check is needed.
				if (labelTextId == R.string.letter) {
					textImageView.setKerning((progress - 50) * 1f / 6f);
				}
				else {
					// Same mapping as kerning: (progress - 50) / 6, e.g. 56 gives 1.0.
					textImageView.setLineSpacing((progress - 50) * 1f / 6f);
				}
				textImageView.requestLayout();	
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
		});
		return seekBarLayout;
	}
	
	/**
	 * Shared factory for rows; progress is set before any listener is attached, so building a row
	 * fires no style change.
	 */
	private SeekBarLayout createSeekBarLayout(Context context, int labelTextId, int backgroundColor, int progress, int maxProgress) {

		SeekBarLayout seekBarLayout = new SeekBarLayout (context, labelTextId, seekBarLayoutParams);
		seekBarLayout.setPadding(0, 0, 0, 0);
		seekBarLayout.seekBar.setBackgroundColor(backgroundColor);
		seekBarLayout.seekBar.setMax(maxProgress);
		seekBarLayout.seekBar.setProgress(progress);
		// The label shows progress padded to three digits, e.g. 7 shows 007.
		seekBarLayout.previewTextView.setText(String.format("%03d", progress));
		return seekBarLayout;
	}
	
	
}
