/*
 * Models a drawable item; the one type drawn is a speech balloon holding a symbol glyph and a text
 * label on a coloured rounded rectangle with a downward arrow. The factory measures both texts
 * once with the given paints and stores a height-to-width ratio and a font-size scale. A view
 * later sizes its box from the ratio, and draw lays out the glyph and label from the box height
 * and the scale, reading only colour and typeface from the stored paints. Items can be cloned, or
 * parcelled and serialized without their paints.
 */
package com.wellatro.textonphoto.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Drawable item. createTextBalloonItem sets the Paint fields; a bubble built any other way, or read
 * back from a parcel or a stream, draws with plain paints.
 */
public class ItemObject implements Parcelable, Serializable, Cloneable
{
	public static final String TAG = "ItemObject";
	private static final long serialVersionUID = 1L;
	
	public static final int ItemTypeBubble  = 100;
	
	private int itemType;
	private int color;
	private String text;
	private String text02;
	private String fontName;
	private String fontName02;
	
	/**
	 * Height divided by width of the balloon box; ItemView multiplies its own width by this.
	 */
	private float desiredRatio = 1.0F;
	private float preferredFontSizeScale = 1.0F;
	
	/**
	 * draw reads only the colour and typeface of these. The factory replaces these defaults with
	 * the caller's paints.
	 */
	private transient Paint textPaint = new Paint();
	private transient Paint textPaint02 = new Paint();
	
	private boolean active;
	
	public ItemObject(int anItemType)
	{
		itemType = anItemType;
		color = 0xFF101010;
		active = true;
	}
	
	public ItemObject createItem(int anItemType)
	{
		ItemObject item = null;
		
		switch (anItemType)
		{
		    default:
		    	break;
		}
		
		if (item == null)
			item = new ItemObject(anItemType);
		
		return item;
	}
	
	/**
	 * Stores the caller's paints rather than copies and sets both to white, so paints shared
	 * between items change for all of them.
	 */
	public static ItemObject createTextBalloonItem(String text01, String text02, 
												   Paint textPaint, Paint textPaint02, 
												   String fontName, String fontName02,
												   int aColor)
	{
		ItemObject item = new ItemObject(ItemTypeBubble);
		item.text = text01;
		item.text02 = text02;
		item.textPaint = textPaint;
		item.textPaint02 = textPaint02;
		item.fontName = fontName;
		item.fontName02 = fontName02;
		item.color = aColor;
		
		item.textPaint.setColor(0xFFFFFFFF);
		item.textPaint02.setColor(0xFFFFFFFF);
		
		float fontSize = 0;
		float w = 0, h = 0;
		if (item.text != null && item.textPaint != null)
		{
			fontSize = item.textPaint.getTextSize();
			w = item.textPaint.measureText(item.text);
			Paint.FontMetrics metrics = item.textPaint.getFontMetrics();
			h = metrics.descent - metrics.ascent;
		}
		if (item.text02 != null && item.textPaint02 != null)
		{
			Paint.FontMetrics metrics = item.textPaint02.getFontMetrics();
			float w02 = item.textPaint02.measureText(item.text02);
			float h02 = metrics.descent - metrics.ascent;
			// Width of the first text scaled to the height of the second one; 0 without a first text
			float h02s = h > 0 ? h02 / h * w : 0;
			float margin = item.textPaint02.getTextSize() * 0.26f;
			
			float maxW = h02s + margin + w02;
			
			if (item.text != null && item.text.length() > 0)
			{
				maxW += h02 * 0.88f;
			}
			
			// Example with h = 10, w = 10, h02 = 10, w02 = 30 and label text size 10: margin is
			// 2.6 and h02s is 10. maxW is 42.6, plus 8.8 for the symbol, giving 51.4, so
			// desiredRatio = 10 / 0.823 / 0.562 / 51.4 ≈ 0.42.
			item.desiredRatio = h02 / 0.823f / 0.562f / maxW;
			
			// With fontSize 10 and h 10 this gives 0.488. Without a first text both values are 0,
			// and the float result is NaN.
			item.preferredFontSizeScale = fontSize / h * 0.488f;
		}
		else
		{
			// Symbol only: the box takes the symbol's own height-to-width shape. An empty symbol
			// makes w 0, so the ratio is infinite or NaN.
			item.desiredRatio = 1.0f * h / w;
			item.preferredFontSizeScale = fontSize / h;
		}
		
		return item;
	}
	
	public float getDesiredRatio()
	{
		return desiredRatio;
	}
	
	public float getPreferredFontSizeScale()
	{
		return preferredFontSizeScale;
	}
	
	public void draw(Canvas canvas, float width, float height)
	{
		if (active)
		{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(color);
			
			RectF rect = new RectF();
			rect.left   = 0;
			rect.top 	= 0;
			rect.right  = width;
			rect.bottom = height;
			
			switch (itemType)
			{
			    case ItemTypeBubble:
			    {
			    	// Example for a 200 × 100 box: the arrow height is 17.7, so the rectangle ends
			    	// at 82.3 with corner radius 8. The arrow runs from (82.3, 82.3) down to (100,
			    	// 100) and back up to (117.7, 82.3).
			    	float cornerRadius = 0.08f * rect.height();
			    	float arrowHeight = 0.177f * rect.height();
			    	rect.bottom -= arrowHeight;
			    	canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
			    	
			    	// Arrow
			    	float x = rect.left + 0.5f*rect.width();
			    	float y = rect.bottom;
			    	Path path = new Path();
			    	path.moveTo(x-arrowHeight, y);
			    	path.lineTo(x, y+arrowHeight);
			    	path.lineTo(x+arrowHeight, y);
			    	canvas.drawPath(path, paint);
			    	
			    	// Text
			    	Paint wingdingsPaint = new Paint();
			    	wingdingsPaint.setAntiAlias(true);
			    	wingdingsPaint.setColor(textPaint.getColor());
			    	wingdingsPaint.setTypeface(textPaint.getTypeface());
			    	
			    	// Shadows the field textPaint for the rest of this case; its colour and
			    	// typeface come from textPaint02.
			    	Paint textPaint = new Paint();
			    	textPaint.setAntiAlias(true);
			    	textPaint.setColor(textPaint02.getColor());
			    	textPaint.setTypeface(textPaint02.getTypeface());
			    	
			    	// rect.height() now covers only the rounded part, 82.3 in the example. With no
			    	// label, the symbol shrinks to 0.48 of its size.
			    	float wingdingsFontSize = 0.0f;  // depends on whether it has text
			    	if (text02 != null && text02.length() > 0)
			    		wingdingsFontSize = preferredFontSizeScale * rect.height();
			    	else
			    		wingdingsFontSize = 0.48f * preferredFontSizeScale * rect.height();
			    	
			    	float textFontSize 	= 0.0f;
			    	float margin 		= 0.0f;
			    	
			    	Rect textRect = new Rect();
			    	Rect prevTextRect = new Rect();
			    	
		    		if (text02 != null && text02.length() > 0)
		    		{	
		    			// The label font size is 0.492 of the rounded height, and the gap between
		    			// symbol and label is 26% of that size.
		    			textFontSize = 0.492f * rect.height();
		    			margin = 0.26f * textFontSize;
		    			
		    			textPaint.setTextSize(textFontSize);
		    			textPaint.getTextBounds(text02, 0, text02.length(), textRect);
		    			prevTextRect = textRect;
		    		}
			    	
			    	if (text != null && text.length() > 0)
			    	{
			    		wingdingsPaint.setTextSize(wingdingsFontSize);
			    		
			    		Paint.FontMetrics metrics = wingdingsPaint.getFontMetrics();
				    	float wingdingsHeight = metrics.descent - metrics.ascent;
			    		
			    		Rect wingdingsRect = new Rect();
				    	wingdingsPaint.getTextBounds(text, 0, text.length(), wingdingsRect);
				    	// Centres the symbol and label as one row by splitting the free width
				    	// evenly, so the symbol starts half of it from the left. textRect stays
				    	// empty when there is no label.
				    	float _x = (rect.width() - wingdingsRect.width() - textRect.width() - margin) * 0.5f;
				    	// Baseline that centres one line of text vertically. Ascent is negative,
				    	// so subtracting it moves down from the line's top.
				    	float _y = (rect.height() - wingdingsHeight) * 0.5f - metrics.ascent;
				    	canvas.drawText(text, _x, _y, wingdingsPaint);
				    	
				    	// Records the symbol's drawn box so the label can start margin pixels past
				    	// its right edge.
				    	prevTextRect = new Rect((int)_x, (int)_y, 
				    							(int)(_x+wingdingsRect.width()), 
				    							(int)(_y+wingdingsHeight));
			    	}
			    	
		    		if (text02 != null && text02.length() > 0)
		    		{
		    			Paint.FontMetrics metrics = textPaint.getFontMetrics();
		    			float h = metrics.descent - metrics.ascent;
		    			// The label follows the symbol's right edge; without a symbol it is
		    			// centred alone.
		    			float _x = (text != null && text.length() > 0) ? prevTextRect.right + margin
		    					: (rect.width() - textRect.width()) * 0.5f - textRect.left;
				    	float _y = (rect.height() - h) * 0.5f - metrics.ascent;
				    	canvas.drawText(text02, _x, _y, textPaint);
		    		}
			    	
			    	break;
			    }
				
			    default:
			    	break;
			}
		}
	}
	
	public static boolean isAllowedPattern(int pattern)
	{
		switch (pattern)
		{
		    default:
		    	return true;
		}
	}
	
	//////////////////////////////////////////////////////////////
	/*  Creator and Parcelable                                  */
	///////////////////////////////////////////////////////////    
	public static final Parcelable.Creator<ItemObject> CREATOR = new Parcelable.Creator<ItemObject>() 
	{
		public ItemObject createFromParcel(Parcel in) {
			return new ItemObject(in);
	    }
	        
	    public ItemObject[] newArray(int size) {
	        return new ItemObject[size];
	    }
	};
	    
	/**
	 * Field order must match writeToParcel exactly. Paints are not carried, so a parcelled bubble
	 * draws with plain ones.
	 */
	private ItemObject(Parcel in) 
	{
		itemType = in.readInt();
		color = in.readInt();
		text = in.readString();
		text02 = in.readString();
		fontName = in.readString();
		fontName02 = in.readString();
		desiredRatio = in.readFloat();
		preferredFontSizeScale = in.readFloat();
		active = in.readByte() == 1;
	}
	
	@Override
	public ItemObject clone()
	{
		ItemObject obj = null;
		try 
		{
			obj = (ItemObject)super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Object.clone throws this only for classes that do not implement Cloneable, which
			// this class does.
			throw new RuntimeException();
		}
		// super.clone already copied every field, including both Paint references, so the clone
		// shares the same Paint objects. These assignments repeat that copy.
		obj.itemType 				= this.itemType;
		obj.color 					= this.color;
		obj.text 					= this.text;
		obj.text02 					= this.text02;
		obj.fontName 				= this.fontName;
		obj.fontName02 				= this.fontName02;
		obj.desiredRatio 			= this.desiredRatio;
		obj.preferredFontSizeScale 	= this.preferredFontSizeScale;
		obj.active 					= this.active;
		
		return obj;
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(itemType);
		dest.writeInt(color);
		dest.writeString(text);
		dest.writeString(text02);
		dest.writeString(fontName);
		dest.writeString(fontName02);
		dest.writeFloat(desiredRatio);
		dest.writeFloat(preferredFontSizeScale);
		dest.writeByte((byte)(active ? 1 : 0));
	}
	//////////////////////////////////////////////////////////////
	/*  Creator and Parcelable(end)                             */
	///////////////////////////////////////////////////////////
	
	//////////////////////////////////////////////////////////////
	/*  Custom Deserialization                                  */
	///////////////////////////////////////////////////////////    
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// The Paint fields are not Serializable and stay out as transient.
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Transient fields come back null from defaultReadObject, so fresh paints are set before
		// draw reads their colour.
		textPaint = new Paint();
		textPaint02 = new Paint();
	}
	///////////////////////////////////////////////////////////  
}
