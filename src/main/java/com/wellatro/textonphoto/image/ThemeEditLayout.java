/*
 * Builds a vertical editing screen with a dark square preview on top, a row of theme-object tiles,
 * and a dark control panel holding a color button and a horizontal pattern list. Tapping a tile
 * makes it the active one. The color dialog and the pattern list then edit that tile's ThemeObject
 * and mark it active. Each edit calls updatePreview, which hands every active object to the
 * preview's ThemeManager and redraws. Construction order matters: the tile row reads the preview's
 * manager, and the first-tile selection at the end reads both the button and the list, so each
 * must already exist. An optional OnImagePackListener can block patterns that
 * ThemeObject.isAllowedPattern rejects.
 */
package com.wellatro.textonphoto.image;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellatro.textonphoto.R;
import com.valnovan.util.HorizontalListView;

import java.util.ArrayList;
import java.util.EventListener;

public class ThemeEditLayout extends LinearLayout implements ImageActivity.SizeSelectListener {
	public static final String TAG = "ThemeEditLayout";
	private static final int LAYOUT_BACKGROUND_COLOR = 0xfffafafa;
	
	private ThemeImageView preview;
	private int maxPreviewHeight;
	private ThemeObjectLayout themeObjectLayout;
	private Button colorButton;
	private HorizontalListView themePatternListView;
	
	public ThemeEditLayout(final Context context, final ThemeManager themeManager) {
		super(context);
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(outMetrics);
		// Ten density-independent pixels in real pixels; with density 2.0 this is 20 px, reused
		// for several margins and paddings.
		final int basicMargin = (int)(10 * outMetrics.density); 
		
		setBackgroundColor(LAYOUT_BACKGROUND_COLOR);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(0, basicMargin, 0, 0);
		
		// preview
		maxPreviewHeight = (int)(outMetrics.widthPixels * 0.5f);
		// The preview starts as a square half the screen width, e.g. 540 x 540 px on a 1080 px
		// wide screen, and onSizeChanged later fits it to the output aspect ratio.
		LayoutParams previewLayoutParams = new LayoutParams(maxPreviewHeight, maxPreviewHeight, 10.0f);
		preview = new ThemeImageView(context, themeManager);
		preview.setBackgroundColor(0xff121212);
		preview.setLayoutParams(previewLayoutParams);
		// A 1024 x 1024 output size is used until onSizeChanged supplies the real one.
		preview.getThemeManager().setOutputImageRect(new Rect(0, 0, 1024, 1024));
		addView(preview);
		
		// theme objects
		final int numOfThemes = 4;		
		final int margin = (int)(5 * outMetrics.density);
		// Four tiles plus five gaps fill the screen width, e.g. width 1080 and density 3 give a
		// margin of 15 and (1080 - 75) / 4 = 251 px per tile.
		final int themeObjectHeight = (outMetrics.widthPixels - margin * (numOfThemes + 1)) / numOfThemes;
		LayoutParams themeObjectLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, themeObjectHeight, 10.0f);
		themeObjectLayoutParams.setMargins(margin, basicMargin, margin, 0);
		// ThemeObjectLayout builds its tiles from preview.getThemeManager(), so the preview has to
		// be created above this line.
		themeObjectLayout = new ThemeObjectLayout(context, themeObjectLayoutParams, outMetrics);
		addView(themeObjectLayout);
		
		// controls
		LayoutParams controlLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);		
		LinearLayout controlLayout = new LinearLayout(context);
		controlLayout.setOrientation(LinearLayout.VERTICAL);
		controlLayout.setPadding(0, (int)(16 * outMetrics.density), 0, basicMargin);
		controlLayout.setLayoutParams(controlLayoutParams);
		controlLayout.setBackgroundColor(0xff232323);
		
		// color
		LinearLayout.LayoutParams colorButtonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		colorButtonParams.setMargins(basicMargin, 0, basicMargin, 0);
		
		colorButton = new Button(context);
		colorButton.setShadowLayer(1.0f, 1.0f, 1.0f, 0xff101010);
		colorButton.setLayoutParams(colorButtonParams);				
		colorButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With no active tile the click does nothing.
				final ThemeObjectImageView imageView = themeObjectLayout.getActiveThemeObjectImageView();
				if(imageView != null) {
					final ThemeColorLayout layout = new ThemeColorLayout(context, imageView.getThemeObject().getColor());
					final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setView(layout);			
					dialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							int color = layout.getColor();						
							// Choosing a color also turns an empty tile into an active one.
							imageView.getThemeObject().setActive(true);
							imageView.getThemeObject().setColor(color);
							// A fully transparent color would make the button see-through, so the
							// layout background is shown on it instead.
							if(Color.alpha(color) == 0)
								colorButton.setBackgroundColor(LAYOUT_BACKGROUND_COLOR);
							else
								colorButton.setBackgroundColor(color);
							colorButton.setText(R.string.color);							
							imageView.invalidate();
							updatePreview();
						}
					});
					dialogBuilder.setNegativeButton(R.string.cancel, null);
					final Dialog dialog = dialogBuilder.create();
					dialog.show();
				}				
			}
		});		
		controlLayout.addView(colorButton);
		
		// pattern list view
		final ThemeObjectAdapter adapter = new ThemeObjectAdapter(context, ThemeObject.patterns());		
		// 88 dp is converted to pixels and rounded to the nearest pixel by adding 0.5 before the
		// cast.
		LayoutParams themePatternListViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(88 * outMetrics.density + 0.5f), 1.0f);
		themePatternListViewParams.setMargins(0, basicMargin, 0, 0);		
		themePatternListView = new HorizontalListView(context, null);
		themePatternListView.setLayoutParams(themePatternListViewParams);
		themePatternListView.setAdapter(adapter);
		themePatternListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Integer v = (Integer)parent.getItemAtPosition(position);
				int pattern = v.intValue();
				// Only when a listener is set and reports the pack missing are disallowed patterns
				// refused; the listener is asked via onRequest and the tile stays unchanged.
				// Without a listener every pattern is accepted.
				if(imagePackListener != null && !imagePackListener.isImagePackAvailable() && !ThemeObject.isAllowedPattern(pattern)) {
					imagePackListener.onRequest();
					return;
				}
				ThemeObjectImageView themeObjectImageView = themeObjectLayout.getActiveThemeObjectImageView();
				if(themeObjectImageView != null) {
					// The first pattern put on an empty tile activates it and shows its current
					// color on the button.
					if(!themeObjectImageView.getThemeObject().isActive()) {
						themeObjectImageView.getThemeObject().setActive(true);
						colorButton.setText(R.string.color);
						colorButton.setBackgroundColor(themeObjectImageView.getThemeObject().getColor());
					}
					themeObjectImageView.getThemeObject().setPattern(pattern);
					themeObjectImageView.invalidate();
					updatePreview();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		controlLayout.addView(themePatternListView);
		
		addView(controlLayout);
		
		// Selecting the first tile syncs the button and list with it; this must come last because
		// the selection method uses both.
		themeObjectLayout.setActiveThemeObjectImageView(themeObjectLayout.getThemeObjectImageViews().get(0));
	}

	@Override
	public void onSizeChanged(Rect rect) {
		preview.getThemeManager().setOutputImageRect(rect);
		int height = maxPreviewHeight;
		// rect.right and rect.bottom are taken as width and height. For a 1600 x 1200 output and a
		// 540 px max height the width is 720; if this layout is 700 px wide, s = 680 / 720 ≈ 0.944
		// and the preview becomes 680 x 510.
		int width = height * rect.right / rect.bottom;		
		if(width > getWidth() - 20) {
			float s = 1.0f * (getWidth() - 20) / width;
			height *= s;
			width *= s;			
		}		
		preview.setLayoutParams(new LayoutParams(width, height));
	}
	
	public ThemeManager getThemeManager() {
		return preview.getThemeManager();
	}
	
	/**
	 * Rebuilds the manager's object list from the active tiles in tile order, so inactive tiles
	 * are dropped and a tile moved to the end by deletion is drawn last.
	 */
	private void updatePreview() {
		ArrayList<ThemeObject> themeObjects = new ArrayList<ThemeObject>();
		for(ThemeObjectImageView v : themeObjectLayout.getThemeObjectImageViews()) {
			if(v.getThemeObject().isActive())
			    themeObjects.add(v.getThemeObject());
		}
		preview.getThemeManager().replaceThemeObjects(themeObjects);
		preview.invalidate();
	}
		
	/**
	 * Stays null until setOnImagePackListener is called, in which case no pattern is restricted.
	 */
	private OnImagePackListener imagePackListener;
	
	public interface OnImagePackListener extends EventListener {
		public boolean isImagePackAvailable();
		public void onRequest();
	}
	
	public void setOnImagePackListener(OnImagePackListener listener) {
		imagePackListener = listener;
	}
	
	/**
	 * Row of square tiles with a light rounded highlight behind the active one and a dark triangle
	 * from it down to the control panel. Being an inner class, it reads the outer preview, color
	 * button and pattern list.
	 */
	public class ThemeObjectLayout extends LinearLayout {
		public static final String TAG = "ThemeObjectLayout";		
		private ArrayList<ThemeObjectImageView> themeObjectImageViews;
		private ThemeObjectImageView activeThemeObjectImageView;
		private RectF pointerRect = new RectF();
		private Paint pointerPaint = new Paint();
		private int pointerWidth; 
		private Path pointerTrianglePath;
		private Paint pointerTrianglePaint;
		
		public ThemeObjectLayout(final Context context, LinearLayout.LayoutParams layoutParams, DisplayMetrics outMetrics) {
			super(context);
			pointerPaint.setColor(Color.argb(0xff, 0xe8, 0xe8, 0xe8));
			pointerWidth = (int)(6 * outMetrics.density);
			pointerTrianglePath = new Path();
			pointerTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			pointerTrianglePaint.setColor(0xff232323);
			
			// LinearLayout skips onDraw unless this flag is cleared, and the highlight is painted
			// there.
			setWillNotDraw(false);
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			setLayoutParams(layoutParams);
			// Top padding of pointerWidth leaves room for the highlight to reach above the tiles.
			setPadding(0, pointerWidth, 0, 0);
			
			themeObjectImageViews = new ArrayList<ThemeObjectImageView>();		
			// Tiles are square, with their side equal to the row height given by the outer layout.
			LayoutParams themeObjectLayoutParams = new LayoutParams(layoutParams.height, layoutParams.height, 10.0f);
			themeObjectLayoutParams.setMargins((int)(outMetrics.density * 5), 0, (int)(outMetrics.density * 5), 0);
			// Tiles hold clones of the manager's objects, and changes reach the preview only
			// through updatePreview.
			for(ThemeObject themeObject : preview.getThemeManager().getThemeObjects())
				addView(createThemeObjectImageView(context, themeObject.clone(), themeObjectLayoutParams));
			// Empty inactive tiles pad the row up to four; with four or more existing objects n is
			// zero or negative and none are added.
			int n = 4 - preview.getThemeManager().getThemeObjects().size(); 
			for(int i = 0; i < n; i++) {
				ThemeObject themeObject = new ThemeObject();
				themeObject.setActive(false);
				addView(createThemeObjectImageView(context, themeObject, themeObjectLayoutParams));
			}
		}

		@Override
		protected void onDraw (Canvas canvas) {
			super.onDraw(canvas);
			ThemeObjectImageView imageView = getActiveThemeObjectImageView();
			if(imageView != null) {				
				// The highlight extends pointerWidth beyond the tile on each side, and its corner
				// radius is 6% of its height.
				pointerRect.left = imageView.getLeft() - pointerWidth;
				pointerRect.top = imageView.getTop() - pointerWidth;
				pointerRect.right = imageView.getRight() + pointerWidth;
				pointerRect.bottom = imageView.getBottom() + pointerWidth;				
				float cornerRadius = (pointerRect.bottom - pointerRect.top) * 0.06f;
				canvas.drawRoundRect(pointerRect, cornerRadius, cornerRadius, pointerPaint);
				
				int h = getHeight();
				float cx = pointerRect.left + (pointerRect.right -pointerRect.left) * 0.5f;
				// The triangle's apex sits 5 px below the highlight, its base lies on the layout's
				// bottom edge, and its half-width equals the remaining gap. For example, h = 300
				// and bottom = 280 give a triangle 20 px tall and 40 px wide, filled with the
				// panel color.
				float fillh = h - pointerRect.bottom;
				pointerTrianglePath.reset();
				pointerTrianglePath.moveTo(cx, pointerRect.bottom + 5);
				pointerTrianglePath.lineTo(cx + fillh, h);
				pointerTrianglePath.lineTo(cx - fillh, h);
				canvas.drawPath(pointerTrianglePath, pointerTrianglePaint);
			}
		}
			
		public void setActiveThemeObjectImageView(ThemeObjectImageView themeObjectImageView) {
			activeThemeObjectImageView = themeObjectImageView;
			if(activeThemeObjectImageView != null) {
				// For an active tile, the list selects and scrolls to its pattern and the button
				// shows its color, with transparent colors replaced by the background. For an
				// empty tile, the button shows the empty label.
				if (activeThemeObjectImageView.getThemeObject().isActive()) {
					int pattern = activeThemeObjectImageView.getThemeObject().getPattern();
					ArrayAdapter<Integer> adapter = (ArrayAdapter<Integer>) themePatternListView.getAdapter();
					int position = adapter.getPosition(pattern);
					themePatternListView.setSelection(position);
					// The scroll offset treats each list item as being as wide as the list is
					// tall.
					themePatternListView.scrollTo(themePatternListView.getHeight() * position);
					int buttonColor = activeThemeObjectImageView.getThemeObject().getColor();
					if (Color.alpha(buttonColor) == 0)
						buttonColor = LAYOUT_BACKGROUND_COLOR;
					colorButton.setBackgroundColor(buttonColor);
					colorButton.setText(R.string.color);
				} else {					
					colorButton.setBackgroundColor(LAYOUT_BACKGROUND_COLOR);
					colorButton.setText(R.string.color_empty);
				}
			}
			invalidate();				
		}

		public ThemeObjectImageView getActiveThemeObjectImageView() {
			return activeThemeObjectImageView;
		}
		
		public ArrayList<ThemeObjectImageView> getThemeObjectImageViews() {
			return themeObjectImageViews;
		}
		
		private ThemeObjectImageView createThemeObjectImageView(final Context context, ThemeObject themeObject, LayoutParams themeObjectLayoutParams) {
			final ThemeObjectImageView themeObjectImageView = new ThemeObjectImageView(context, themeObject);
			themeObjectImageView.setLayoutParams(themeObjectLayoutParams);
			themeObjectImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setActiveThemeObjectImageView(themeObjectImageView);
				}
			});
			themeObjectImageView.setOnLongClickListener(new OnLongClickListener() {				
				@Override
				public boolean onLongClick(View v) {
					if(themeObjectImageView.getThemeObject().isActive()) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
						dialogBuilder.setTitle(R.string.delete);
						dialogBuilder.setMessage(String.format(context.getString(R.string.delete_confirm), context.getString(R.string.object)));
						dialogBuilder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								themeObjectImageView.getThemeObject().setActive(false);
								themeObjectImageView.invalidate();
								// The removed tile is moved to the end of both the view order and
								// themeObjectImageViews, so active tiles stay packed at the front;
								// the first tile is then selected.
								int position = themeObjectImageViews.indexOf(themeObjectImageView);
								if(position < themeObjectImageViews.size() - 1) {
									removeView(themeObjectImageView);									
									addView(themeObjectImageView);
									themeObjectImageViews.remove(position);
									themeObjectImageViews.add(themeObjectImageView);
								}
								setActiveThemeObjectImageView(themeObjectImageViews.get(0));
								updatePreview();
							}
						});
						dialogBuilder.setNegativeButton(R.string.cancel, null);
						final Dialog dialog = dialogBuilder.create();
						dialog.show();
					}
					// The long press is consumed even for an empty tile, so no click follows it.
					return true;
				}
			});
			// Every tile is registered here in the order it is added, and this is the list
			// updatePreview iterates.
			themeObjectImageViews.add(themeObjectImageView);
			return themeObjectImageView;			
		}
	}
}
