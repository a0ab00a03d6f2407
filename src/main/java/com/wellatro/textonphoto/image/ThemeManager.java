/*
 * Builds and renders layered background themes. setTheme turns an integer theme id into an ordered
 * list of ThemeObject layers, each a pattern id plus an ARGB color, and draw passes every layer in
 * that order to the same canvas. In every handled theme the first layer is a full-rect fill and
 * later layers are pattern shapes. createBitmap renders the current layers into a new bitmap sized
 * from an optional output rectangle, and themes() supplies the ordered ids a picker can offer. The
 * layer list is the shared mutable state rebuilt by setTheme, replaceThemeObjects, clone and the
 * Parcel constructor, and Parcel writing and reading must keep the same field order.
 */
package com.wellatro.textonphoto.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeManager implements Parcelable, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Sentinel id with no case in setTheme, so a manager built with it, including through the
	 * no-argument constructor, holds an empty layer list and draws nothing.
	 */
	public static final int PIThemeNone = -1;	

	/**
	 * Ids are not in name order (white is 1, black 0) and skip 4-6 and 67-69.
	 */
	public static final int PIThemeSWhite = 1;
	public static final int PIThemeSBlack = 0;
	public static final int PIThemeSHorizontalLine = 2;
	public static final int PIThemeSBottomLetterBox = 3;

	public static final int PIThemeSCrossSpace = 7;
	public static final int PIThemeSBorderTopBottom = 8;
	
	public static final int PIThemeSCenterSpaceStroke = 9;
	public static final int PIThemeSDotTopBottom = 10;
	public static final int PIThemeSDotLeft = 11;
	public static final int PIThemeSRectTagLeft = 12;
	public static final int PIThemeSArrowTop = 13;
	public static final int PIThemeSBalloon = 14;
	public static final int PIThemeSEllipse = 15;
	public static final int PIThemeSEllipseBottomRight = 16;
	public static final int PIThemeSEllipseBottomLeft = 17;

	public static final int PIThemeSBorderBlack = 18;
	public static final int PIThemeSBorderWhite = 19;
	public static final int PIThemeSBorderRed = 20;
	/**
	 * Ids 21 to 24 have no case in setTheme and are not returned by themes(), so selecting one
	 * leaves the layer list empty.
	 */
	public static final int PIThemeBottomLetterBoxRGB = 21;
	public static final int PIThemeBottomLetterBoxOrange = 22;
	public static final int PIThemeVerticalForest = 23;
	public static final int PIThemeVerticalSoftLight = 24;	
	public static final int PIThemeRectCenterWideRed = 25;	
	public static final int PIThemeRectCenterWideOrange = 26;	
	public static final int PIThemeDotCenterDoublePink = 27;
	public static final int PIThemeBorderDoublekhaki = 28;
	public static final int PIThemeRectBottomWide40Blue = 29;
	public static final int PIThemeBorder20ClearBlue = 30;
	public static final int PIThemeBorderCenterBottom30 = 31;
	public static final int PIThemeRectAlignLeft = 32;
	public static final int PIThemeRectBottomLetterBottomWide40 = 33;
	public static final int PIThemeRectBottomLetterBoxOrange = 34;
	public static final int PIThemeBorderBottomLine = 35;
	public static final int PIThemeHorizontalBorderLeftLine = 36;
	public static final int PIThemeHorizontalBorderLeftLineRed = 37;
	public static final int PIThemeTopLineBottomRect = 38;
	public static final int PIThemeTopLineBottomRectYellow = 39;
	public static final int PIThemeRectBottomLineOrane = 40;
	public static final int PIThemeRectTopLineGreen = 41;
	public static final int PIThemeRectTopBottomGreen = 42;
	public static final int PIThemeEllipseBottomCenter = 43;
	public static final int PIThemeDoubleBox = 44;
	public static final int PIThemeRandomBarDarkBlue = 45;
	public static final int PIThemeStripeLightGreen = 46;
	public static final int PIThemeStripeVerticalLightPink = 47;
	public static final int PIThemeBorderTop20Yellow = 48;
	public static final int PIThemeBorderCenterBottomOrange = 49;
	/**
	 * Ids 50, 51, 53, 54 and 55 share that state: no case in setTheme and absent from themes();
	 * only 52 in this run builds layers.
	 */
	public static final int PIThemeRectBluePattern = 50;
	public static final int PIThemeRectPink01Pattern = 51;
	public static final int PIThemeRectPink02Pattern = 52;
	public static final int PIThemeRectOrangePattern = 53;
	public static final int PIThemeRectFullRGBPattern = 54;
	public static final int PIThemeRectGreenPattern = 55;
	public static final int PIThemeDotBottomPink = 56;
	public static final int PIThemeRectRoundedCornersBrown = 57;
	public static final int PIThemeEllipseBottomRightOrange = 58;	
	public static final int PIThemeRectAlignBottomPurple = 59;
	public static final int PIThemeBalloonBottomHalf = 60;
	public static final int PIThemeArrowRight50RedOrange = 61;
	/**
	 * This id and the PlainGrad ids 63 to 66 have no case in setTheme either, so each yields an
	 * empty layer list.
	 */
	public static final int PIThemeDotLeft3 = 62;

	public static final int PIThemePlainGrad01 = 63;
	public static final int PIThemePlainGrad02 = 64;
	public static final int PIThemePlainGrad03 = 65;
	public static final int PIThemePlainGrad04 = 66;
	
	/**
	 * Ids 70 to 76 are handled by setTheme and appear near the start of themes(), even though they
	 * are numbered after the others.
	 */
	public static final int PIThemeSHorizontalLine20Blue = 70;
	public static final int PIThemeSCross = 71;
	public static final int PIThemeSCrossRed = 72;
	public static final int PIThemeSCrossGreen = 73;
	public static final int PIThemeSCross10 = 74;
	public static final int PIThemeSCross10Blue = 75;
	public static final int PIThemeSBorderHorizontal = 76;

	/**
	 * Painted over the whole bitmap by createBitmap before any layer is drawn, so areas left
	 * uncovered by the layers show this value.
	 */
	public static final int CANVAS_FILL_COLOR = 0xFF121212;

	/**
	 * Selects how each ThemeObject draws; draw(Canvas, int, int) uses the normal mode, while
	 * createBitmap uses the color mode.
	 */
	public static final int BlendModeNormal = 0;
	public static final int BlendModeColor = 1;
	
	/**
	 * Last id passed to setTheme; replaceThemeObjects does not update it, so it can disagree with
	 * the layers actually held.
	 */
	private int theme;
	/**
	 * Marked transient, so Java serialization drops it and a deserialized instance falls back to
	 * the 1024 by 1024 size in createBitmap; Parcel and clone do carry it.
	 */
	private transient Rect outputImageRect;
	/**
	 * Layers in paint order, index 0 first; setTheme and replaceThemeObjects clear and refill this
	 * same list object, so a reference obtained from getThemeObjects stays live across changes.
	 */
	private ArrayList<ThemeObject> themeObjects;

	public ThemeManager() {
		this(PIThemeNone);
	}

	public ThemeManager(int aTheme) {
		// On this first call themeObjects is still null, so setTheme allocates the list here.
		setTheme(aTheme);
	}

	public int getTheme() {
		return theme;
	}

	/**
	 * Resets the layers and rebuilds them from scratch, so calling it twice with the same id gives
	 * the same layers rather than doubling them.
	 */
	public void setTheme(int t) {
		theme = t;

		if (themeObjects == null) {
			themeObjects = new ArrayList<ThemeObject>();
		} else {
			themeObjects.clear();
		}

		// each theme is a solid background followed by its pattern layers
		switch (theme) 
		{
			// The only handled theme with a single layer: one dark full-rect fill and no pattern.
			case PIThemeSBlack:
			{
				addThemeObject(color(1.0f, 0.12f, 0.12f, 0.12f));
			}
			break;

			case PIThemeSWhite:
			// Shares the light background with PIThemeSWhite; the check on the next lines adds the
			// horizontal-line pattern only for this id.
			case PIThemeSHorizontalLine:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));	
				if (theme == PIThemeSHorizontalLine)
					addThemeObject(ThemeObject.ThemePatternBorderHorizontal, color(1.0f, 0.68f, 0.68f, 0.68f));
			}
			break;

			case PIThemeSBottomLetterBox:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternRectBottomLetterBox30, color(1.0f, 0.12f, 0.12f, 0.12f));
			}
			break;

			case PIThemeSCrossSpace:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderCross10, color(1.0f, 0.686f, 0.686f, 0.686f));
				addThemeObject(ThemeObject.ThemePatternRectRoundedCornersCenter68, color(1.0f, 0.12f, 0.12f, 0.12f));
			}
			break;
			
			case PIThemeSBorderTopBottom:
			{				
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderTopBottom, color(1.0f, 0.12f, 0.12f, 0.12f));				
			}
			break;

			case PIThemeSCenterSpaceStroke:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternRectCenterWideStroke, color(1.0f, 0.12f, 0.12f, 0.12f));
			}
			break;
			
			case PIThemeSDotTopBottom:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternDotTopBottom, color(1.0f, 0.12f, 0.12f, 0.12f));
			}
			break;

			case PIThemeSDotLeft:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternDotLeft20, color(1.0f, 0.12f, 0.12f, 0.12f));
			}
			break;

			case PIThemeSRectTagLeft:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternTagLeft, color(1.0f, 0.14f, 0.14f, 0.14f));
			}
			break;

			case PIThemeSArrowTop:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternArrowTop, color(1.0f, 0.14f, 0.14f, 0.14f));
			}
			break;
			
			case PIThemeSBalloon:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBalloonBottomHalf, color(1.0f, 0.14f, 0.14f, 0.14f));
			}
			break;
			
			case PIThemeSEllipse:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternEllipse, color(1.0f, 0.14f, 0.14f, 0.14f));
			}
			break;
			
			case PIThemeSEllipseBottomRight:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternEllipseBottomRight56, color(1.0f, 0.14f, 0.14f, 0.14f));
			}
			break;
			
			case PIThemeSEllipseBottomLeft:
			{
				// The background and ellipse are two close light greys; through color() they
				// become 235 and 248 per channel, since 0.925 times 255 is 235.875 and 0.973 times
				// 255 is 248.1, both truncated.
				addThemeObject(color(1.0f, 0.925f, 0.925f, 0.925f));				
				addThemeObject(ThemeObject.ThemePatternEllipseBottomLeft60, color(1.0f, 0.973f, 0.973f, 0.973f));
			}
			break;
			
			case PIThemeSBorderBlack:
			{
				addThemeObject(color(1.0f, 0.12f, 0.12f, 0.12f));
				addThemeObject(ThemeObject.ThemePatternRectAlmostFull, color(1.0f, 0.18f, 0.18f, 0.18f));
			}
			break;
			
			case PIThemeSBorderWhite:
			{
				addThemeObject(color(1.0f, 0.96f, 0.96f, 0.96f));
				addThemeObject(ThemeObject.ThemePatternRectAlmostFull, color(1.0f, 0.18f, 0.18f, 0.18f));
			}
			break;
			
			case PIThemeSBorderRed:
			{
				addThemeObject(color(1.0f, 0.911f, 0.22f, 0.219f));
				addThemeObject(ThemeObject.ThemePatternRectAlmostFull, color(1.0f, 0.931f, 0.336f, 0.337f));
			}
			break;
			
			case PIThemeRectCenterWideRed:
			{
				addThemeObject(color(1.0f, 0.786f, 0.124f, 0.124f));
				addThemeObject(ThemeObject.ThemePatternRectCenterWide, color(1.0f, 0.865f, 0.296f, 0.296f));			
			}
			break;
			
			case PIThemeRectCenterWideOrange:
			{
				addThemeObject(color(1.0f, 1.0f, 0.893f, 0.264f));
				addThemeObject(ThemeObject.ThemePatternRectCenterWide30, color(1.0f, 1.0f, 0.752f, 0.220f));
			}
			break;
			
			case PIThemeDotCenterDoublePink:
			{
				addThemeObject(color(1.0f, 0.95f, 0.547f, 0.585f));
				addThemeObject(ThemeObject.ThemePatternDotCenterDouble, color(1.0f, 1.0f, 0.937f, 0.893f));
			}
			break;
			
			case PIThemeBorderDoublekhaki:
			{
				addThemeObject(color(1.0f, 0.67f, 0.635f, 0.582f));
				addThemeObject(ThemeObject.ThemePatternBorderCenterDouble02, color(1.0f, 0.94f, 0.94f, 0.9f));				
			}
			break;
			
			case PIThemeRectBottomWide40Blue:
			{
				addThemeObject(color(1.0f, 0.157f, 0.784f, 0.818f));
				addThemeObject(ThemeObject.ThemePatternRectBottomWide40, color(1.0f, 0.0f, 0.569f, 0.638f));			
			}
			break;
			
			case PIThemeBorder20ClearBlue:
			{
				addThemeObject(color(1.0f, 0.157f, 0.784f, 1.0f));
				addThemeObject(ThemeObject.ThemePatternBorderCenter20, color(1.0f, 0.972f, 0.972f, 0.972f));			
			}
			break;

			case PIThemeBorderCenterBottom30:
			{
				addThemeObject(color(1.0f, 0.752f, 0.956f, 0.896f));
				addThemeObject(ThemeObject.ThemePatternBorderCenterBottom30, color(1.0f, 1.0f, 1.0f, 1.0f));
			}
			break;
			
			case PIThemeRectAlignLeft:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.88f));
				addThemeObject(ThemeObject.ThemePatternRectAlignLeft, color(1.0f, 0.14f, 0.14f, 0.14f));
			}
			break;
			
			case PIThemeRectBottomLetterBottomWide40:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternRectTopWide, color(1.0f, 0.393f, 0.843f, 0.893f));
				addThemeObject(ThemeObject.ThemePatternBorderBottom20, color(1.0f, 0.959f, 0.135f, 0.698f));
			}
			break;
			
			case PIThemeRectBottomLetterBoxOrange:
			{
				addThemeObject(color(1.0f, 0.1f, 0.1f, 0.1f));
				addThemeObject(ThemeObject.ThemePatternRectBottomLetterBox30, color(1.0f, 1.0f, 0.28f, 0.0f));
			}
			break;
			
			case PIThemeBorderBottomLine:
			{
				addThemeObject(color(1.0f, 0.95f, 0.95f, 0.916f));
				addThemeObject(ThemeObject.ThemePatternBorderTopCenter, color(1.0f, 0.14f, 0.14f, 0.14f));
				addThemeObject(ThemeObject.ThemePatternRectBottom5, color(1.0f, 0.843f, 0.236f, 0.107f));
			}
			break;
			
			case PIThemeHorizontalBorderLeftLine:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderHorizontalWithSingleLine, color(1.0f, 0.26f, 0.26f, 0.26f));
				addThemeObject(ThemeObject.ThemePatternRectLeft5, color(1.0f, 0.374f, 0.478f, 0.478f));
			}
			break;
			
			case PIThemeHorizontalBorderLeftLineRed:
			{
				addThemeObject(color(1.0f, 1.0f, 0.961f, 0.961f));
				addThemeObject(ThemeObject.ThemePatternBorderHorizontal20, color(1.0f, 0.969f, 0.745f, 0.843f));
				addThemeObject(ThemeObject.ThemePatternRectLeft5, color(1.0f, 0.937f, 0.105f, 0.314f));
			}
			break;
			
			case PIThemeTopLineBottomRectYellow:
			{
				addThemeObject(color(1.0f, 0.949f, 0.925f, 0.847f));
				addThemeObject(ThemeObject.ThemePatternRectBottom30, color(1.0f, 0.935f, 0.826f, 0.255f));
				addThemeObject(ThemeObject.ThemePatternRectTop5, color(1.0f, 0.166f, 0.166f, 0.166f));
			}
			break;
			
			case PIThemeTopLineBottomRect:
			{
				addThemeObject(color(1.0f, 1.0f, 1.0f, 0.92f));
				addThemeObject(ThemeObject.ThemePatternRectBottom30, color(1.0f, 0.14f, 0.14f, 0.14f));
				addThemeObject(ThemeObject.ThemePatternRectTop5, color(1.0f, 0.195f, 0.708f, 0.802f));
			}
			break;
			
			case PIThemeRectBottomLineOrane:
			{
				addThemeObject(color(1.0f, 0.917f, 0.9f, 0.745f));
				addThemeObject(ThemeObject.ThemePatternRectBottom5, color(1.0f, 1.0f, 0.409f, 0.087f));
			}
			break;
			
			case PIThemeRectTopLineGreen:
			{
				addThemeObject(color(1.0f, 0.0f, 0.597f, 0.544f));
				addThemeObject(ThemeObject.ThemePatternRectTop5, color(1.0f, 0.0f, 0.4f, 0.352f));
			}
			break;
			
			case PIThemeRectTopBottomGreen:
			{
				addThemeObject(color(1.0f, 0.767f, 0.708f, 0.569f));
				addThemeObject(ThemeObject.ThemePatternRectTop5, color(1.0f, 0.638f, 0.714f, 0.0f));
				addThemeObject(ThemeObject.ThemePatternRectBottom5, color(1.0f, 0.274f, 0.245f, 0.047f));
			}
			break;
			
			case PIThemeEllipseBottomCenter:
			{
				addThemeObject(color(1.0f,0.786f, 0.918f, 0.381f));
				addThemeObject(ThemeObject.ThemePatternEllipseBottomCenter56, color(1.0f, 0.98f, 0.98f, 0.98f));
			}
			break;
			
			case PIThemeDoubleBox:
			{
				addThemeObject(color(1.0f, 0.962f, 0.962f, 0.962f));
				// One color value is computed once and reused for two pattern layers, so the top
				// and bottom shapes always match.
				int color = color(1.0f, 0.92f, 0.92f, 0.92f);
				addThemeObject(ThemeObject.ThemePatternRectBottomWide20, color);
				addThemeObject(ThemeObject.ThemePatternRectTopWide, color);
			}
			break;
			
			case PIThemeRandomBarDarkBlue:
			{
				addThemeObject(color(1.0f, 0.0f, 0.656f, 0.689f));
				addThemeObject(ThemeObject.ThemePatternBarRandom, color(1.0f, 0.142f, 0.142f, 0.142f));
				addThemeObject(ThemeObject.ThemePatternDotTop20, color(1.0f, 0.0f, 0.836f, 0.893f));
			}
			break;
			
			case PIThemeStripeLightGreen:
			{
				addThemeObject(color(1.0f, 0.547f, 0.765f, 0.674f));
				// The same dark green is shared by the horizontal stripe layer and the right tag
				// layer.
				int green = color(1.0f, 0.041f, 0.163f, 0.145f);
				addThemeObject(ThemeObject.ThemePatternBorderHorizontal20, green);
				addThemeObject(ThemeObject.ThemePatternTagRight, green);
			}
			break;
			
			case PIThemeStripeVerticalLightPink:
			{
				addThemeObject(color(1.0f, 1.0f, 0.974f, 0.986f));
				addThemeObject(ThemeObject.ThemePatternStripeVertical7, color(1.0f, 1.0f, 0.828f, 0.9f));
				addThemeObject(ThemeObject.ThemePatternEllipse, color(1.0f, 1.0f, 0.973f, 0.986f));
			}
			break;
			
			case PIThemeBorderTop20Yellow:
			{
				addThemeObject(color(1.0f, 0.98f, 0.92f, 0.22f));
				addThemeObject(ThemeObject.ThemePatternBorderTop20, color(1.0f, 1.0f, 1.0f, 1.0f));
			}
			break;
			
			case PIThemeBorderCenterBottomOrange:
			{
				addThemeObject(color(1.0f, 0.95f, 0.6f, 0.0f));
				addThemeObject(ThemeObject.ThemePatternBorderCenterBottom, color(1.0f, 1.0f, 1.0f, 1.0f));
			}
			break;
			
			case PIThemeRectPink02Pattern:
			{
				addThemeObject(color(1.0f, 1.0f, 1.0f, 0.84f));
				addThemeObject(ThemeObject.ThemePatternRectBottom30, color(1.0f, 1.0f, 0.828f, 0.832f));
				addThemeObject(ThemeObject.ThemePatternRectBottom5, color(1.0f, 0.22f, 0.0f, 0.08f));
			}
			break;
			
			case PIThemeDotBottomPink:
			{
				addThemeObject(color(1.0f, 0.14f, 0.14f, 0.14f));
				addThemeObject(ThemeObject.ThemePatternDotBottom20, color(1.0f, 1.0f, 0.12f, 0.56f));
			}
			break;
			
			case PIThemeRectRoundedCornersBrown:
			{
				addThemeObject(color(1.0f, 0.157f, 0.142f, 0.087f));
				addThemeObject(ThemeObject.ThemePatternRectRoundedCorners, color(1.0f, 0.96f, 0.926f, 0.838f));
				addThemeObject(ThemeObject.ThemePatternBorderHorizontal, color(1.0f, 0.277f, 0.262f, 0.207f));
			}
			break;
			
			case PIThemeEllipseBottomRightOrange:
			{
				addThemeObject(color(1.0f, 0.95f, 0.95f, 0.9f));
				addThemeObject(ThemeObject.ThemePatternBorderCross10, color(1.0f, 0.786f, 0.786f, 0.786f));
				// Alpha 0.86 becomes 219 after truncation in color(), making this the only layer
				// in the switch drawn with partial opacity over the cross pattern beneath.
				addThemeObject(ThemeObject.ThemePatternEllipseBottomRight56, color(0.86f, 1.0f, 0.2f, 0.0f));
			}
			break;
			
			case PIThemeRectAlignBottomPurple:
			{
				addThemeObject(color(1.0f, 0.56f, 0.38f, 0.64f));
				addThemeObject(ThemeObject.ThemePatternRectAlignBottom, color(1.0f, 0.168f, 0.168f, 0.168f));
			}
			break;
			
			case PIThemeBalloonBottomHalf:
			{
				addThemeObject(color(1.0f, 1.0f, 1.0f, 0.867f));
				addThemeObject(ThemeObject.ThemePatternBalloonBottomHalf, color(1.0f, 0.157f, 0.157f, 0.157f));
			}
			break;
			
			case PIThemeArrowRight50RedOrange:
			{
				addThemeObject(color(1.0f, 0.972f, 0.214f, 0.104f));
				addThemeObject(ThemeObject.ThemePatternArrowRight50, color(1.0f, 0.96f, 0.96f, 0.96f));
			}
			break;

			case PIThemeSHorizontalLine20Blue:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderHorizontal, color(1.0f, 0.27f, 0.645f, 0.777f));
			}
			break;

			case PIThemeSCross:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderCross20, color(1.0f, 0.78f, 0.78f, 0.78f));
			}
			break;

			case PIThemeSCrossRed:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderCross10, color(1.0f, 0.984f, 0.828f, 0.815f));
			}
			break;

			case PIThemeSCrossGreen:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderCross20, color(1.0f, 0.724f, 0.837f, 0.841f));
			}
			break;

			case PIThemeSCross10:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderCross10, color(1.0f, 0.78f, 0.78f, 0.78f));
			}
			break;

			case PIThemeSCross10Blue:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderCross10, color(1.0f, 0.27f, 0.645f, 0.777f));
			}
			break;

			case PIThemeSBorderHorizontal:
			{
				addThemeObject(color(1.0f, 0.98f, 0.98f, 0.98f));
				addThemeObject(ThemeObject.ThemePatternBorderHorizontalWithSingleLine, color(1.0f, 0.78f, 0.78f, 0.78f));
			}
			break;

			// Reached by PIThemeNone and every id without a case; the list was already cleared, so
			// draw paints nothing and createBitmap returns only the canvas fill.
			default:
				break;
		}
	}
	
	//---- Helper
	private void addThemeObject(int color) {
		// Background layer builder: always uses the full-rect pattern, and each case calls it
		// first so later patterns sit on top.
		ThemeObject themeObject = new ThemeObject();
		themeObject.setPattern(ThemeObject.ThemePatternRectFull);
		themeObject.setColor(color);
		themeObjects.add(themeObject);
	}
	
	private void addThemeObject(int pattern, int color) {
		ThemeObject themeObject = new ThemeObject();
		themeObject.setPattern(pattern);
		themeObject.setColor(color);
		themeObjects.add(themeObject);
	}
	
	
	private int color(float a, float r, float g, float b) {
		// Maps each 0 to 1 channel to 0 to 255 by multiplying and truncating toward zero; for
		// example 0.98 gives 249 because 0.98 times 255 is 249.9, and 0.12 gives 30 from 30.6.
		return Color.argb((int)(a * 255.0f), (int)(r * 255.0f), (int)(g * 255.0f), (int)(b * 255.0f));
	}

	public void draw(Canvas canvas, int width, int height) {
		// Convenience overload that draws with BlendModeNormal; createBitmap passes BlendModeColor
		// instead.
		draw(canvas, width, height, BlendModeNormal);
	}

	public void draw(Canvas canvas, int width, int height, int blendMode) {
		// Iterates in list order, so each later layer is drawn after, and therefore over, the ones
		// before it; an empty list leaves the canvas untouched.
		for (ThemeObject themeObject : themeObjects)
			themeObject.draw(canvas, width, height, blendMode);
	}

	public Bitmap createBitmap() {
		int width;
		int height;
		if (outputImageRect != null) {
			// Uses right and bottom as the size rather than the rect's width and height, so
			// Rect(100, 50, 900, 650) yields a 900 by 650 bitmap. A rect whose right or bottom is
			// zero or less makes Bitmap.createBitmap throw IllegalArgumentException.
			width = outputImageRect.right;
			height = outputImageRect.bottom;
		} else {
			// Without a rect from setOutputImageRect, the bitmap defaults to 1024 by 1024.
			width = 1024;
			height = 1024;
		}
		Bitmap themeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas themeCanvas = new Canvas(themeBitmap);
		// The fill runs before the layers so the canvas starts from a known value instead of
		// transparent pixels.
		themeCanvas.drawColor(CANVAS_FILL_COLOR);
		draw(themeCanvas, width, height, BlendModeColor);

		return themeBitmap;
	}

	public ArrayList<ThemeObject> getThemeObjects() {
		return themeObjects;
	}
	
	/**
	 * Copies the element references from the given list into the existing list object; the
	 * caller's list is not kept. Passing the list returned by getThemeObjects leaves it empty
	 * because clear runs before addAll, and a null argument throws NullPointerException.
	 */
	public void replaceThemeObjects(ArrayList<ThemeObject> newThemeObjects) {
		if (themeObjects != null)
			themeObjects.clear();
		else
			themeObjects = new ArrayList<ThemeObject>();
		themeObjects.addAll(newThemeObjects);
	}

	public void setOutputImageRect(Rect rect) {
		outputImageRect = rect;
	}

	public static Integer[] themes() {
		// Picker order, which is not numeric order; every id here has a case in setTheme, while
		// PIThemeNone and the unhandled ids are left out. A new array is built on each call, so
		// callers may change it freely.
		Integer[] themes = { PIThemeSBlack, PIThemeSWhite, PIThemeSHorizontalLine,
				PIThemeSHorizontalLine20Blue, PIThemeSCross, PIThemeSCrossRed,
				PIThemeSCrossGreen, PIThemeSCross10, PIThemeSCross10Blue, PIThemeSBorderHorizontal,
				PIThemeSBottomLetterBox, 
				PIThemeSCrossSpace, PIThemeSBorderTopBottom, PIThemeSCenterSpaceStroke, PIThemeSDotTopBottom,
				PIThemeSDotLeft, PIThemeSRectTagLeft, PIThemeSArrowTop, PIThemeSBalloon, PIThemeSEllipse,
				PIThemeSEllipseBottomRight, PIThemeSEllipseBottomLeft, PIThemeSBorderBlack,
				PIThemeSBorderWhite, PIThemeSBorderRed, PIThemeRectCenterWideOrange, PIThemeDotCenterDoublePink,
				PIThemeBorderDoublekhaki, PIThemeRectBottomLineOrane, PIThemeRectTopLineGreen,
				PIThemeRectCenterWideRed, PIThemeRectBottomWide40Blue, PIThemeBorder20ClearBlue, PIThemeBorderCenterBottom30,
				PIThemeBorderTop20Yellow, PIThemeBorderCenterBottomOrange,
				PIThemeDotBottomPink, 
				PIThemeRectAlignLeft, PIThemeRectBottomLetterBottomWide40, PIThemeRectBottomLetterBoxOrange,
				PIThemeBorderBottomLine,  PIThemeHorizontalBorderLeftLine, PIThemeHorizontalBorderLeftLineRed,
				PIThemeTopLineBottomRect,  PIThemeTopLineBottomRectYellow,  PIThemeEllipseBottomCenter,
				PIThemeDoubleBox,  PIThemeRandomBarDarkBlue,
				PIThemeRectPink02Pattern,			   PIThemeStripeLightGreen, PIThemeStripeVerticalLightPink, 
			    PIThemeRectRoundedCornersBrown, 
			    PIThemeEllipseBottomRightOrange,
			    PIThemeRectAlignBottomPurple,
			    PIThemeBalloonBottomHalf,
			    PIThemeArrowRight50RedOrange,
			    };

		return themes;
	}
	
	public boolean isAllowedTemplate() {		
		// Starts true, so an empty layer list counts as allowed.
		boolean allowed = true;
		
		for (ThemeObject themeObject : themeObjects) {
			int pattern = themeObject.getPattern();			
			boolean isValid = ThemeObject.isAllowedPattern(pattern);
			// Stops at the first pattern that ThemeObject.isAllowedPattern rejects; one disallowed
			// layer makes the whole theme disallowed.
			if (!isValid) {
				allowed = false;
				break;
			}
		}
		
		return allowed;
	}
	
	@Override
	public ThemeManager clone() {
		ThemeManager object;
		try {
			// Object.clone makes a shallow copy, so the list and rect references still point to
			// this instance's objects until they are replaced below.
			object = (ThemeManager) super.clone();			
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw here; the catch exists
			// only because the checked exception must be handled.
			throw new RuntimeException();
		}
		
		object.theme = theme;
		// Gives the copy its own list of cloned layers, so recoloring or repatterning one
		// manager's layers does not affect the other.
		object.themeObjects = new ArrayList<ThemeObject>();
		for (ThemeObject themeObject : themeObjects)
			object.themeObjects.add(themeObject.clone());
		
		// Copies the rect so the two managers do not share a mutable Rect; a null rect stays null
		// from the shallow copy.
		if (outputImageRect != null)
			object.outputImageRect = new Rect(outputImageRect);
		
		return object;		
	}

	// ---- Parcelable
	@Override
	public int describeContents() {
		// Zero because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel container, int flags) {
		// Write order is theme, then layers, then rect; the Parcel constructor must read in
		// exactly this order or the fields are misread.
		container.writeInt(theme);
		container.writeTypedList(themeObjects);
		// writeValue can record a null Rect, which readValue turns back into null.
		container.writeValue(outputImageRect);
	}

	private ThemeManager(Parcel in) {
		theme = in.readInt();
		themeObjects = new ArrayList<ThemeObject>();
		// Reads into a fresh list using ThemeObject.CREATOR to rebuild each layer, matching
		// writeTypedList above.
		in.readTypedList(themeObjects, ThemeObject.CREATOR);
		// Rect's class loader is passed so readValue can recreate the Rect it finds in the parcel.
		outputImageRect = (Rect) in.readValue(Rect.class.getClassLoader());
	}

	/**
	 * Parcelable requires this public static field named CREATOR to rebuild instances from a
	 * parcel.
	 */
	public static final Parcelable.Creator<ThemeManager> CREATOR = new Parcelable.Creator<ThemeManager>() {
		@Override
		public ThemeManager createFromParcel(Parcel in) {
			return new ThemeManager(in);
		}

		@Override
		public ThemeManager[] newArray(int size) {
			return new ThemeManager[size];
		}
	};
}
