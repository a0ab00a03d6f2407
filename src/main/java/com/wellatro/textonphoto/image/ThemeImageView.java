/*
 * Draws the ThemeManager's content at the view's current size, then outlines it with a light
 * one-pixel border; onMeasure falls back to a square when no height constraint is given.
 */
package com.wellatro.textonphoto.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ThemeImageView extends View {
    private ThemeManager themeManager;
	private Paint linePaint;
		
    public ThemeImageView(final Context context) {
    	this(context, new ThemeManager());
    }
    
    public ThemeImageView(final Context context, final ThemeManager aThemeManager) {      
        super(context);
        themeManager = aThemeManager;
        linePaint = new Paint();
        linePaint.setColor(0xffd0d0d0);
        linePaint.setStrokeWidth(1);
    } 
    
    @Override
    protected void onDraw(final Canvas canvas) {                
        themeManager.draw(canvas, getWidth(), getHeight());
        float w = getWidth() - 1.0f;
        float h = getHeight() - 1.0f;
        // Four segments, each given as x0, y0, x1, y1, trace the left, bottom, right and top edges
        // inset by one pixel.
        float[] lines = {1, 1, 1, h, 1, h, w, h, w, h, w, 1, w, 1, 1, 1};
        canvas.drawLines(lines, linePaint);
    }
       
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {           
       // A heightMeasureSpec of 0 means UNSPECIFIED with size 0; reusing the width spec for both
       // makes the view square.
       if(heightMeasureSpec == 0) {
          super.onMeasure(widthMeasureSpec, widthMeasureSpec);
       } else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       }       
    }
    
    public void setThemeManager(final ThemeManager obj) {
       themeManager = obj;
    }
    
    public ThemeManager getThemeManager() {
       return themeManager;
    }    
}
