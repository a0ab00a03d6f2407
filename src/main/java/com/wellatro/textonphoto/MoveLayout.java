/*
 * A translucent overlay panel with four arrow StepperButtons and a bottom toolbar of two centering
 * buttons, reporting nudges and centering requests to a MoveEventListener. Arrow presses send
 * moves of 2 in one direction, and the toolbar buttons call onCenterizeHorizontal or
 * onCenterizeVertical. onLayout places every child by hand rather than through RelativeLayout
 * rules. Dragging the panel moves the panel itself through layout() using raw screen coordinates,
 * without telling the listener.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnovan.util.StepperButton;

import java.util.EventListener;

public class MoveLayout extends RelativeLayout {
	public static String TAG = "MoveLayout";

	public interface MoveEventListener extends EventListener{
		void onMove(int byX, int byY);
		void onCenterizeHorizontal();
		void onCenterizeVertical();
    }

	/**
	 * May be null; every callback checks it first. Being transient, it is left out of Java
	 * serialization.
	 */
	transient private MoveEventListener listener;

	/**
	 * The panel's left and top during a drag, taken from the view on ACTION_DOWN.
	 */
	private int currentX, currentY;

	/**
	 * The previous raw touch position, updated on every move so each step uses only the new
	 * distance.
	 */
	private int offsetX;
	private int offsetY;

	private StepperButton leftButton;
	private StepperButton topButton;
	private StepperButton rightButton;
	private StepperButton bottomButton;
	
	private LinearLayout toolbarLayout;

	public MoveLayout(Context context) {
		super(context);
		
		// Black at alpha 0x33, roughly 20 percent opaque.
		this.setBackgroundColor(0x33000000);

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		
		// 58 dp converted to pixels with rounding; at density 2.0 this is 116.5, truncated to 116.
		int size = (int) (58*density+0.5f);
		
		// The panel is four buttons wide and three and a half high; at density 2.0 that is 464 by
		// 406 pixels.
		LinearLayout.LayoutParams layoutParams = 
				new LinearLayout.LayoutParams(
					size*4,
					(int)(size*3.5),
					1);
		this.setLayoutParams(layoutParams);
		
		// One params object is shared by all six buttons.
		LinearLayout.LayoutParams buttonsParams =
				new LinearLayout.LayoutParams(size,size,1);

		leftButton = createMoveButton(context,R.drawable.move_left,buttonsParams);
		topButton = createMoveButton(context,R.drawable.move_top,buttonsParams);
		rightButton = createMoveButton(context,R.drawable.move_right,buttonsParams);
		bottomButton = createMoveButton(context,R.drawable.move_bottom,buttonsParams);
		
		this.addView(leftButton);
		this.addView(topButton);
		this.addView(rightButton);
		this.addView(bottomButton);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        toolbarLayout = new LinearLayout(context);
		toolbarLayout.setLayoutParams(p);
		toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
		toolbarLayout.setBackgroundColor(0xbb000000);
		
		// Toolbar icon padding is 18 percent of a button; 116 gives 20.88, truncated to 20.
		int padding = (int) (size*0.18f);
		
		ImageButton horizontalCenterButton =
			createToolbarButton(context, R.drawable.move_center_horizontal, padding,buttonsParams);
		horizontalCenterButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.onCenterizeHorizontal();
				}
			}
		});
		toolbarLayout.addView(horizontalCenterButton);

		ImageButton verticalCenterButton =
			createToolbarButton(context, R.drawable.move_center_vertical, padding,buttonsParams);
		verticalCenterButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(listener != null){
					listener.onCenterizeVertical();
				}
			}
		});
		toolbarLayout.addView(verticalCenterButton);
		
		this.addView(toolbarLayout);
	}
	
	private StepperButton createMoveButton(
			Context context, int resourceId, LinearLayout.LayoutParams layoutParams){
		StepperButton b = new StepperButton(context);
		b.setBackgroundResource(0);
		b.setImageResource(resourceId);
		b.setLayoutParams(layoutParams);
		// Each arrow gets its own listener, which works out its direction by comparing the clicked
		// view with the four fields; those are assigned after this method returns but before any
		// click can occur.
		b.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(listener != null){
					if(v.equals(leftButton)){
						listener.onMove(-2, 0);
					}else if(v.equals(topButton)){
						listener.onMove(0, -2);
					}else if(v.equals(rightButton)){
						listener.onMove(2, 0);
					}else if(v.equals(bottomButton)){
						listener.onMove(0, 2);
					}
				}
			}
		});
		return b;
	}
	
	private ImageButton createToolbarButton(
			Context context, int resourceId, int padding,LinearLayout.LayoutParams layoutParams){
		ImageButton b = new ImageButton(context);
		b.setBackgroundResource(0);
		b.setLayoutParams(layoutParams);
		b.setImageResource(resourceId);
		b.setScaleType(ImageView.ScaleType.CENTER_CROP);
		b.setAdjustViewBounds(true);
		b.setPadding(padding,padding,padding,padding);
		return b;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every button is sized from leftButton's measurement.
		int buttonWidth = leftButton.getMeasuredWidth();
		int buttonHeight = leftButton.getMeasuredHeight();
		
		// A margin of 10 percent of the button width keeps buttons off the edges.
		int margin = (int) (0.1f*buttonWidth);

		int l = (int)(0.5f*(getWidth()-buttonWidth));
		int t = 0 + margin;
		topButton.layout(l, t, l+buttonWidth, t+buttonHeight);
		
		// The bottom arrow sits above the toolbar strip, which is one button high; with height
		// 406, button height 116 and margin 11 this gives 406 - 232 - 11 = 163.
		t = getHeight()-(2*buttonHeight) - margin;
		bottomButton.layout(l, t, l+buttonWidth, t+buttonHeight);

		l = margin;
		// Left and right arrows are centered vertically in the area above the toolbar.
		t = (int)(0.5f*(getHeight()-(2*buttonHeight)));
		leftButton.layout(l, t, l+buttonWidth, t+buttonHeight);

		l = getWidth()-buttonWidth-margin;
		rightButton.layout(l, t, l+buttonWidth, t+buttonHeight);

		// The toolbar spans the full width at the bottom, one button high, so l works out to 0.
		int w = getWidth();
		int h = buttonHeight;
		l = (int)(0.5f*(getWidth()-w));
		t = getHeight()-h;
		toolbarLayout.layout(l, t, l+w, t+h); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates, so the drag is not affected by the view's own movement
		int x = (int)event.getRawX();
		int y = (int)event.getRawY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A drag starts from the panel's current position.
				currentX = getLeft();
				currentY = getTop();

				//whether you drag the view or whatever, calculate the difference from the original position, 
				//however the gesture should be measured in absolute terms not relative to the current view position. 
				//So i set the offset x,y to rawX, rawY to keep track of the original touch position
				offsetX = x;
				offsetY = y;
				
				break;
			case MotionEvent.ACTION_MOVE:
				// The difference is previous minus current, so subtracting it below moves the
				// panel by exactly the finger's movement.
				int disx = offsetX - x;
				int disy = offsetY - y;

				currentX -= disx;
				currentY -= disy;

				// move the view by the dragged distance
				layout(currentX, currentY, currentX + getWidth(), currentY + getHeight());

				// Resetting the reference point makes the next move event apply only its own
				// increment.
				offsetX = x;
				offsetY = y;
				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		// Consuming every event, including ACTION_DOWN, is what makes the following move events
		// arrive here.
		return true;
	}
	
	/**
	 * Replaces any earlier listener; passing null stops all callbacks.
	 */
	public void setMoveEventListener(MoveEventListener listener){
		this.listener = listener;
	}
}
