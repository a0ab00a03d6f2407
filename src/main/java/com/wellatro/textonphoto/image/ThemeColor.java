/*
 * Holds a fill made of a list of ARGB colors plus a style and a direction, and paints it into a
 * rectangle. drawOnCanvas chooses a flat fill for one color, equal bands for the solid style, or a
 * linear gradient that getShader builds. The Paint and the scratch rectangle are created lazily,
 * reused across draws, and transient, so Java serialization skips them and they are never
 * parceled. The state can be copied with clone and sent through a Parcel, where the private Parcel
 * constructor must read the fields in the order writeToParcel writes them.
 */
package com.wellatro.textonphoto.image;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ThemeColor implements Parcelable, Serializable,Cloneable {

	public static final Parcelable.Creator<ThemeColor> CREATOR = new Parcelable.Creator<ThemeColor>() {
		public ThemeColor createFromParcel(Parcel in) {
			return new ThemeColor(in);
		}

		public ThemeColor[] newArray(int size) {
			return new ThemeColor[size];
		}
	};

	public static final int GradientStyleNormal = 0;
	public static final int GradientStyleSolid = 1;
	public static final int GradientStyleCharacter = 2;
	public static final int GradientStyleWord = 3;

	public static final int PatternDirectionHorizontal = 0;
	public static final int PatternDirectionVertical = 1;
	public static final int PatternDirectionLTtoRB = 2;
	public static final int PatternDirectionLBtoRT = 3;

	private static final long serialVersionUID = 1L;

	/**
	 * An empty list makes every draw do nothing, and makes getColor and setColor throw
	 * IndexOutOfBoundsException.
	 */
	private ArrayList<Integer> colors; // of type int => Color

	private int style;// gradient style

	private int direction;// gradient diection horizontal, vertical

	private boolean active; // is it being showed

	private transient Paint paint;
	private transient RectF tmpRect;

	public ThemeColor() {
		this(0xff121212);
	}

	/**
	 * A color of 0 leaves the list empty, so nothing is drawn until a color is added.
	 */
	public ThemeColor(int color) {
		colors = new ArrayList<Integer>();

		if (color != 0)
			colors.add(color);

		active = true;
	}

	public void setColor(int color) {
		colors.set(0, color);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show up here.
	 */
	public void setColors(ArrayList<Integer> aColors) {
		this.colors = aColors;
	}

	public void addColor(int color) {
		colors.add(color);
	}

	/**
	 * Returns the live list, so callers can change the colors in place.
	 */
	public ArrayList<Integer> getColors() {
		return colors;
	}

	public int getColor() {
		return colors.get(0);
	}

	public void setStyle(int s) {
		style = s;
	}

	public int getStyle() {
		return style;
	}

	public void setDirection(int d) {
		direction = d;
	}

	public int getDirection() {
		return direction;
	}

	public void setActive(boolean a) {
		active = a;
	}

	public boolean isActive() {
		return active;
	}

	// Draws the ThemeColor on the Canvas within the specified rect.
	public void drawOnCanvas(Canvas canvas, RectF rect) {

		drawOnCanvas(canvas, rect, 0, 0);
	}

	// Draws the ThemeColor on the Canvas within the specified rect with
	// correction offset.
	public void drawOnCanvas(Canvas canvas, RectF rect, float offsetX,
			float offsetY) {

		if (colors.size() == 0)
			return;

		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}

		if (colors.size() == 1) {

			// We don't need gradient at all, draw a stroke bitmap with the
			// single color
			paint.setShader(null);
			paint.setColor(colors.get(0));
			canvas.drawRect(rect, paint);

		} else if (style == GradientStyleSolid) {

			paint.setShader(null);

			// Bands split the width, or the height for the vertical direction, e.g. 300 wide with
			// 3 colors gives 100-wide bands.
			float colorSize = (direction == PatternDirectionHorizontal ? rect.width() : rect.height())
					/ colors.size();

			RectF r;
			if (direction == PatternDirectionHorizontal) {
				// Bands start at rect.left/top.
				r = new RectF(rect.left, rect.top, rect.left + colorSize, rect.bottom);
			} else {
				r = new RectF(rect.left, rect.top, rect.right, rect.top + colorSize);
			}

			// Each band is drawn, then shifted by colorSize; 3 colors over 300 px cover 0–100,
			// 100–200 and 200–300 from the left edge.
			for (int color : colors) {

				paint.setColor(color);
				canvas.drawRect(r, paint);

				// Every direction other than horizontal, including both diagonals, stacks the
				// bands top to bottom.
				if (direction == PatternDirectionHorizontal) {
					r.left += colorSize;
					r.right += colorSize;
				} else {
					r.top += colorSize;
					r.bottom += colorSize;
				}

			}

		} else {
			// getShader fills tmpRect, so it must run before the drawRect below, which paints the
			// rect grown by the offsets rather than rect itself.
			Shader gradient = getShader(rect, offsetX, offsetY);
			paint.setShader(gradient);
			canvas.drawRect(tmpRect, paint);
		}
	}

	/**
	 * Builds a repeating linear gradient over rect grown by offsetX on the left and right and by
	 * offsetY on the top and bottom, and leaves that grown rect in tmpRect.
	 */
	public Shader getShader(RectF rect, float offsetX, float offsetY) {
		if (tmpRect == null) {
			tmpRect = new RectF();
		}

		// adjust rect for the offset
		tmpRect.left = rect.left - offsetX;
		tmpRect.top = rect.top - offsetY;
		tmpRect.right = rect.right + offsetX;
		tmpRect.bottom = rect.bottom + offsetY;

		// start drawing from left to right
		float x0 = tmpRect.left;
		float y0 = tmpRect.top;

		float x1 = tmpRect.right;
		float y1 = tmpRect.bottom;

		float offset = 0;

		if (direction == PatternDirectionHorizontal) {
			// This is the fraction of the grown rect lying outside rect on each side; width 100
			// with offsetX 10 gives (120 - 100) / 120 / 2 ≈ 0.083.
			offset = (tmpRect.width() - rect.width()) / tmpRect.width() / 2f;

			x0 = tmpRect.left;
			x1 = tmpRect.right;

			// The gradient line runs through the middle of the rect, so colors change along x
			// only; the other branch mirrors this along y.
			y0 = tmpRect.top + (tmpRect.height() * 0.5f);
			y1 = y0;
		} else {
			offset = (tmpRect.height() - rect.height()) / tmpRect.height() / 2f;

			x0 = tmpRect.left + (tmpRect.width() * 0.5f);
			x1 = x0;

			y0 = tmpRect.top;
			y1 = tmpRect.bottom;
		}

		Shader gradient;

		int[] aColors;
		float[] positions;

		// With an offset, the first and last colors are each repeated at the ends, so the color
		// stops sit between offset and 1 - offset while the outer margins hold those end colors.
		if (offset > 0) {
			// If the offset is more than zero create a array of colors that is
			// simmilar and in the range of the clipped bitmap

			aColors = new int[colors.size() + 2];
			positions = new float[aColors.length];

			// step for each position
			float step = 1.0f / (positions.length - 1);
			// With 3 colors the arrays hold 5 entries and step is 0.25; the loop puts the colors
			// at indexes 1 to 3 with positions 0.25, 0.5 and 0.75, and the break stops it before
			// the last slot.
			int index = 1;
			for (int color : colors) {
				aColors[index] = color;
				positions[index] = index * step;

				index++;
				if (index == aColors.length - 1)
					break;
			}

			aColors[0] = colors.get(0);
			aColors[aColors.length - 1] = colors.get(colors.size() - 1);

			positions[0] = 0;
			positions[1] = offset;
			// With offset 0.083 and 3 colors, the final positions are 0, 0.083, 0.5, 0.917 and 1
			// for the colors c0, c0, c1, c2 and c2.
			positions[positions.length - 2] = 1 - positions[1];
			positions[positions.length - 1] = 1;
		} else {
			// create an array of colors and positions
			aColors = new int[colors.size()];
			positions = new float[aColors.length];

			// Stops are evenly spaced, so 3 colors sit at 0, 0.5 and 1.
			float step = 1.0f / (positions.length - 1);
			int index = 0;
			for (int color : colors) {
				aColors[index] = color;
				positions[index] = index * step;
				index++;
			}
			// Pinning both ends to exactly 0 and 1 keeps float rounding from leaving a gap at the
			// edges.
			positions[0] = 0;
			positions[positions.length - 1] = 1;
		}

		// REPEAT tiles the gradient beyond its end points.
		gradient = new LinearGradient(x0, y0, x1, y1, aColors, positions,
				Shader.TileMode.REPEAT);

		return gradient;
	}

	public ThemeColor clone() {
		ThemeColor obj = null;

		try {
			// super.clone copies every field shallowly, so the copy shares the original's Paint
			// and tmpRect until it sets its own.
			obj = (ThemeColor) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException();
		}

		// A new list keeps color edits on the clone from reaching the original.
		obj.colors = new ArrayList<Integer>(colors);
		obj.style = style;
		obj.direction = direction;
		obj.active = active;

		return obj;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The private Parcel constructor reads these values back in this exact order, with active
	 * stored as 1 or 0.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(colors.toArray());
		dest.writeInt(style);
		dest.writeInt(direction);
		dest.writeInt(active ? 1 : 0);
	}

	private ThemeColor(Parcel in) {
		// readArray returns an Object array whose elements are boxed Integers, and each is cast
		// back to Integer.
		Object[] colorArray = in.readArray(Integer.class.getClassLoader());
		colors = new ArrayList<Integer>();
		for (int i = 0; i < colorArray.length; i++) {
			colors.add((Integer) colorArray[i]);
		}
		style = in.readInt();
		direction = in.readInt();
		active = in.readInt() == 1;
	}
}
