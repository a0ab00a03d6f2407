/*
 * Square view that previews one theme object. When the object is active it draws itself across the
 * full view size; otherwise a placeholder string is drawn in the middle. In both cases a border is
 * drawn on top, and its colour can be changed later through setLineColor.
 */
package com.wellatro.textonphoto.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.wellatro.textonphoto.R;

public class ThemeObjectImageView extends View {

	/**
	 * onDraw calls isActive on this without a null check, so it must stay non-null.
	 */
	private ThemeObject themeObject;
	private Paint linePaint;
	private Paint textPaint;
	
	public ThemeObjectImageView(Context context)
	{
		this(context, new ThemeObject());
	}
	
	public ThemeObjectImageView(Context context, ThemeObject aThemeObject) {
		super(context);
		
		themeObject = aThemeObject;
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2.0F);
		
		textPaint = new Paint();
		textPaint.setColor(0xFFAAAAAA);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24.0F);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (themeObject.isActive())
		{
			themeObject.draw(canvas, getWidth(), getHeight());
		}
		else
		{
			// The y value is the text baseline, so the placeholder sits just above the vertical
			// centre. The paint's CENTER alignment centres it horizontally.
			canvas.drawText(getContext().getString(R.string.empty), 
					0.5F * getWidth(), 
					0.5F * getHeight(), 
					textPaint);
		}
		
		// Border
		float w = getWidth()  - 1.0F;
		float h = getHeight() - 1.0F;
		// Four segments, each given as x0, y0, x1, y1: the left edge, bottom, right and top. They
		// are inset one pixel so the 2-pixel stroke stays inside the view.
		float[] lines = new float[] {1.0F, 1.0F, 1.0F, h,
									 1.0F, h, w, h,
									 w, h, w, 1.0F,
									 w, 1.0F, 1.0F, 1.0F};
		canvas.drawLines(lines, linePaint);
		
		super.onDraw(canvas);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The smaller of the two offered sizes is used for both sides so the view is square.
		int spec = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(spec, spec);
	}
	
	//////////////////////////////////////////////////////////////
	/*  Getter and Setter                                       */
	///////////////////////////////////////////////////////////  
	public void setThemeObject(ThemeObject obj)
	{
		themeObject = obj;
	}
	
	public ThemeObject getThemeObject()
	{
		return themeObject;
	}
	
	public void setLineColor(int color)
	{
		linePaint.setColor(color);
	}
}
