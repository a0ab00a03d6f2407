/*
 * Builds a colour-pattern editor for text. It shows a preview copy of the text, a spinner for the
 * gradient kind, a row of five colour slots with a button that opens preset and saved patterns, a
 * swatch strip and four ARGB seek bars. The field targetSlotView is the shared state: clicking a
 * slot makes it the target and loads its colour into the bars, and moving a bar writes the colour
 * back into that slot and into the preview's ThemeColor list. Dragging a slot reorders the slots,
 * and refreshColorSlotViews then rebuilds the colour list from the active slots, packed to the
 * left. getThemeColor hands the edited result to the caller, and saveCurrentColors stores it in
 * shared preferences.
 */
package com.wellatro.textonphoto.color;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.wellatro.textonphoto.R;
import com.wellatro.textonphoto.SeekBarLayout;
import com.wellatro.textonphoto.StylePreviewLayout;
import com.wellatro.textonphoto.TextImageView;
import com.wellatro.textonphoto.image.ThemeColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Each ColorSlotView receives this object as its click listener, so onClick below runs whenever a
 * slot is tapped.
 */
public class ColorPatternLayout extends LinearLayout implements View.OnClickListener{
	static final String TAG = "ColorPatternLayout";
	/**
	 * The custom row that ignores LinearLayout placement and lays out otherButton followed by the
	 * slots itself.
	 */
	private ColorSlotLayout slotLayout;
	/**
	 * Holds five slots, created in the constructor. After a drag, slotViewsDidChanged keeps this
	 * list in on-screen order, and that order becomes the order of the theme colours.
	 */
	private ArrayList<ColorSlotView> colorSlotViews;
	private ImageButton otherButton;
	private TextImageView textImageView;
	/**
	 * The slot the seek bars and swatches edit. It starts as the first slot and changes in
	 * onClick.
	 */
	private ColorSlotView targetSlotView;
	private SeekBarLayout redSeekBar, greenSeekBar, blueSeekBar, alphaSeekBar;
	private ColorPickerHorizontalView colorScrollView;
	/**
	 * This is non-null exactly while the pattern list is shown, and showColorListView and
	 * hideColorListView use that to toggle it.
	 */
	private LinearLayout colorPatternListLayout;
	
	/**
	 * Cache of saved patterns, loaded on the first call to getSavedColors. After that, additions
	 * and removals change this list, and saveColors writes the whole list back.
	 */
	private ArrayList<int[]> savedColors;
	
	static final String PREF_COLOR_PATTERN = "PREF_COLOR_PATTERN";

	/**
	 * aTextPreview supplies the text and style to copy. bitmap is an optional background for the
	 * preview, placed using the two offsets.
	 */
	public ColorPatternLayout(final Context context, TextImageView aTextPreview,
			Bitmap bitmap, int previewOffsetX, int previewOffsetY) {
		super(context);
		
		// Screen density converts dp sizes to pixels, for example 6 dp at density 2.0 gives 12 px
		// of side padding.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 10.0f);
		setLayoutParams(layoutParams);
		setOrientation(VERTICAL);
		setPadding((int) (6 * density), 0, (int) (6 * density), 0);
		
		LayoutParams previewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		previewLayoutParams.setMargins(0, (int) (10 * density), 0, (int) (10 * density));
		StylePreviewLayout previewLayout = new StylePreviewLayout(context);
		previewLayout.setLayoutParams(previewLayoutParams);
		previewLayout.setPadding(0, (int) (10 * density), 0, (int) (10 * density));
		if (bitmap != null){
			previewLayout.setBackgroundBitmap(bitmap);
			previewLayout
					.setBackgroundOffset(previewOffsetX, previewOffsetY);
		}

		// The preview is a separate TextImageView that copies text, font, stroke, shadow,
		// background and spacing from aTextPreview. Colour edits are applied to the ThemeColor
		// returned by clone(), not to the one held by aTextPreview.
		textImageView = new TextImageView(context,
				aTextPreview.getText());
		textImageView.setTextSizeScale(1.0f);
		textImageView.setTextAlign(aTextPreview.getTextAlign());
		ThemeColor themeColor = aTextPreview.getThemeTextColor()
				.clone();
		themeColor.setActive(true);
		// An empty colour list is seeded with two colours in per-character style. The preview then
		// shows a pattern, and slots 0 and 1 start active.
		if (themeColor.getColors().size() == 0) {
			themeColor.setStyle(ThemeColor.GradientStyleCharacter);
			themeColor.setDirection(ThemeColor.PatternDirectionHorizontal);
			themeColor.getColors().add(Color.rgb(255, 85, 0));
			themeColor.getColors().add(Color.rgb(250, 0, 85));
		}
		textImageView.setThemeTextColor(themeColor);
		textImageView.setFont(aTextPreview.getFont());
		textImageView.setStrokeWidthScale(aTextPreview.getStrokeWidthScale());
		textImageView.setStrokeColor(aTextPreview.getStrokeColor());
		textImageView.shadowRadius = aTextPreview.shadowRadius;
		textImageView.shadowX = aTextPreview.shadowX;
		textImageView.shadowY = aTextPreview.shadowY;
		textImageView.shadowColor= aTextPreview.shadowColor;
		
		textImageView.setBackgroundColor(aTextPreview.getBackgroundColor());
		textImageView.setBackgroundOffsetX(aTextPreview
				.getBackgroundOffsetX());
		textImageView.setBackgroundOffsetY(aTextPreview
				.getBackgroundOffsetY());
		textImageView.setBackgroundCornerRadius(aTextPreview
				.getBackgroundCornerRadius());

		textImageView.setLineSpacing(aTextPreview.getLineSpacing());
		textImageView.setKerning(aTextPreview.getKerning());
		// The preview only displays the result, so it takes no clicks or focus.
		textImageView.setClickable(false);
		textImageView.setEnabled(false);
		textImageView.setFocusable(false);
		textImageView.setFocusableInTouchMode(false);
		
		previewLayout.addView(textImageView);
		addView(previewLayout);
		
		LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams.setMargins(0, (int)(2*density), 0, (int)(12*density));
		
		Spinner patternSpinner = new Spinner(context);
		patternSpinner.setLayoutParams(spinnerLayoutParams);
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerAdapter.add(context.getString(R.string.grad_horizontal));
		spinnerAdapter.add(context.getString(R.string.grad_vertical));
		spinnerAdapter.add(context.getString(R.string.character_by_character));
		patternSpinner.setAdapter(spinnerAdapter);
		patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 maps to a horizontal normal gradient, row 1 to a vertical one, and row 2
				// to per-character colours. All three rows change only the style and direction,
				// never the colours.
				switch (position) {
				case 0:
					textImageView.getThemeTextColor().setStyle(ThemeColor.GradientStyleNormal);
					textImageView.getThemeTextColor().setDirection(ThemeColor.PatternDirectionHorizontal);
					break;
				case 1:
					textImageView.getThemeTextColor().setStyle(ThemeColor.GradientStyleNormal);
					textImageView.getThemeTextColor().setDirection(ThemeColor.PatternDirectionVertical);
					break;
				case 2:
					textImageView.getThemeTextColor().setStyle(ThemeColor.GradientStyleCharacter);
					textImageView.getThemeTextColor().setDirection(ThemeColor.PatternDirectionHorizontal);
					break;
				}
				// Redraws the preview with the new style.
				textImageView.invalidate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		// This maps the stored style and direction back to a spinner row. It is the reverse of the
		// mapping in onItemSelected above; style 1 has no row there and shows the first.
		switch (themeColor.getStyle()) {
		case ThemeColor.GradientStyleNormal:
			switch (themeColor.getDirection()) {
			case ThemeColor.PatternDirectionHorizontal:
				patternSpinner.setSelection(0);
				break;
			case ThemeColor.PatternDirectionVertical:
				patternSpinner.setSelection(1);
				break;
			}
			break;
		case ThemeColor.GradientStyleSolid:
			patternSpinner.setSelection(0);
			break;
		case ThemeColor.GradientStyleCharacter:
			patternSpinner.setSelection(2);
			break;
		default:
			patternSpinner.setSelection(0);
			break;
		}
		
		addView(patternSpinner);
		
		// The slot row is 52 dp tall with weight 10. ColorSlotLayout derives the real slot widths
		// from this height.
		LayoutParams slotLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(52 * density), 10.0f);
		
		slotLayout = new ColorSlotLayout(context);
		slotLayout.setLayoutParams(slotLayoutParams);
		slotLayout.setOrientation(LinearLayout.HORIZONTAL);
		slotLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LayoutParams otherParams = new LayoutParams(
				(int)(42 * density), (int)(42 * density), 1.0f);
		// This button toggles the pattern list. It is also the view that saveCurrentColors
		// flashes.
		otherButton = new ImageButton(context);
		otherButton.setBackgroundColor(Color.TRANSPARENT);
		otherButton.setImageResource(R.drawable.button_others);
		otherButton.setLayoutParams(otherParams);
		int padding = (int) (12 * density);
		otherButton.setPadding(padding, padding,
				padding, padding);
		otherButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		otherButton.setAdjustViewBounds(true);
		otherButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorListView();
			}
		});
		
		slotLayout.addView(otherButton);
		
		LayoutParams slotViewParams = new LayoutParams((int)(42 * density), LayoutParams.MATCH_PARENT, 1.0f);
		slotViewParams.setMargins((int)(2 * density), 0, (int)(2 * density), 0);
		
		// All five slots start transparent. The ColorSlotView constructor sets active from alpha,
		// so each slot begins empty until a theme colour fills it.
		colorSlotViews = new ArrayList<ColorSlotView>();
		colorSlotViews.add(new ColorSlotView(context, Color.TRANSPARENT, slotViewParams, this));
		colorSlotViews.add(new ColorSlotView(context, Color.TRANSPARENT, slotViewParams, this));
		colorSlotViews.add(new ColorSlotView(context, Color.TRANSPARENT, slotViewParams, this));
		colorSlotViews.add(new ColorSlotView(context, Color.TRANSPARENT, slotViewParams, this));
		colorSlotViews.add(new ColorSlotView(context, Color.TRANSPARENT, slotViewParams, this));
		
		// Theme colour i goes into slot i and marks it active. Slots past the list's end stay
		// empty and show a plus sign.
		for (int i=0; i<themeColor.getColors().size(); i++) {
			colorSlotViews.get(i).setColor(themeColor.getColors().get(i));
			colorSlotViews.get(i).setActive(true);
		}
		
		// The first slot is the initial target, so the seek bars created below start with its
		// colour.
		targetSlotView = colorSlotViews.get(0);
		targetSlotView.setSelected(true);
		for (ColorSlotView v : colorSlotViews){
			slotLayout.addView(v);
		}
		
		addView(slotLayout);

		// colorScrollView
		colorScrollView = new ColorPickerHorizontalView(context,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Activates the target so that the seek-bar listener, which writes only
						// into active slots, stores the picked colour.
						if (targetSlotView != null)
							targetSlotView.setActive(true);

						ColorDrawable vColor = (ColorDrawable) v
								.getBackground();
						int color = vColor.getColor();
						int red = Color.red(color);
						int green = Color.green(color);
						int blue = Color.blue(color);

						// The swatch sets only RGB and keeps the current alpha. An alpha of 0 is
						// raised to 255 so the picked colour is visible.
						int alpha = alphaSeekBar.seekBar.getProgress();
						if (alpha == 0) {
							alpha = 0xff;
							alphaSeekBar.seekBar.setProgress(alpha);
						}

						// SeekBar calls its change listener when the progress changes. Each of
						// these calls runs onProgressChanged, which rebuilds the colour from all
						// four bars and writes it into the target slot and the theme list.
						redSeekBar.seekBar.setProgress(red);
						greenSeekBar.seekBar.setProgress(green);
						blueSeekBar.seekBar.setProgress(blue);

						textImageView.invalidate();
					}
				});
		addView(colorScrollView);

		// The bars start from the target slot's colour. An empty transparent slot gives 0 for all
		// four values.
		int color = targetSlotView.getColor();
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		int alpha = Color.alpha(color);

		// The background colour tints each bar. Color.TRANSPARENT also marks the alpha bar inside
		// createTextColorSeekBarLayout.
		redSeekBar = createTextColorSeekBarLayout(context, Color.RED, red);
		greenSeekBar = createTextColorSeekBarLayout(context, Color.GREEN, green);
		blueSeekBar = createTextColorSeekBarLayout(context, Color.BLUE, blue);
		alphaSeekBar = createTextColorSeekBarLayout(context, Color.TRANSPARENT,
				alpha);

		addView(redSeekBar);
		addView(greenSeekBar);
		addView(blueSeekBar);
		addView(alphaSeekBar);
	}

	@Override
	public void onClick(View view) {
		targetSlotView = (ColorSlotView) view;
		int color = Color.TRANSPARENT;
		if (targetSlotView.isActive()){
			color = targetSlotView.getColor();
		}
		redSeekBar.seekBar.setProgress(Color.red(color));
		greenSeekBar.seekBar.setProgress(Color.green(color));
		blueSeekBar.seekBar.setProgress(Color.blue(color));
		alphaSeekBar.seekBar.setProgress(Color.alpha(color));
		
		for (ColorSlotView v : colorSlotViews)
			v.setSelected(false);

		targetSlotView.setSelected(true);
		textImageView.invalidate();
		
		// Picking a slot closes the pattern list, so the swatches and bars are visible again.
		hideColorListView();
	}
	
	/**
	 * Returns the preview's own ThemeColor object, which holds every edit made so far.
	 */
	public ThemeColor getThemeColor(){
		return textImageView.getThemeTextColor();
	}
	
	public void saveCurrentColors(){
		// Animates otherButton's background from colorFrom to transparent as visual feedback that
		// the pattern was saved.
		Integer colorFrom = 0xFFFADD00;
		Integer colorTo = Color.TRANSPARENT;
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		        @Override
		        public void onAnimationUpdate(ValueAnimator animator) {
		        	otherButton.setBackgroundColor((Integer)animator.getAnimatedValue());
		        }

		});
		colorAnimation.start();
		
		// Copies the Integer list into a plain int array, the element type of the saved-pattern
		// list.
		ArrayList<Integer> currentColors = textImageView.getThemeTextColor().getColors();
		int[] colorArray = new int[currentColors.size()];
		for (int i=0; i<colorArray.length; i++){
			colorArray[i] = currentColors.get(i);
		}
		// The new pattern is inserted at index 0, so the newest saved pattern is listed first.
		// getSavedColors loads the stored list first, so existing entries are kept.
		getSavedColors().add(0, colorArray);
		saveColors();
	}
	
	/**
	 * Writes every saved pattern as one string. Colours within a pattern are joined by "," and
	 * patterns by ":", so [[-1,-256],[-65536]] becomes "-1,-256:-65536". An empty list stores "",
	 * which getSavedColors reads back as no patterns.
	 */
	private void saveColors(){
		ArrayList<int[]> colors = getSavedColors();
		if (colors != null && colors.size() > 0){
			StringBuffer buffer = new StringBuffer();
			for (int i=0; i<colors.size(); i++){
				if (i != 0){
					buffer.append(":");
				}
				int[] c = colors.get(i);
				for (int j=0; j<c.length; j++){
					if (j != 0){
						buffer.append(",");
					}
					buffer.append(Integer.toString(c[j]));
				}
			}
			String buf = buffer.toString();
			if (buf != null){
				SharedPreferences pref = getContext().getSharedPreferences("COLOR", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(PREF_COLOR_PATTERN, buf);
				editor.commit();
			}
		} else {
			SharedPreferences pref = getContext().getSharedPreferences("COLOR", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(PREF_COLOR_PATTERN, "");
			editor.commit();
		}
	}
	
	/**
	 * Loads and parses the stored string once, reversing the saveColors format: "-1,-256:-65536"
	 * becomes [[-1,-256],[-65536]]. A segment that fails to parse is logged and skipped, so the
	 * other patterns still load. A missing or empty preference gives an empty list.
	 */
	private ArrayList<int[]> getSavedColors(){
		if (savedColors == null){
			savedColors = new ArrayList<int[]>();
			
			SharedPreferences pref = getContext().getSharedPreferences("COLOR", Context.MODE_PRIVATE);
			String stringItem = pref.getString(PREF_COLOR_PATTERN, null);
			if (stringItem != null && stringItem.length() != 0){
				String[] colorArrayString = stringItem.split(":");
				for (int i=0; i<colorArrayString.length; i++){
					try {
						String[] array = colorArrayString[i].split(",");
						int[] c = new int[array.length];
						for (int j=0; j<array.length; j++){
							c[j] = Integer.parseInt(array[j]);
						}
						savedColors.add(c);
					} catch (Exception e){
						Log.e("Color", e.getMessage());
					}
				}
			}
			
		}
		return savedColors;
	};
	
	/**
	 * Built fresh on every call from a new array literal. Callers may therefore clear or change
	 * the returned list without affecting later calls. Each row is one pattern of two, three or
	 * four ARGB ints.
	 */
	private ArrayList<int[]> getDefaultColors(){
		int[][] colorArray = new int[][]{
				{-2350300, -1553075, -757648},
				{-16762251, -15766095, -15288083},
				{-16751567, -16727199, -16711808},
				{-269312, -198564, -132167},
				{-48128, -3201536, -7659008},
				{-65444, -33536},
				{-16768101, -16726815},
				{-11342650, -10827782},
				{-1159754, -3849221},
				{-3707425, -1853457},
				{-10824921, -6035579},
				{-27648, -41415},
				{-2765117, -1843767},
				{-2157013, -1329628},
				{-65409, -129},
				{-16711809, -16744705},
				{-65345, -13893544},
				{-13911553, -16491101},
				{-3684409, -14342875},
				{-7763575, -14342875},
				{-7424, -6422528},
				{-1114339, -16734209},
				{-2194019, -14087402},
				{-47, -3735553},
				{-73, -3735645},
				{-14637, -55},
				{-2031617, -16711681},
				{-129, -5046455, -16711785},
				{-6953579, -16718592, -16762835},
				{-56484, -34816, -12288},
				{-57046, -2046, -16724254},
				{-28993, -65409, -65452},
				{-2383701, -9301469, -13954538},
				{-33251, -40129, -4259840},
				{-4266023, -461354, -270400},
				{-15987700, -12829636, -10921639},
				{-65536, -256, -16711681, -16711936},
				{-51900, -4252, -9961473, -12910713},
				{-4063169, -927230, -9969184, -16742329},
				{-65421, -213, -16717057, -16711901},
				{-4785664, -3328, -25581, -16732432},
				{-2537472, -3619072, -7420672, -16737895},
		};
		ArrayList<int[]> colors = new ArrayList<int[]>(colorArray.length);
		for (int i=0; i<colorArray.length; i++){
			colors.add(colorArray[i]);
		}
		return colors;
	}

	/**
	 * Compacts the slots. Active colours are collected in slot order into the theme list, then
	 * written back into the leftmost slots. For example, slots [A, empty, B, empty, C] become
	 * theme [A, B, C] and slots [A, B, C, empty, empty]. Emptied slots get colour 0 and are made
	 * inactive.
	 */
	public void refreshColorSlotViews() {
		textImageView.getThemeTextColor().getColors().clear();
		for (ColorSlotView v : colorSlotViews) {
			if (v.isActive()){
				textImageView.getThemeTextColor().addColor(v.getColor());
			}
			// Every slot is made inactive during collection. The second loop then reactivates
			// exactly as many slots as there are colours.
			v.setActive(false);
		}

		ArrayList<Integer> colors = textImageView.getThemeTextColor().getColors();

		for (int i = 0; i < colorSlotViews.size(); i++) {
			if (i <= colors.size() - 1) {
				colorSlotViews.get(i).setColor(colors.get(i));
				colorSlotViews.get(i).setActive(true);
			} else {
				colorSlotViews.get(i).setColor(0);
				colorSlotViews.get(i).setActive(false);
			}
			colorSlotViews.get(i).invalidate();
		}

		textImageView.invalidate();
	}

	/**
	 * Runs after a drag ends. The dragged slot's left edge was moved by layout() in its touch
	 * handler, so sorting by getLeft gives the new visual order. Removing and re-adding the
	 * children makes the LinearLayout child order match. The refresh then rebuilds the theme
	 * colours in that order.
	 */
	public void slotViewsDidChanged() {
		Collections.sort(colorSlotViews, new Comparator<ColorSlotView>() {
			public int compare(ColorSlotView ds1, ColorSlotView ds2) {
				Integer d1 = ds1.getLeft();
				Integer d2 = ds2.getLeft();
				return d1.compareTo(d2);
			}
		});

		for (ColorSlotView v : colorSlotViews) {
			slotLayout.removeView(v);
		}
		for (ColorSlotView v : colorSlotViews) {
			slotLayout.addView(v);
		}
		
		refreshColorSlotViews();
	}
	
	
	
	/**
	 * Toggles the pattern list. If it is already open it closes. Otherwise it hides the swatch
	 * strip and bars and adds a list of patterns, 420 px tall, above a spinner that chooses
	 * between defaults and saved patterns.
	 */
	private void showColorListView(){
		if (colorPatternListLayout != null){
			hideColorListView();
		} else {
			colorScrollView.setVisibility(View.GONE);
			redSeekBar.setVisibility(View.GONE);
			greenSeekBar.setVisibility(View.GONE);
			blueSeekBar.setVisibility(View.GONE);
			alphaSeekBar.setVisibility(View.GONE);
			
			final Context context = getContext();

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 10);
			colorPatternListLayout = new LinearLayout(context);
			colorPatternListLayout.setLayoutParams(params);
			colorPatternListLayout.setOrientation(LinearLayout.VERTICAL);

			// The list starts with the default patterns. The spinner's first selection, row 0,
			// refills it with the same defaults.
			final ColorPatternAdapter adapter = new ColorPatternAdapter(context,
					R.layout.color_pattern_list, getDefaultColors());
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 420, 1);
			listParams.setMargins(0, 20, 0, 20);
			ListView listView = new ListView(context);
			listView.setLayoutParams(listParams);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Choosing a pattern first empties every slot, then fills slots in order.
					// Colours past the fifth are dropped, and slots past the pattern's length stay
					// empty.
					for (ColorSlotView v : colorSlotViews){
						v.setColor(Color.TRANSPARENT);
						v.setActive(false);
					}
					int[] colorArray = adapter.colors.get(position);
					for (int i=0; i<colorArray.length; i++){
						if (i <= colorSlotViews.size() - 1){
							colorSlotViews.get(i).setColor(colorArray[i]);
							colorSlotViews.get(i).setActive(true);
						}
					}
					
					// Copies the new slot colours into the theme list and redraws the preview.
					refreshColorSlotViews();
				}
			});
			
			LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 10.0f);
			spinnerLayoutParams.setMargins(0, 0, 0, 12);
			
			final Spinner spinner = new Spinner(context);
			spinner.setLayoutParams(spinnerLayoutParams);
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerAdapter.add(context.getString(R.string.default_color_pattern));
			spinnerAdapter.add(context.getString(R.string.my_color_pattern));
			spinner.setAdapter(spinnerAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Replaces the list contents with the defaults for row 0 or the saved patterns
					// for row 1, then tells the list to redraw.
					adapter.colors.clear();
					
					ArrayList<int[]> colors = null;
					switch (position){
					case 0:
						colors = getDefaultColors();
						break;
					case 1:
						colors = getSavedColors();
						break;
					}
					
					if (colors != null){
						for (int[] c : colors){
							adapter.colors.add(c);
						}
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
		                final int position, long id) {
					// Removal is offered only while the saved-pattern row is selected. A long
					// press on a default pattern does nothing but still returns true, so no item
					// click follows.
					if (spinner.getSelectedItemPosition() != 0){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setPositiveButton(R.string.remove,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										ArrayList<int[]> colors = getSavedColors();
										// Removes the entry only if the position still exists in
										// the saved list. It then stores the shorter list and
										// reloads the adapter from it.
										if (colors.size()-1 >= position ){
											colors.remove(position);
											saveColors();
											adapter.colors.clear();
											for (int[] c : colors){
												adapter.colors.add(c);
											}
											adapter.notifyDataSetChanged();
										}
									}

								});
					
						alertDialogBuilder.setNegativeButton(R.string.cancel, null);

						alertDialogBuilder.setTitle(R.string.remove);
						alertDialogBuilder.setMessage(R.string.confirm_remove_color);
						AlertDialog previewDialog = alertDialogBuilder.create();
						previewDialog.show();
					}
					return true;
				}
			});
			
			colorPatternListLayout.addView(listView);
			colorPatternListLayout.addView(spinner);
			
			addView(colorPatternListLayout);
		}
	}
	
	/**
	 * Does nothing if the list is not shown. Otherwise it removes the list and shows the swatch
	 * strip and the four bars again.
	 */
	private void hideColorListView(){
		if (colorPatternListLayout != null){
			removeView(colorPatternListLayout);
			colorPatternListLayout = null;
			
			colorScrollView.setVisibility(View.VISIBLE);
			redSeekBar.setVisibility(View.VISIBLE);
			greenSeekBar.setVisibility(View.VISIBLE);
			blueSeekBar.setVisibility(View.VISIBLE);
			alphaSeekBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * bgColor tints the bar and also sets its kind: Color.TRANSPARENT makes it the alpha bar,
	 * labelled with R.string.alpha, while other colours pass a resource id of 0. Values run from 0
	 * to 255 and are shown as three digits, so 7 displays as "007".
	 */
	private SeekBarLayout createTextColorSeekBarLayout(Context context, int bgColor,
			int value) {
		int resId = 0;
		if (bgColor == Color.TRANSPARENT) {
			resId = R.string.alpha;
		}

		LayoutParams seekBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		final SeekBarLayout seekBarLayout = new SeekBarLayout(context, resId, seekBarLayoutParams);
		seekBarLayout.setPadding(0, 0, 0, 0);
		seekBarLayout.seekBar.setBackgroundColor(bgColor);
		seekBarLayout.seekBar.setMax(255);
		seekBarLayout.seekBar.setProgress(value);
		seekBarLayout.previewTextView.setText(String.format("%03d",
				value));
		seekBarLayout.setStep(5);
		
		// Touching any bar activates the target slot, so an empty slot takes a colour once a bar
		// moves. Returning false lets the SeekBar still handle the touch.
		seekBarLayout.seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (targetSlotView != null)
					targetSlotView.setActive(true);
				return false;
			}
		});

		seekBarLayout.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				seekBarLayout.previewTextView.setText(String.format("%03d",
						progress));

				// If alpha is 0 and this is an RGB bar, alpha is raised to 255, so a colour built
				// on an empty slot is visible. Moving the alpha bar itself down to 0 is kept.
				int alpha = alphaSeekBar.seekBar.getProgress();
				if (alpha == 0 && bgColor != Color.TRANSPARENT) {
					alpha = 0xff;
					alphaSeekBar.seekBar.setProgress(alpha);
				}

				// The colour is rebuilt from all four bars on each change, not only from the bar
				// that moved.
				int color = Color.argb(alpha, redSeekBar.seekBar.getProgress(),
						greenSeekBar.seekBar.getProgress(),
						blueSeekBar.seekBar.getProgress());
				if (targetSlotView != null && targetSlotView.isActive()) {
					targetSlotView.setColor(color);
					targetSlotView.invalidate();
					
					// The number of coloured slots before this one is its index in the theme
					// colour list. If the list is shorter, the colour is appended instead of set.
					int i=0;
					for (ColorSlotView v : colorSlotViews) {
						if (v.equals(targetSlotView)) {
							ArrayList<Integer> colors = textImageView.getThemeTextColor().getColors();
							if (i <= colors.size() - 1) {
								colors.set(i, color);
							} else {
								colors.add(color);
							}
							break;
						}
						if (v.isActive()) i++;
					}
				}
				textImageView.invalidate();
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
	 * One colour slot. When active it draws a filled rounded rectangle, and when empty it draws a
	 * plus sign. The outline is light when selected and dark otherwise. A horizontal drag moves
	 * the slot under the finger and reorders the slots on release.
	 */
	public class ColorSlotView extends View {
		private boolean active = false;
		/**
		 * Becomes true once a drag passes the 16 px threshold. While true, the removal dialog is
		 * not shown, and lifting the finger reorders the slots instead of counting as a tap.
		 */
		private boolean moving = false;
		private Paint paint;
		private Paint strokePaint;
		private RectF drawRect;
		/**
		 * Raw screen X where the finger went down. It is used only for the drag threshold.
		 */
		private int downOffsetX;
		/**
		 * Raw X at the previous move event. The difference from the current event is how far the
		 * slot moves.
		 */
		private int offsetX;
		public int currentX;

		public ColorSlotView(Context context, int color, LayoutParams params, final OnClickListener onClickedListener) {
			super(context);
			setLayoutParams(params);
			paint = new Paint();
			setColor(color);
			// A slot counts as filled only if its colour has non-zero alpha.
			active = Color.alpha(color) > 0;
			strokePaint = new Paint();
			strokePaint.setStyle(Paint.Style.STROKE);
			drawRect = new RectF();

			setOnClickListener(onClickedListener);

			setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Long-pressing a filled slot, when no drag is in progress, asks for
					// confirmation before emptying it.
					if (isActive() && !moving) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
						alertDialogBuilder.setPositiveButton(R.string.remove,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Empties this slot, compacts the others leftward through
										// refreshColorSlotViews, then taps the first slot so the
										// bars reload from it.
										setColor(Color.TRANSPARENT);
										active = false;
										refreshColorSlotViews();
										if (colorSlotViews.size() > 0){
											colorSlotViews.get(0).performClick();
										}
									}

								});
						alertDialogBuilder.setNegativeButton(R.string.cancel, null);
						alertDialogBuilder.setTitle(R.string.remove);
						alertDialogBuilder.setMessage(R.string.confirm_remove_color);
						
						AlertDialog previewDialog = alertDialogBuilder.create();
						previewDialog.show();
					}
					return true;
				}
			});

			// Dragging a slot horizontally reorders the slots once released
			setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent ev) {
					boolean handled = true;

					// Raw screen X is used because the view itself moves during the drag, which
					// would shift view-relative coordinates.
					int eventX = (int) ev.getRawX();

					switch (ev.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						moving = false;

						currentX = getLeft();
						offsetX = eventX;
						downOffsetX = eventX;
						// Returning false on down lets the view's own touch handling run, so tap
						// and long-press detection still work.
						handled = false;
						break;
					case MotionEvent.ACTION_MOVE:
						
						// Dragging starts only after the finger moves more than 16 px from the
						// down point. For example, a down at 100 and a move to 110 do not start
						// it, but a move to 120 does.
						if (moving || Math.abs(downOffsetX - eventX) > 16) {
							moving = true;
	
							// Shifts the slot by the finger's movement since the last event. With
							// offsetX at 120 and eventX at 130, currentX grows by 10.
							currentX -= offsetX - eventX;
	
							// Moves the view directly with layout(). The parent's onLayout places
							// all slots again on its next layout pass.
							layout(currentX, getTop(), currentX + getWidth(),
									getBottom());
							offsetX = eventX;
						} else {
							handled = false;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (moving) {
							// A finished drag triggers the sort, re-add and colour rebuild in
							// slotViewsDidChanged.
							slotViewsDidChanged();
						} else {
							moving = false;
							handled = false;
						}
						break;
					default:
						handled = false;
						break;
					}
					return handled;
				}
			});
		};

		@Override
		protected void onDraw(Canvas canvas) {
			// The fill is inset by 10% on each side, with a corner radius of 8% of the shorter
			// side. For a 42 by 52 slot, that is 4.2 and 5.2 px of inset and a radius of about
			// 3.4.
			float paddingX = (float) (getWidth() * 0.1);
			float paddingY = (float) (getHeight() * 0.1);
			float cornorRadius = (float) (Math.min(getWidth(), getHeight()) * 0.08);
			if (isActive()) {
				drawRect.left = paddingX;
				drawRect.top = paddingY;
				drawRect.right = getWidth() - paddingX;
				drawRect.bottom = getHeight() - paddingY;
				canvas.drawRoundRect(drawRect, cornorRadius, cornorRadius, paint);
			} else {
				// The empty state reuses paint for the plus sign, which overwrites the stored
				// colour. Callers read getColor only after checking isActive.
				if (isSelected()){
					paint.setColor(0xFFFAFAFA);
				} else {
					paint.setColor(0xFF565656);
				}
				// Each plus bar is 8% of the height thick. The vertical bar runs from 36% to 64%
				// of the height, and the horizontal bar has the same length, centred. For a height
				// of 52, that is 4.16 px thick and 14.56 px long.
				float plusSize = getHeight() * 0.08f;
				float plusSpace = getHeight() * 0.36f; 
				drawRect.left = (getWidth() - plusSize) * 0.5f;
				drawRect.top = plusSpace;
				drawRect.right = drawRect.left + plusSize;
				drawRect.bottom = getHeight() - drawRect.top;
				canvas.drawRect(drawRect, paint);
				drawRect.left = (getWidth() - drawRect.height()) * 0.5f;
				drawRect.top = (getHeight() - plusSize) * 0.5f;
				drawRect.right = getWidth() - drawRect.left;
				drawRect.bottom = drawRect.top + plusSize;
				canvas.drawRect(drawRect, paint);
				
			}
			
			// The outline's stroke is 20% of the fill radius, truncated to an int. It is drawn
			// with a 4% inset and a corner radius of 12% of the shorter side.
			strokePaint.setStrokeWidth((int)(cornorRadius * 0.2));
			if (isSelected()){
				strokePaint.setColor(0xFFFAFAFA);
			} else {
				strokePaint.setColor(0xFF565656);
			}
			paddingX = (float) (getWidth() * 0.04);
			paddingY = (float) (getHeight() * 0.04);
			drawRect.left = paddingX;
			drawRect.top = paddingY;
			drawRect.right = getWidth() - paddingX;
			drawRect.bottom = getHeight() - paddingY;
			cornorRadius = (float) (Math.min(getWidth(), getHeight()) * 0.12);
			canvas.drawRoundRect(drawRect, cornorRadius, cornorRadius, strokePaint);
		}

		public void setColor(int c) {
			paint.setColor(c);
		}

		public int getColor() {
			return paint.getColor();
		}

		public boolean isActive() {
			return active;
		}

		public void setActive(boolean b) {
			active = b;
		}
	}
	
	/**
	 * After the normal LinearLayout pass, this row places otherButton and every slot again,
	 * centred horizontally, each with the same width, 2 px apart and centred vertically.
	 */
	public class ColorSlotLayout extends LinearLayout {

		public ColorSlotLayout(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);

			// The width is split into one share for the button plus one per slot. For a 300 px row
			// with five slots, slotWidth is (300 - 10) / 6 = 48, the total is 6 * 48 + 10 = 298,
			// and x starts at 1.
			int padding = 2;
			int slotWidth = (int) ((getWidth() - (colorSlotViews.size() * padding)) * 1.0f / (colorSlotViews
					.size() + 1));

			// The width is capped at the first slot's height, so slots are never wider than they
			// are tall.
			if (slotWidth > colorSlotViews.get(0).getHeight()) {
				slotWidth = colorSlotViews.get(0).getHeight();
			}

			int totalWidth = ((colorSlotViews.size() + 1) * slotWidth)
					+ (colorSlotViews.size() * padding);
			int x = (int) ((getWidth() - totalWidth) * 0.5f);
			int y = (int) ((getHeight() - otherButton.getHeight()) * 0.5f);
			otherButton.layout(x, y, x + slotWidth, y + otherButton.getHeight());

			// After layout() above, the button's width equals slotWidth, so the slots start one
			// gap after it.
			x += otherButton.getWidth() + padding;

			for (ColorSlotView v : colorSlotViews) {
				y = (int) ((getHeight() - v.getHeight()) * 0.5f);
				v.layout(x, y, x + slotWidth, y + v.getHeight());
				x += v.getWidth() + padding;
			}
		}

	}
	
}
