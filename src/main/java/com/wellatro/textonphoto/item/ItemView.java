/*
 * View that draws one ItemObject across its full width, taking the item's height from its desired
 * ratio. The view itself is always measured square, width by width.
 */
package com.wellatro.textonphoto.item;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class ItemView extends View {

	private ItemObject item;
	
	public ItemView(Context context) {
		super(context);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (item != null)
		{
			float height = getWidth() * item.getDesiredRatio();
			item.draw(canvas, getWidth(), height);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, width);
	}
	
	public void setItem(ItemObject obj)
	{
		item = obj;
	}
	
	public ItemObject getItem()
	{
		return item;
	}
}
