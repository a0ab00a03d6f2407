/*
 * Shows one centred child view over a background bitmap drawn behind it. The bitmap is centred
 * when it is smaller than the layout, or cropped at a clamped offset when it is larger. The last
 * view passed to addView(View) becomes the centred target. setBackgroundBitmap must be called
 * before the first draw, since onDraw reads the bitmap unconditionally.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

public class StylePreviewLayout extends LinearLayout {

	private View mTargetView;
	private Bitmap mBackgroundBitmap;
	private int mBackgroundOffsetX;
	private int mBackgroundOffsetY;
	
	public StylePreviewLayout(Context context) {
		
		super(context);
		// LinearLayout skips onDraw by default; clearing this flag lets the background bitmap be
		// painted.
		setWillNotDraw(false);
		
	}

	// override
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		super.onLayout(changed, l, t, r, b);
		
		// After the normal linear pass, the target is moved to the centre at its current size: a
		// 200x100 child in a 400x300 layout lands at (100, 100, 300, 200).
		if (mTargetView != null) {

			int positionX = (int)((this.getWidth() - mTargetView.getWidth()) * 0.5);
			int positionY = (int)((this.getHeight() - mTargetView.getHeight()) * 0.5);
			mTargetView.layout(positionX, positionY, positionX + mTargetView.getWidth(), positionY + mTargetView.getHeight());
			
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// draw background image
        float backgroundLeft = 0;
        float backgroundTop = 0;

        // Each axis is worked out the same way. A narrower bitmap is centred: 200 wide in 300
        // gives left 50. Otherwise the offset is clamped: with a 500 wide bitmap and a 300 wide
        // view, offset 100 gives left -100, and offset 250 passes the 200 limit, so left is -200
        // and the right edges line up. A negative offset gives 0.
        if (mBackgroundBitmap.getWidth() - this.getWidth() < 0) {
            backgroundLeft = (int)((this.getWidth() - mBackgroundBitmap.getWidth()) * 0.5);
        } else if (mBackgroundOffsetX < 0) {
            backgroundLeft = 0;
        } else if (mBackgroundOffsetX + this.getWidth() > mBackgroundBitmap.getWidth()) {
            backgroundLeft = -1 * (mBackgroundBitmap.getWidth() - this.getWidth());
        } else {
            backgroundLeft = mBackgroundOffsetX * -1;
        }

        if (mBackgroundBitmap.getHeight() - this.getHeight() < 0) {
            backgroundTop = (int)((this.getHeight() - mBackgroundBitmap.getHeight()) * 0.5);
        } else if (mBackgroundOffsetY < 0) {
            backgroundTop = 0;
        } else if (mBackgroundOffsetY + this.getHeight() > mBackgroundBitmap.getHeight()) {
            backgroundTop = -1 * (mBackgroundBitmap.getHeight() - this.getHeight());
        } else {
            backgroundTop = mBackgroundOffsetY * -1;
        }

        canvas.drawBitmap(mBackgroundBitmap, backgroundLeft, backgroundTop, null);

	}
	
	@Override
	public void addView(View view) {
		// Only this single-argument overload records the target, so views added through other
		// addView overloads are not centred.
		mTargetView = view;
		super.addView(view);
	}
	
	public void setBackgroundBitmap(Bitmap bitmap) {
		mBackgroundBitmap = bitmap;
	}
	
	public void setBackgroundOffset(int x, int y) {
		mBackgroundOffsetX = x;
		mBackgroundOffsetY = y;
	}

}
