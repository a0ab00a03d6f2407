/*
 * Holds one decorative overlay layer as a pattern code, a drawing shape, a color, an on/off flag
 * and a list of rectangles in unit coordinates, where 0 to 1 spans the target width or height, and
 * paints that layer onto an Android Canvas. setPattern is the only method here that turns a
 * pattern code into a shape and a rectangle list. draw then scales each rectangle by the canvas
 * size and picks a rendering by shape: filled rect, rounded rect, circle, outline, or the static
 * arrow, balloon and star path helpers. The rectangle list is the state shared between those two
 * steps, so setDrawRect or addDrawRect change what is painted without changing the pattern code.
 * Copies made by clone, by a Parcel or by Java serialization all carry the stored rectangles
 * themselves rather than rebuilding them from the pattern.
 */
package com.wellatro.textonphoto.image;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements three copy paths: Parcelable for Android IPC and saved state, Cloneable for in-memory
 * duplicates, and Serializable for Java object streams. Each one must carry every field: pattern,
 * shape, color, the rectangle list and active.
 */
public class ThemeObject implements Parcelable, Cloneable, Serializable {

    /**
     * A fixed version id lets streams written earlier still be read after the class is recompiled,
     * provided the serialized field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Shape codes run 0 to 13 in declaration order, each being the previous one plus one. draw
     * switches on these values, and they are also the values stored when an object is parcelled or
     * serialized, so inserting a constant in the middle would shift every later code.
     */
    public static final int ThemeShapeRect=0;
    public static final int ThemeShapeRectRoundedCorners=ThemeShapeRect+1;
    public static final int ThemeShapeEllipse=ThemeShapeRectRoundedCorners+1;
    public static final int ThemeShapeRectStroke=ThemeShapeEllipse+1;
    public static final int ThemeShapeEllipseStroke=ThemeShapeRectStroke+1;
    public static final int ThemeShapeArrowTop=ThemeShapeEllipseStroke+1;
    public static final int ThemeShapeArrowBottom=ThemeShapeArrowTop+1;
    public static final int ThemeShapeArrowRight=ThemeShapeArrowBottom+1;
    public static final int ThemeShapeArrowLeft=ThemeShapeArrowRight+1;
    public static final int ThemeShapeBalloonTop=ThemeShapeArrowLeft+1;
    public static final int ThemeShapeBalloonBottom=ThemeShapeBalloonTop+1;
    public static final int ThemeShapeBalloonRight=ThemeShapeBalloonBottom+1;
    public static final int ThemeShapeBalloonLeft=ThemeShapeBalloonRight+1;
    public static final int ThemeShapeStar=ThemeShapeBalloonLeft+1;

    /**
     * Pattern code zero matches no case in setPattern, so it leaves the rectangle list empty and
     * draw paints nothing. It is a separate code space from the shape codes, even though both
     * start at zero.
     */
    public static final int ThemePatternNone=0;

    /**
     * Pattern codes are grouped into numeric families: about 100 for rectangles and bands, 150 for
     * margins, 200 for stripes and bars, 300 for corners, 400 for tags, 450 for outlined rects,
     * 500 for rounded rects, 1000 for circles, 1500 for thin borders, 2000 for dot rows, 2500 for
     * arrows, 3000 for balloons and 3200 for stars. The codes are persisted, so changing a value
     * changes what a restored object reports from getPattern.
     */
    public static final int ThemePatternRectFull=101;
    public static final int ThemePatternRectRoundedCorners=501;
    public static final int ThemePatternRectAlmostFull=102;
    public static final int ThemePatternRectAlmostFull2=103;
    public static final int ThemePatternRectCenterWide=104;
    public static final int ThemePatternRectCenterWide30=105;
    public static final int ThemePatternRectBottomWide=106;
    public static final int ThemePatternRectTopWide=107;
    public static final int ThemePatternRectTopWide40=108;
    public static final int ThemePatternRectTopWide20=109;
    public static final int ThemePatternRectBottomWide40=110;
    public static final int ThemePatternRectBottomWide20=111;
    public static final int ThemePatternRectAlignLeft=112;
    public static final int ThemePatternRectAlignRight=113;
    public static final int ThemePatternRectAlignTop=114;
    public static final int ThemePatternRectAlignBottom=115;

    public static final int ThemePatternRectTopHalf=116;
    public static final int ThemePatternRectBottomHalf=117;
    public static final int ThemePatternRectTop30=118;
    public static final int ThemePatternRectBottom30=119;

    public static final int ThemePatternRectTopLetterBox30=120;
    public static final int ThemePatternRectTopLetterBox50=121;
    public static final int ThemePatternRectBottomLetterBox30=122;
    public static final int ThemePatternRectBottomLetterBox50=123;

    public static final int ThemePatternRectVerticalHalfLeft=124;
    public static final int ThemePatternRectVerticalHalfRight=125;
    public static final int ThemePatternRectVertical70Left=126;
    public static final int ThemePatternRectVertical30Left=127;
    public static final int ThemePatternRectVertical70Right=128;
    public static final int ThemePatternRectVertical30Right=129;
    public static final int ThemePatternRectVertical30LeftBox=130;
    public static final int ThemePatternRectVertical30RightBox=131;
    public static final int ThemePatternRectVertical15LeftBox=132;
    public static final int ThemePatternRectVertical15RightBox=133;

    public static final int ThemePatternRectTopLetterBox15=134;
    public static final int ThemePatternRectBottomLetterBox15=135;

    public static final int ThemePatternRectMargin3=150;
    public static final int ThemePatternRectMargin5=151;
    public static final int ThemePatternRectTop5=152;
    public static final int ThemePatternRectBottom5=153;
    public static final int ThemePatternRectLeft5=154;
    public static final int ThemePatternRectRight5=155;
    public static final int ThemePatternLeftRight5=156;
    public static final int ThemePatternTopBottom5=157;

    public static final int ThemePatternStripe5=200;
    public static final int ThemePatternStripe7=201;
    public static final int ThemePatternStripeVertical5=203;
    public static final int ThemePatternStripeVertical7=204;
    public static final int ThemePatternBar=220;
    public static final int ThemePatternBarRandom=221;

    public static final int ThemePatternCornerTopLeft=300;
    public static final int ThemePatternCornerBottomLeft=301;
    public static final int ThemePatternCornerTopRight=302;
    public static final int ThemePatternCornerBottomRight=303;
    public static final int ThemePatternCornerTopLeft30=304;
    public static final int ThemePatternCornerBottomLeft30=305;
    public static final int ThemePatternCornerTopRight30=306;
    public static final int ThemePatternCornerBottomRight30=307;

    public static final int ThemePatternTagTop=400;
    public static final int ThemePatternTagBottom=401;
    public static final int ThemePatternTagLeft=402;
    public static final int ThemePatternTagRight=403;
    public static final int ThemePatternTagTop30=404;
    public static final int ThemePatternTagBottom30=405;
    public static final int ThemePatternTagLeft30=406;
    public static final int ThemePatternTagRight30=407;

    public static final int ThemePatternRectCenterWideStroke=450;
    public static final int ThemePatternRectCenterWideStroke30=451;

    public static final int ThemePatternRectRoundedCornersCenter68=502;
    public static final int ThemePatternRectRoundedCornersBottom68=503;
    public static final int ThemePatternRectRoundedCornersCenter60=504;
    public static final int ThemePatternRectRoundedCornersLeft30=505;
    public static final int ThemePatternRectRoundedCornersTopLeft=506;
    public static final int ThemePatternRectRoundedCornersBottomLeft=507;
    public static final int ThemePatternRectRoundedCornersTopRight=508;
    public static final int ThemePatternRectRoundedCornersBottomRight=509;

    public static final int ThemePatternEllipse=1000;
    public static final int ThemePatternEllipseCenter56=1001;
    public static final int ThemePatternEllipseTopCenter56=1002;
    public static final int ThemePatternEllipseBottomCenter56=1003;
    public static final int ThemePatternEllipseBottomRight56=1004;
    public static final int ThemePatternEllipseBottomLeft56=1005;
    public static final int ThemePatternEllipseBottomRight60=1006;
    public static final int ThemePatternEllipseBottomLeft60=1007;
    public static final int ThemePatternEllipseTopRight60=1008;
    public static final int ThemePatternEllipseTopLeft60=1009;
    public static final int ThemePatternEllipseStroke=1010;

    public static final int ThemePatternBorderHorizontal=1500;
    public static final int ThemePatternBorderHorizontal20=1501;
    public static final int ThemePatternBorderHorizontalWithSingleLine=1502;
    public static final int ThemePatternBorderCross10=1503;
    public static final int ThemePatternBorderCross20=1504;
    public static final int ThemePatternBorderCenterDouble01=1505;
    public static final int ThemePatternBorderCenterDouble02=1506;
    public static final int ThemePatternBorderCenterDouble03=1507;
    public static final int ThemePatternBorderTopBottom=1508;
    public static final int ThemePatternBorderTopCenter=1509;
    public static final int ThemePatternBorderTopCenter30=1510;
    public static final int ThemePatternBorderCenterBottom=1511;
    public static final int ThemePatternBorderCenterBottom30=1512;
    public static final int ThemePatternBorderCenter=1513;
    public static final int ThemePatternBorderCenter20=1514;
    public static final int ThemePatternBorderTop=1515;
    public static final int ThemePatternBorderTop20=1516;
    public static final int ThemePatternBorderBottom=1517;
    public static final int ThemePatternBorderBottom20=1518;
    public static final int ThemePatternBorderVerticalCenter=1519;
    public static final int ThemePatternBorderVerticalCenter20=1520;
    public static final int ThemePatternBorderVerticalLeft=1522;
    public static final int ThemePatternBorderVerticalRight=1521;

    public static final int ThemePatternDotTopBottom=2001;
    public static final int ThemePatternDotCenterDouble=2002;
    public static final int ThemePatternDotLeft20=2003;
    public static final int ThemePatternDotTop20=2004;
    public static final int ThemePatternDotRight20=2005;
    public static final int ThemePatternDotBottom20=2006;
    public static final int ThemePatternDotLeft3=2007;
    public static final int ThemePatternDotLeft5=2008;
    public static final int ThemePatternDotTop3=2009;
    public static final int ThemePatternDotTop5=2010;

    public static final int ThemePatternArrowTop=2500;
    public static final int ThemePatternArrowBottom=2501;
    public static final int ThemePatternArrowLeft=2502;
    public static final int ThemePatternArrowRight=2503;
    public static final int ThemePatternArrowTop50=2504;
    public static final int ThemePatternArrowBottom50=2505;
    public static final int ThemePatternArrowLeft50=2506;
    public static final int ThemePatternArrowRight50=2507;

    public static final int ThemePatternBalloonTop=3000;
    public static final int ThemePatternBalloonBottom=3001;
    public static final int ThemePatternBalloonLeft=3002;
    public static final int ThemePatternBalloonRight=3003;
    public static final int ThemePatternBalloonTopHalf=3004;
    public static final int ThemePatternBalloonBottomHalf=3005;
    public static final int ThemePatternBalloonTop30=3006;
    public static final int ThemePatternBalloonBottom30=3007;

    public static final int ThemePatternStar=3200;
    public static final int ThemePatternStarTopRight=3201;
    public static final int ThemePatternStarBottomLeft=3202;

    public static final String TAG = "ThemeObject";


    /**
     * Returns a new boxed array of pattern codes in presentation order rather than numeric order,
     * so callers can index it directly. ThemePatternNone is not in it. Any code added to the array
     * needs a matching case in setPattern, or it produces an empty layer.
     */
    public static Integer[] patterns() {
        //항목추가시- 적당한 위치에 int형 상수를 넣음. patterns()에 넣음.
        return new Integer[] {
                ThemePatternRectFull, ThemePatternRectAlmostFull, ThemePatternRectAlmostFull2,
                ThemePatternRectCenterWide, ThemePatternRectCenterWide30,
                ThemePatternRectTopWide, ThemePatternRectTopWide20, ThemePatternRectTopWide40,
                ThemePatternRectBottomWide, ThemePatternRectBottomWide20, ThemePatternRectBottomWide40,
                ThemePatternRectAlignLeft, ThemePatternRectAlignRight, ThemePatternRectAlignTop, ThemePatternRectAlignBottom,
                ThemePatternRectTopHalf, ThemePatternRectBottomHalf, ThemePatternRectTop30, ThemePatternRectBottom30,
                ThemePatternRectTopLetterBox15, ThemePatternRectTopLetterBox30, ThemePatternRectTopLetterBox50,
                ThemePatternRectBottomLetterBox15, ThemePatternRectBottomLetterBox30, ThemePatternRectBottomLetterBox50,
                ThemePatternRectVerticalHalfLeft, ThemePatternRectVerticalHalfRight,
                ThemePatternRectVertical70Left, ThemePatternRectVertical30Left, ThemePatternRectVertical70Right, ThemePatternRectVertical30Right,
                ThemePatternRectVertical30LeftBox, ThemePatternRectVertical15LeftBox, ThemePatternRectVertical30RightBox, ThemePatternRectVertical15RightBox,
                ThemePatternRectMargin3, ThemePatternRectMargin5, ThemePatternRectTop5, ThemePatternRectBottom5,
                ThemePatternRectLeft5, ThemePatternRectRight5, ThemePatternLeftRight5, ThemePatternTopBottom5,
                ThemePatternCornerTopLeft, ThemePatternCornerBottomLeft, ThemePatternCornerTopRight, ThemePatternCornerBottomRight,
                ThemePatternCornerTopLeft30, ThemePatternCornerBottomLeft30, ThemePatternCornerTopRight30, ThemePatternCornerBottomRight30,
                ThemePatternStripe5, ThemePatternStripe7, ThemePatternStripeVertical5, ThemePatternStripeVertical7,
                ThemePatternBar, ThemePatternBarRandom,
                ThemePatternTagTop, ThemePatternTagBottom, ThemePatternTagLeft, ThemePatternTagRight,
                ThemePatternTagTop30, ThemePatternTagBottom30, ThemePatternTagLeft30, ThemePatternTagRight30, ThemePatternRectCenterWideStroke,ThemePatternRectCenterWideStroke30,
                ThemePatternRectRoundedCorners, ThemePatternRectRoundedCornersCenter68, ThemePatternRectRoundedCornersBottom68,
                ThemePatternRectRoundedCornersCenter60, ThemePatternRectRoundedCornersLeft30, ThemePatternRectRoundedCornersTopLeft, ThemePatternRectRoundedCornersBottomLeft,
                ThemePatternRectRoundedCornersTopRight, ThemePatternRectRoundedCornersBottomRight,
                ThemePatternEllipse, ThemePatternEllipseCenter56, ThemePatternEllipseTopCenter56, ThemePatternEllipseBottomCenter56,
                ThemePatternEllipseBottomRight56, ThemePatternEllipseBottomLeft56, ThemePatternEllipseBottomRight60, ThemePatternEllipseBottomLeft60,
                ThemePatternEllipseTopRight60, ThemePatternEllipseTopLeft60,
                ThemePatternBorderHorizontal, ThemePatternBorderHorizontal20, ThemePatternBorderHorizontalWithSingleLine, ThemePatternBorderCross10, ThemePatternBorderCross20,
                ThemePatternBorderCenterDouble01, ThemePatternBorderCenterDouble02, ThemePatternBorderCenterDouble03,
                ThemePatternBorderTopBottom, ThemePatternBorderTopCenter, ThemePatternBorderTopCenter30,
                ThemePatternBorderCenterBottom, ThemePatternBorderCenterBottom30, ThemePatternBorderCenter, ThemePatternBorderCenter20,
                ThemePatternBorderTop, ThemePatternBorderTop20, ThemePatternBorderBottom, ThemePatternBorderBottom20,
                ThemePatternBorderVerticalCenter, ThemePatternBorderVerticalCenter20, ThemePatternBorderVerticalLeft, ThemePatternBorderVerticalRight,
                ThemePatternDotTopBottom, ThemePatternDotCenterDouble, ThemePatternDotLeft20, ThemePatternDotTop20, ThemePatternDotRight20, ThemePatternDotBottom20, ThemePatternDotLeft3, ThemePatternDotLeft5,
                ThemePatternDotTop3, ThemePatternDotTop5,
                ThemePatternArrowTop, ThemePatternArrowTop50, ThemePatternArrowBottom, ThemePatternArrowBottom50,
                ThemePatternArrowLeft, ThemePatternArrowLeft50, ThemePatternArrowRight, ThemePatternArrowRight50,
                ThemePatternBalloonTop, ThemePatternBalloonBottom, ThemePatternBalloonLeft, ThemePatternBalloonRight,
                ThemePatternBalloonTopHalf, ThemePatternBalloonBottomHalf, ThemePatternBalloonTop30, ThemePatternBalloonBottom30,
                ThemePatternStar, ThemePatternStarTopRight, ThemePatternStarBottomLeft
        };
    }


    /**
     * Accepts only four codes: the full rectangle, the horizontal ruled lines, the lower 30
     * letterbox band and the none pattern. Every other code returns false.
     */
    public static boolean isAllowedPattern(int pattern) {
        return (pattern == ThemePatternRectFull) || (pattern == ThemePatternBorderHorizontal) || (pattern == ThemePatternRectBottomLetterBox30)|| (pattern == ThemePatternNone);
    }

    /**
     * The code last passed to setPattern. It is a label only: draw never reads it, and restoring
     * an object from a parcel or stream does not rebuild the rectangles from it.
     */
    private int pattern;

    /**
     * Selects the rendering branch in draw. setPattern resets it to a plain rect before each case
     * and may then overwrite it; setShape can change it afterwards without touching the
     * rectangles.
     */
    private int shape; //draw도형
    /**
     * Each RectF is stored in unit coordinates, so left 0.04 means 4% of the width. RectF is not
     * Serializable, which is why the field is transient; writeObject and readObject carry it as a
     * flat float array instead.
     */
    private transient ArrayList<RectF> drawRectList;
	/**
	 * Mutable color holder. setColor changes it in place, and clone gives the copy its own
	 * instance.
	 */
	private ThemeColor color;
    /**
     * When false, draw returns at once without painting.
     */
    private boolean active;

    /**
     * Delegates to the three-argument constructor, passing ThemePatternNone in the shape slot.
     * Because that value is 0, the shape becomes ThemeShapeRect, and pattern keeps its default of
     * 0, giving one opaque rectangle that covers the whole canvas.
     */
    public ThemeObject() {
        this(ThemePatternNone, new RectF(0,0,1,1), 0xff121212);
    }


    /**
     * setPattern runs before color is assigned, which is fine because it never reads color. It
     * also creates the list itself when drawRectList is still null here.
     */
    public ThemeObject(int theme) {
        setPattern(theme);
        color=new ThemeColor(0x121212);
        active=true;
    }

    /**
     * Takes the shape code and one unit rectangle directly, bypassing setPattern, so pattern stays
     * 0 even though a rectangle will be drawn. The rectangle is added to the list without being
     * copied.
     */
    public ThemeObject(int s, RectF r, int c) {
        shape=s;
        color=new ThemeColor(c);
        drawRectList = new ArrayList<RectF>();
        drawRectList.add(r);
        active=true;
    }

    public int getPattern() {
        return pattern;
    }

    /**
     * Rebuilds the layer from a pattern code. It clears the list, resets the shape to a plain
     * rect, and then lets the matching case choose a shape and append rectangles through rect(x,
     * y, w, h). An unknown code leaves the list empty.
     */
    public void setPattern(int aPattern) {
        pattern = aPattern;
        // The list is cleared in place, so a list handed in through setDrawRect, or one held by a
        // caller from getDrawRectList, is emptied too.
        if (drawRectList!=null) drawRectList.clear();
        else drawRectList=new ArrayList<RectF>();
        // This reset is needed so that a pattern change from, say, a balloon to a plain band does
        // not keep drawing the balloon shape; cases that need another shape overwrite it.
        shape=ThemeShapeRect;

        // The default line thickness, as a fraction of height or width. The border cases reassign
        // it per pattern, and the dot cases reuse the variable as the dot diameter.
        float s = 0.002f;   //line width
        float x; float y; float w; float h;
        switch (pattern)  {
            // Every rect call takes origin plus size. For example, rect(0.04f,0.16f,0.92f,0.68f)
            // becomes left 0.04, top 0.16, right 0.96, bottom 0.84, which is centered with a 4%
            // side margin.
            case ThemePatternRectFull:  addDrawRect(rect(0,0,1,1)); break;
            case ThemePatternRectAlmostFull: addDrawRect(rect(0.04f,0.04f,0.92f,0.92f)); break;
            case ThemePatternRectAlmostFull2: addDrawRect(rect(0.02f,0.02f,0.96f,0.96f)); break;
            // Rounded-corner cases reuse the geometry of their plain counterparts and only switch
            // the shape, so draw adds corners whose radius is 6% of the shorter side.
            case ThemePatternRectRoundedCornersCenter68: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.04f,0.16f,0.92f,0.68f)); break;
            case ThemePatternRectRoundedCornersBottom68: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.04f,0.28f,0.92f,0.68f)); break;
            case ThemePatternRectRoundedCornersCenter60: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.04f,0.2f,0.92f,0.6f)); break;
            case ThemePatternRectRoundedCornersLeft30: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.04f,0.04f,0.3f,0.92f)); break;
            case ThemePatternRectRoundedCornersTopLeft: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.02f,0.02f,0.47f,0.47f)); break;
            case ThemePatternRectRoundedCornersBottomLeft: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.02f,0.51f,0.47f,0.47f)); break;
            case ThemePatternRectRoundedCornersTopRight: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.51f,0.02f,0.47f,0.47f)); break;
            case ThemePatternRectRoundedCornersBottomRight: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.51f,0.51f,0.47f,0.47f)); break;
            case ThemePatternRectTopWide: addDrawRect(rect(0.04f,0.04f,0.92f,0.6f)); break;
            case ThemePatternRectTopWide40: addDrawRect(rect(0.04f,0.04f,0.92f,0.4f)); break;
            case ThemePatternRectTopWide20: addDrawRect(rect(0.04f,0.04f,0.92f,0.2f)); break;
            case ThemePatternRectBottomWide40: addDrawRect(rect(0.04f,0.56f,0.92f,0.4f)); break;
            case ThemePatternRectBottomWide20: addDrawRect(rect(0.04f,0.76f,0.92f,0.2f)); break;
            // Align cases push one edge to the canvas border. Align left spans x 0 to 0.96 and y
            // 0.09 to 0.91, leaving a 4% gap on the right.
            case ThemePatternRectAlignLeft: addDrawRect(rect(0f,0.09f,0.96f,0.82f)); break;
            case ThemePatternRectAlignRight: addDrawRect(rect(0.04f,0.09f,0.96f,0.82f)); break;
            case ThemePatternRectAlignTop: addDrawRect(rect(0.04f,0f,0.92f,0.82f)); break;
            case ThemePatternRectCenterWide30: addDrawRect(rect(0.04f,0.35f,0.92f,0.3f)); break;
            case ThemePatternRectCenterWide:  addDrawRect(rect(0.04f,0.16f,0.92f,0.68f)); break;
            case ThemePatternRectRoundedCorners: shape=ThemeShapeRectRoundedCorners; addDrawRect(rect(0.04f,0.04f,0.92f,0.92f)); break;
            // Letterbox cases are full-width bands. Top 30 spans y 0.14 to 0.38, and bottom 30
            // spans y 0.6 to 0.84.
            case ThemePatternRectTopLetterBox30:   addDrawRect(rect(0,0.14f, 1,0.24f)); break;
            case ThemePatternRectBottomLetterBox30:   addDrawRect(rect(0,0.6f, 1,0.24f)); break;
            case ThemePatternRectTopLetterBox50:  addDrawRect(rect(0,0.14f,1,0.5f)); break;
            case ThemePatternRectBottomLetterBox50: addDrawRect(rect(0,0.36f,1,0.5f)); break;
            case ThemePatternRectBottomWide: addDrawRect(rect(0.04f,0.34f,0.92f,0.62f)); break;
            case ThemePatternRectVerticalHalfLeft:  addDrawRect(rect(0f,0f,0.5f,1f)); break;
            case ThemePatternRectVerticalHalfRight:  addDrawRect(rect(0.5f,0f,0.5f,1f)); break;
            case ThemePatternRectVertical70Left:  addDrawRect(rect(0f,0f,0.7f,1f)); break;
            case ThemePatternRectVertical70Right:  addDrawRect(rect(0.3f,0f,0.7f,1f)); break;
            case ThemePatternRectVertical30Left:  addDrawRect(rect(0f,0f,0.3f,1f)); break;
            case ThemePatternRectVertical30Right:  addDrawRect(rect(0.7f,0f,0.3f,1f)); break;
            case ThemePatternRectVertical30LeftBox:  addDrawRect(rect(0.12f,0f,0.3f,1f)); break;
            case ThemePatternRectVertical30RightBox:  addDrawRect(rect(0.58f,0f,0.3f,1f)); break;
            case ThemePatternRectVertical15LeftBox:  addDrawRect(rect(0.12f,0f,0.15f,1f)); break;
            case ThemePatternRectVertical15RightBox:  addDrawRect(rect(0.73f,0f,0.15f,1f)); break;
            case ThemePatternRectAlignBottom:  addDrawRect(rect(0.04f,0.18f,0.92f,0.82f)); break;
            case ThemePatternRectTopHalf: addDrawRect(rect(0f,0f,1f,0.5f)); break;
            case ThemePatternRectBottomHalf:  addDrawRect(rect(0f,0.5f,1f,0.5f)); break;
            case ThemePatternRectTop30:  addDrawRect(rect(0,0,1,0.3f)); break;
            case ThemePatternRectBottom30:  addDrawRect(rect(0,0.7f,1,0.3f)); break;
            // Four bands frame the canvas: top and bottom bands span the full width, and left and
            // right bands span the full height. In the 5% version the right and bottom bands run
            // from 0.96 to 1.01, reaching just past the edge.
            case ThemePatternRectMargin3:  addDrawRect(rect(0f,0f,1f,0.026f)); addDrawRect(rect(0f,0f,0.026f,1f)); addDrawRect(rect(0.973f,0f,0.03f,1f)); addDrawRect(rect(0f,0.973f,1f,0.03f)); break;
            case ThemePatternRectMargin5:  addDrawRect(rect(0f,0f,1f,0.04f)); addDrawRect(rect(0f,0f,0.04f,1f)); addDrawRect(rect(0.96f,0f,0.05f,1f)); addDrawRect(rect(0f,0.96f,1f,0.05f)); break;
            case ThemePatternRectTop5:  addDrawRect(rect(0f,0f,1f,0.04f)); break;
            case ThemePatternRectBottom5:  addDrawRect(rect(0f,0.96f,1f,0.04f)); break;
            case ThemePatternRectLeft5:  addDrawRect(rect(0f,0f,0.04f,1f)); break;
            case ThemePatternRectRight5:  addDrawRect(rect(0.96f,0f,0.04f,1f)); break;
            case ThemePatternLeftRight5: addDrawRect(rect(0f,0f,0.04f,1f)); addDrawRect(rect(0.96f,0f,0.04f,1f)); break;
            // The top and bottom bands are each 4% thick, spanning y 0 to 0.04 and y 0.96 to 1.0.
            case ThemePatternTopBottom5: shape=ThemeShapeRect; addDrawRect(rect(0f,0f,1f,0.04f)); addDrawRect(rect(0f,0.96f,1f,0.04f)); break;
            // Splits the height into 11 equal units and fills the even ones. i takes the values 0,
            // 2, 4, 6, 8 and 10, giving 6 stripes of height 1/11, about 0.0909, and the last
            // stripe ends exactly at 1.0.
            case ThemePatternStripe5: {
                int numOfLines = 11;
                float unit = 1f / numOfLines;
                for (int i=0;i<numOfLines;i+=2) {
                    y = unit * i;
                    addDrawRect(rect(0, y, 1, unit));
                }
            } break;
            // The same scheme with 15 units produces 8 filled stripes, from i = 0 to 14, each 1/15
            // tall.
            case ThemePatternStripe7: {
                int numOfLines = 15;
                float unit = 1f / numOfLines;
                for (int i=0;i<numOfLines;i+=2) {
                    y = unit * i;
                    addDrawRect(rect(0, y, 1, unit));
                }
            } break;
            // A vertical version of the 11-unit stripes, with 6 full-height columns starting at x
            // = 0, 2/11, 4/11 and so on.
            case ThemePatternStripeVertical5: {
                int numOfLines = 11;
                float unit = 1f / numOfLines;
                for (int i=0;i<numOfLines;i+=2) {
                    x = unit * i;
                    addDrawRect(rect(x, 0, unit, 1));
                }
            } break;
            // A vertical version of the 15-unit stripes, with 8 full-height columns.
            case ThemePatternStripeVertical7: {
                int numOfLines = 15;
                float unit = 1f / numOfLines;
                for (int i=0;i<numOfLines;i+=2) {
                    x = unit * i;
                    addDrawRect(rect(x, 0, unit, 1));
                }
            } break;
            // Corner quarters are 0.47 squares with a 0.02 border and a 0.04 gutter between them,
            // so two adjacent quarters span 0.02 to 0.49 and 0.51 to 0.98.
            case ThemePatternCornerBottomLeft: addDrawRect(rect(0.02f, 0.51f, 0.47f, 0.47f)); break;
            case ThemePatternCornerTopLeft: addDrawRect(rect(0.02f, 0.02f, 0.47f, 0.47f)); break;
            case ThemePatternCornerTopRight: addDrawRect(rect(0.51f, 0.02f, 0.47f, 0.47f)); break;
            case ThemePatternCornerBottomRight: shape=ThemeShapeRect; addDrawRect(rect(0.51f, 0.51f, 0.47f, 0.47f)); break;
            // Small corner tags are 0.3 wide and 0.12 tall, inset 0.02 from both edges of their
            // corner.
            case ThemePatternCornerTopLeft30:  addDrawRect(rect(0.02f,0.02f, 0.3f,0.12f)); break;
            case ThemePatternCornerBottomLeft30:  addDrawRect(rect(0.02f,0.86f, 0.3f,0.12f)); break;
            case ThemePatternCornerTopRight30:  addDrawRect(rect(0.68f,0.02f, 0.3f,0.12f)); break;
            case ThemePatternCornerBottomRight30:  addDrawRect(rect(0.68f,0.86f, 0.3f,0.12f)); break;
            // Balloon cases store the whole bubble, tail included, as one rectangle. drawBalloon
            // later carves the tail out of that box, so the tail never extends past the stored
            // bounds.
            case ThemePatternBalloonTop: shape=ThemeShapeBalloonTop; addDrawRect(rect(0.04f,0.04f,0.92f,0.92f)); break;
            case ThemePatternBalloonBottom: shape=ThemeShapeBalloonBottom; addDrawRect(rect(0.04f,0.04f,0.92f,0.92f)); break;
            case ThemePatternBalloonLeft: shape=ThemeShapeBalloonLeft; addDrawRect(rect(0.04f,0.04f,0.92f,0.92f)); break;
            case ThemePatternBalloonRight: shape=ThemeShapeBalloonRight; addDrawRect(rect(0.04f,0.04f,0.92f,0.92f)); break;
            // The half and 30 balloon variants shorten the box and put it opposite the tail side.
            // A top-tailed bubble sits low, from y 0.36 to 0.96, and a bottom-tailed one sits
            // high, from y 0.04 to 0.64.
            case ThemePatternBalloonTopHalf: shape=ThemeShapeBalloonTop; addDrawRect(rect(0.04f,0.36f,0.92f,0.6f)); break;
            case ThemePatternBalloonBottomHalf: shape=ThemeShapeBalloonBottom; addDrawRect(rect(0.04f,0.04f,0.92f,0.6f)); break;
            case ThemePatternBalloonTop30: shape=ThemeShapeBalloonTop; addDrawRect(rect(0.04f,0.66f,0.92f,0.3f)); break;
            case ThemePatternBalloonBottom30: shape=ThemeShapeBalloonBottom; addDrawRect(rect(0.04f,0.04f,0.92f,0.3f)); break;
            // The arrow box is inset more on the axis across the arrow (0.07) than along it
            // (0.04). The 50 variants use a half-length box pushed toward the pointing side, for
            // example top 50 spans y 0.02 to 0.52.
            case ThemePatternArrowTop:  shape=ThemeShapeArrowTop; addDrawRect(rect(0.07f,0.04f,0.86f,0.92f)); break;
            case ThemePatternArrowTop50:  shape=ThemeShapeArrowTop; addDrawRect(rect(0.27f,0.02f,0.46f,0.5f)); break;
            case ThemePatternArrowBottom:  shape=ThemeShapeArrowBottom; addDrawRect(rect(0.07f,0.04f,0.86f,0.92f)); break;
            case ThemePatternArrowBottom50:  shape=ThemeShapeArrowBottom; addDrawRect(rect(0.27f,0.48f,0.46f,0.5f)); break;
            case ThemePatternArrowLeft:  shape=ThemeShapeArrowLeft; addDrawRect(rect(0.04f,0.07f,0.92f,0.86f)); break;
            case ThemePatternArrowLeft50:  shape=ThemeShapeArrowLeft; addDrawRect(rect(0.02f,0.27f,0.5f,0.46f)); break;
            case ThemePatternArrowRight:  shape=ThemeShapeArrowRight; addDrawRect(rect(0.04f,0.07f,0.92f,0.86f)); break;
            case ThemePatternArrowRight50:  shape=ThemeShapeArrowRight; addDrawRect(rect(0.48f,0.27f,0.5f,0.46f)); break;
            // Outlined rectangles share the geometry of the filled center-wide patterns but are
            // drawn as four lines, not a filled area.
            case ThemePatternRectCenterWideStroke: { shape=ThemeShapeRectStroke;
                addDrawRect(rect(0.04f,0.16f,0.92f,0.68f));
            } break;
            case ThemePatternRectCenterWideStroke30: { shape=ThemeShapeRectStroke;
                addDrawRect(rect(0.04f,0.35f,0.92f,0.3f));
            } break;
            // Each ellipse rectangle is square in unit terms, but draw shrinks it to a circle on
            // the shorter canvas side, so on a non-square canvas the circle fits inside the scaled
            // box.
            case ThemePatternEllipse:  shape=ThemeShapeEllipse; addDrawRect(rect(0.07f,0.07f,0.86f,0.86f)); break;
            case ThemePatternEllipseCenter56:  shape=ThemeShapeEllipse; addDrawRect(rect(0.22f,0.22f,0.56f,0.56f)); break;
            case ThemePatternEllipseTopCenter56:  shape=ThemeShapeEllipse; addDrawRect(rect(0.22f,0.06f,0.56f,0.56f)); break;
            case ThemePatternEllipseBottomCenter56:  shape=ThemeShapeEllipse; addDrawRect(rect(0.22f,0.38f,0.56f,0.56f)); break;
            case ThemePatternEllipseBottomRight56:  shape=ThemeShapeEllipse; addDrawRect(rect(0.38f,0.38f,0.56f,0.56f)); break;
            case ThemePatternEllipseBottomLeft56:  shape=ThemeShapeEllipse; addDrawRect(rect(0.06f,0.38f,0.56f,0.56f)); break;
            case ThemePatternEllipseBottomRight60:  shape=ThemeShapeEllipse; addDrawRect(rect(0.44f,0.44f,0.6f,0.6f)); break;
            // The negative origin, together with a size of 0.6, places the circle from -0.04 to
            // 0.56, so part of it falls off the canvas edge and only an arc of it shows in the
            // corner.
            case ThemePatternEllipseBottomLeft60:  shape=ThemeShapeEllipse; addDrawRect(rect(-0.04f,0.44f,0.6f,0.6f)); break;
            case ThemePatternEllipseTopRight60:  shape=ThemeShapeEllipse; addDrawRect(rect(0.44f,-0.04f,0.6f,0.6f)); break;
            case ThemePatternEllipseTopLeft60:  shape=ThemeShapeEllipse; addDrawRect(rect(-0.04f,-0.04f,0.6f,0.6f)); break;
            case ThemePatternEllipseStroke: shape=ThemeShapeEllipseStroke; addDrawRect(rect(0.07f,0.07f,0.86f,0.86f)); break;
            // Nine thin rules at y = 0.1, 0.2 and so on up to 0.9, each 0.92 wide from x 0.04 and
            // 0.001 thick. draw widens any such line to at least 1 pixel.
            case ThemePatternBorderHorizontal: { s=0.001f;
                x=0.04f; w=1f-2f*x;
                for (int i=1;i<10;i++) {
                    y=i/10f;
                    this.addDrawRect(this.rect(x,y,w, s));
                }
            } break;
            // Nineteen rules at steps of 1/20, from y 0.05 to 0.95.
            case ThemePatternBorderHorizontal20: { s=0.001f;
                x=0.04f; w=1f-2f*x;
                for (int i=1;i<20;i++) {
                    y=i/20f;
                    this.addDrawRect(this.rect(x,y,w, s));
                }
            } break;
            // One vertical rule 0.002 wide at x 0.08, then nine full-width horizontal rules, like
            // ruled paper with a margin line.
            case ThemePatternBorderHorizontalWithSingleLine: {
                this.addDrawRect(this.rect(0.08f, 0, 0.002f, 1f));
                s=0.001f;
                for (int i=1;i<10;i++) {
                    y=i/10f;
                    this.addDrawRect(this.rect(0,y,1, s));
                }
            } break;
            // A grid of 9 horizontal and 9 vertical lines, 18 rectangles in total; x is reused as
            // the offset for both orientations.
            case ThemePatternBorderCross10: { s=0.002f;
                for (int i=1;i<10;i++) {
                    x=i/10f;
                    this.addDrawRect(this.rect(0,x,1, s));
                    this.addDrawRect(this.rect(x, 0, s, 1f));
                }
            } break;
            // A denser grid of 19 lines each way at steps of 1/20, 38 rectangles in total.
            case ThemePatternBorderCross20: { s=0.002f;
                for (int i=1;i<20;i++) {
                    x=i/20f;
                    this.addDrawRect(this.rect(0,x,1, s));
                    this.addDrawRect(this.rect(x, 0, s, 1f));
                }
            } break;
            // Two parallel rules. The first is built with rect, and the second reuses its left and
            // right edges with an explicit top of 0.7. Here the rules span (0.04, 0.298) to (0.96,
            // 0.301) and (0.04, 0.7) to (0.96, 0.703).
            case ThemePatternBorderCenterDouble01: { s=0.003f; y=0.298f;
                RectF r=rect(0.04f, y, 0.92f, s); x=r.left;
                this.addDrawRect(r);
                // The RectF constructor takes edges, not a size, so the bottom is written as
                // 0.7f+s.
                this.addDrawRect(new RectF(x,0.7f,r.right,0.7f+s));
            } break;
            // The same pair of rules, thickened to 0.01; the first starts at y 0.29 and the second
            // at 0.7.
            case ThemePatternBorderCenterDouble02: { s=0.01f; y=0.29f;
                RectF r=rect(0.04f, y, 0.92f, s); x=r.left;
                this.addDrawRect(r);
                this.addDrawRect(new RectF(x,0.7f,r.right,0.7f+s));
            } break;
            // The same thick pair, narrowed to span x 0.2 to 0.8.
            case ThemePatternBorderCenterDouble03: { s=0.01f; y=0.29f;
                RectF r=rect(0.2f, y, 0.6f, s); x=r.left;
                this.addDrawRect(r);
                this.addDrawRect(new RectF(x,0.7f,r.right,0.7f+s));
            } break;
            // The top and bottom rules start at y 0.08 and 0.92, both 0.003 thick.
            case ThemePatternBorderTopBottom: { s=0.003f; y=0.08f;
                RectF r=rect(0.04f, y, 0.92f, s); x=r.left;
                this.addDrawRect(r);
                this.addDrawRect(new RectF(x,0.92f,r.right,0.92f+s));
            } break;
            case ThemePatternBorderTopCenter: { s=0.003f; y=0.08f;
                RectF r=rect(0.04f, y, 0.92f, s); x=r.left;
                this.addDrawRect(r);
                this.addDrawRect(new RectF(x,0.46f,r.right,0.46f+s));
            } break;
            case ThemePatternBorderTopCenter30: { s=0.003f; y=0.16f;
                RectF r=rect(0.04f, y, 0.92f, s); x=r.left;
                this.addDrawRect(r);
                this.addDrawRect(new RectF(x,0.46f,r.right,0.46f+s));
            } break;
            case ThemePatternBorderCenterBottom: { s=0.003f;
                RectF r=rect(0.04f, 0.54f, 0.92f, s); x=r.left;
                this.addDrawRect(r);
                this.addDrawRect(new RectF(x,0.92f,r.right,0.92f+s));
            } break;
            case ThemePatternBorderCenterBottom30: { s=0.003f;
                RectF r=rect(0.04f, 0.54f, 0.92f, s); x=r.left;
                this.addDrawRect(r);
                this.addDrawRect(new RectF(x,0.8f,r.right,0.8f+s));
            } break;
            // A single centered rule. Top 0.497 plus thickness 0.003 ends exactly at 0.5.
            case ThemePatternBorderCenter:
                this.addDrawRect(this.rect(0.04f,0.497f, 0.92f,0.003f)); break;
            case ThemePatternBorderCenter20:
                this.addDrawRect(this.rect(0.04f,0.48f, 0.92f,0.02f)); break;
            case ThemePatternBorderTop:
                this.addDrawRect(this.rect(0.04f,0.04f, 0.92f,0.003f)); break;
            case ThemePatternBorderTop20:
                this.addDrawRect(this.rect(0.04f, 0.14f, 0.92f, 0.02f)); break;
            case ThemePatternBorderBottom:
                this.addDrawRect(this.rect(0.04f,0.937f, 0.92f,0.003f)); break;
            case ThemePatternBorderBottom20:
                this.addDrawRect(this.rect(0.04f,0.94f, 0.92f,0.02f)); break;
            // Vertical rules are 0.92 tall from y 0.04. The center one, at 0.495 with width 0.01,
            // is centered on x 0.5.
            case ThemePatternBorderVerticalCenter:
                this.addDrawRect(this.rect(0.495f, 0.04f, 0.01f, 0.92f)); break;
            case ThemePatternBorderVerticalCenter20:
                this.addDrawRect(this.rect(0.49f, 0.04f, 0.02f, 0.92f)); break;
            case ThemePatternBorderVerticalRight:
                this.addDrawRect(this.rect(0.7f, 0.04f, 0.01f, 0.92f)); break;
            case ThemePatternBorderVerticalLeft:
                this.addDrawRect(this.rect(0.30f, 0.04f, 0.01f, 0.92f)); break;
            // Circular dots 0.012 across. i runs from 1 to 24, so x goes from 0.04 to 0.96 in
            // steps of 0.04, with 24 dots near the top and 24 near the bottom, 48 rectangles in
            // all.
            case ThemePatternDotTopBottom: {  shape=ThemeShapeEllipse; s=0.012f;
                for (int i=1;i<25;i++) {
                    x=i/25f;
                    this.addDrawRect(rect(x,0.05f, s,s)); this.addDrawRect(rect(x,0.938f, s,s));
                }
            } break;
            // The same 24-dot rows, placed at y 0.298 and 0.7 to echo the double center rules.
            case ThemePatternDotCenterDouble: {  shape=ThemeShapeEllipse; s=0.012f;
                for (int i=1;i<25;i++) {
                    x=i/25f;
                    this.addDrawRect(rect(x,0.298f, s,s)); this.addDrawRect(rect(x,0.7f, s,s));
                }
            } break;
            // One column of 24 dots at x 0.05, with y running from 0.04 to 0.96.
            case ThemePatternDotLeft20: {  shape=ThemeShapeEllipse; s=0.012f;
                for (int i=1;i<25;i++) {
                    y=i/25f;
                    this.addDrawRect(rect(0.05f,y, s,s));
                }
            } break;
            case ThemePatternDotTop20: {  shape=ThemeShapeEllipse; s=0.012f;
                for (int i=1;i<25;i++) {
                    x=i/25f;
                    this.addDrawRect(rect(x, 0.05f, s,s));
                }
            } break;
            case ThemePatternDotRight20: {  shape=ThemeShapeEllipse; s=0.012f;
                for (int i=1;i<25;i++) {
                    y=i/25f;
                    this.addDrawRect(rect(0.94f,y, s,s));
                }
            } break;
            case ThemePatternDotBottom20: {  shape=ThemeShapeEllipse; s=0.012f;
                for (int i=1;i<25;i++) {
                    x=i/25f;
                    this.addDrawRect(rect(x,0.94f, s,s));
                }
            } break;
            // Three larger dots 0.06 across at x 0.06. y = i/4 - 0.04 gives tops at 0.21, 0.46 and
            // 0.71.
            case ThemePatternDotLeft3: {  shape=ThemeShapeEllipse; s=0.06f;
                for (int i=1;i<4;i++) {
                    y=i/4f-0.04f;
                    this.addDrawRect(rect(0.06f,y, s,s));
                }
            } break;
            // Five dots at y = i/6 - 0.04, which gives tops of about 0.127, 0.293, 0.46, 0.627 and
            // 0.793.
            case ThemePatternDotLeft5: {  shape=ThemeShapeEllipse; s=0.06f;
                for (int i=1;i<6;i++) {
                    y=i/6f-0.04f;
                    this.addDrawRect(rect(0.06f,y, s,s));
                }
            } break;
            // The offset 0.09 is half of the 0.18 diameter, so the three dots are centered on x
            // 0.25, 0.5 and 0.75, with tops at y 0.24.
            case ThemePatternDotTop3: {  shape=ThemeShapeEllipse; s=0.18f;
                for (int i=1;i<4;i++) {
                    x=i/4f-0.09f;
                    this.addDrawRect(rect(x,0.24f, s,s));
                }
            } break;
            // The offset 0.06 is half of the 0.12 diameter, so the five dots are centered on x =
            // 1/6, 2/6 and so on up to 5/6.
            case ThemePatternDotTop5: {  shape=ThemeShapeEllipse; s=0.12f;
                for (int i=1;i<6;i++) {
                    x=i/6f-0.06f;
                    this.addDrawRect(rect(x,0.24f, s,s));
                }
            } break;
            // Tags touch one canvas edge. Top and bottom tags sit 0.12 in from the left, and left
            // and right tags sit 0.12 down from the top, each 0.4 by 0.18.
            case ThemePatternTagTop: addDrawRect(rect(0.12f,0f,0.4f,0.18f)); break;
            case ThemePatternTagBottom: addDrawRect(rect(0.12f,0.82f,0.4f,0.18f)); break;
            case ThemePatternTagLeft: addDrawRect(rect(0f,0.12f,0.4f,0.18f)); break;
            case ThemePatternTagRight: addDrawRect(rect(0.6f,0.12f,0.4f,0.18f)); break;
            case ThemePatternTagTop30: addDrawRect(rect(0.1f,0f,0.3f,0.1f)); break;
            case ThemePatternTagBottom30: addDrawRect(rect(0.1f,0.9f,0.3f,0.1f)); break;
            case ThemePatternTagLeft30: addDrawRect(rect(0f,0.1f,0.3f,0.1f)); break;
            case ThemePatternTagRight30: addDrawRect(rect(0.7f,0.1f,0.3f,0.1f)); break;
            // Star boxes are square in unit terms; drawStar still shrinks the scaled box to a
            // square on the shorter side.
            case ThemePatternStar: {
                shape=ThemeShapeStar;
                addDrawRect(rect(0.10f, 0.10f, 0.80f, 0.80f));
            } break;
            case ThemePatternStarTopRight: {
                shape=ThemeShapeStar;
                addDrawRect(rect(0.64f, 0.08f, 0.25f, 0.25f));
            } break;
            case ThemePatternStarBottomLeft: {
                shape=ThemeShapeStar;
                addDrawRect(rect(0.08f, 0.64f, 0.25f, 0.25f));
            } break;
            // Twenty bars of fixed, hand-picked heights, all sharing one baseline at the bottom
            // edge. The number of bars is taken from the array length.
            case ThemePatternBarRandom: {
                float[] hs = {0.22f,0.12f,0.22f,0.19f,0.12f,0.18f,0.16f,0.22f,0.12f,0.18f,0.22f,0.18f,0.14f,0.2f,0.14f,0.18f,0.12f,0.21f,0.12f,0.22f}; //20
                // The gaps are subtracted before dividing so the bars fill exactly 0.8 of the
                // width. With 20 bars, sum = 0.8 - 19 * 0.008 = 0.648 and w = 0.0324.
                float gap=0.008f; float sum=0.8f-(hs.length-1)*gap; w= sum/hs.length;
                for (int i=0;i<hs.length;i++) {
                    h=hs[i];
                    // Bar i starts at 0.1 + i * 0.0404, so the last bar, i = 19, starts at 0.8676
                    // and ends at 0.9. The top is 1 - h, which anchors each bar to the bottom.
                    addDrawRect(rect(0.1f+i*(w+gap),1f-h,w,h));
                }
            } break;
            // Twenty-five equal bars, each running from y 0.82 down to the bottom edge, so each is
            // 0.18 tall.
            case ThemePatternBar: {
                int numOfLines=25;
                h=0.82f;
                // With 25 bars, sum = 0.8 - 24 * 0.008 = 0.608 and w = 0.02432; the bars again
                // span x 0.1 to 0.9.
                float gap=0.008f; float sum=0.8f-(numOfLines-1)*gap; w= sum/numOfLines;
                for (int i=0;i<numOfLines;i++) {
                    addDrawRect(rect(0.1f+i*(w+gap),h,w,1f-h));
                }
            } break;
            case ThemePatternRectTopLetterBox15:   addDrawRect(rect(0,0.12f, 1,0.15f)); break;
            case ThemePatternRectBottomLetterBox15:   addDrawRect(rect(0,0.73f, 1,0.15f)); break;

            // Codes with no case, including ThemePatternNone, leave the list empty and the shape
            // set to a plain rect.
            default: break;
        }
    }

    /**
     * Converts origin plus size to the edge form RectF expects. For example, (0.5, 0, 0.5, 1)
     * gives left 0.5, top 0, right 1, bottom 1.
     */
    private RectF rect(float x, float y, float w, float h) {
        return new RectF(x, y, x + w, y + h);
    }

    /**
     * Draws with Paint flags of 0, so anti-aliasing is enabled only inside the circle branch,
     * which sets it itself.
     */
    public void draw(Canvas canvas, int width, int height) {
        draw(canvas, width, height,0);
    }

    /**
     * flags is passed straight to the Paint constructor, so callers can request options such as
     * anti-aliasing for every shape. A new fill Paint is created on each call, and the object
     * keeps no drawing state between calls.
     */
    public void draw(Canvas canvas, int width, int height, int flags) {
        if (!active) return;
        Paint paint = new Paint(flags);
        paint.setColor(color.getColor());
        // The rectangles are drawn in list order, so later ones paint over earlier ones where they
        // overlap.
        for (RectF drawRect : drawRectList) {
            // Unit coordinates become pixels here. On a 1000 by 800 canvas, a rule from y 0.1 with
            // thickness 0.001 becomes top 80 and bottom 80.8.
            float left=width * drawRect.left;
            float right=width * drawRect.right;
            float top=height * drawRect.top;
            float bottom=height * drawRect.bottom;
            // Any box thinner than 1 pixel is widened to exactly 1, so hairline rules like the one
            // above (0.8 px) still appear. Only right and bottom move; left and top stay put.
            if ((right-left)<1f) right=left+1;
            if ((bottom-top)<1f) bottom=top+1;

            // Arrow, balloon and star branches pass a new RectF, so drawStar, which edits its
            // argument, cannot alter the stored unit rectangles.
            switch (shape) {
                case ThemeShapeEllipse:
                case ThemeShapeEllipseStroke: {
                    // fit a circle into the shorter side, centered
                    float w = right-left; float h = bottom-top;
                    // For example, with left 100, right 400, top 0 and bottom 200, s is 200 and
                    // left moves by 50 to 150, so right becomes 350. The circle then has radius
                    // 100 and center (250, 100).
                    if (w!=h) {
                       if (w>h) {
                           float s=h;
                           left+=0.5f*(w-s); right=left+s;
                       } else {
                           float s=w;
                           top+=0.5f*(h-s); bottom=top+s;
                       }
                    }
                    // Set after the Paint is built, so anti-aliasing stays on for any later
                    // rectangles in this same loop.
                    paint.setAntiAlias(true);
                    // The box is square by now, so half its width is the radius. The stroke shape
                    // code is drawn filled, like the plain ellipse, because the paint style is
                    // never changed.
                    float r=0.5f*(right-left);
                    canvas.drawCircle(left + r, top + r, r, paint);
                } break;
                // The int casts drop fractional pixels before taking the shorter side. A 920 by
                // 544 px box gives a radius of 544 * 0.06 = 32.64 px.
                case ThemeShapeRectRoundedCorners:  {
                    int w = (int) (right - left);
                    int h = (int) (bottom - top);
                    int shortWidth = Math.min(w, h);
                    float roundRatio = 0.06f;
                    float roundRadius = shortWidth * roundRatio;
                    RectF r = new RectF(left, top, right, bottom);
                    canvas.drawRoundRect(r, roundRadius, roundRadius, paint);
                } break;
                // Four separate lines trace the border. A new Paint has a stroke width of 0, which
                // Android draws as a one-pixel hairline whatever the box size.
                case ThemeShapeRectStroke: {
                    canvas.drawLine(left, top, left, bottom, paint);
                    canvas.drawLine(left, bottom, right, bottom, paint);
                    canvas.drawLine(right, bottom, right, top, paint);
                    canvas.drawLine(right, top, left, top, paint);
                }  break;
                // Direction codes shared with drawBalloon and drawArrow are 0 for right, 1 for
                // down, 2 for left and 3 for up. Top and bottom tails sit at 0.5 along the edge;
                // the side tails use 0.68.
                case ThemeShapeBalloonTop: {
                    drawBalloon(canvas, paint, new RectF(left, top, right, bottom), 3, 0.5f,0.06f);
                } break;
                case ThemeShapeBalloonBottom: {
                    drawBalloon(canvas, paint, new RectF(left, top, right, bottom), 1, 0.5f,0.06f);
                } break;
                case ThemeShapeBalloonRight: {
                    drawBalloon(canvas, paint, new RectF(left, top, right, bottom), 0, 0.68f,0.06f);
                } break;
                case ThemeShapeBalloonLeft: {
                    drawBalloon(canvas, paint, new RectF(left, top, right, bottom), 2, 0.68f,0.06f);
                } break;
                // The direction code sets where the arrow tip points: 3 points up, 1 down, 0 right
                // and 2 left.
                case ThemeShapeArrowTop: {
                    drawArrow(canvas, paint, new RectF(left, top, right, bottom), 3);
                } break;
                case ThemeShapeArrowBottom: {drawArrow(canvas, paint, new RectF(left, top, right, bottom), 1);
                } break;
                case  ThemeShapeArrowRight: {drawArrow(canvas, paint, new RectF(left, top, right, bottom), 0);
                } break;
                case  ThemeShapeArrowLeft: {drawArrow(canvas, paint, new RectF(left, top, right, bottom), 2);
                } break;
                case ThemeShapeStar: {
                    drawStar(canvas, paint, new RectF(left, top, right, bottom));
                } break;
                // Plain rect codes and any unknown shape value fall through to a filled rectangle.
                default: canvas.drawRect(left, top, right, bottom, paint); break;
            }
        }
    }

    /**
     * Builds a filled block arrow inside drawRect as a single path. The head length and shaft
     * inset scale with the shorter side, so the proportions hold for any box.
     */
    public static void drawArrow(Canvas canvas, Paint paint, RectF drawRect, int direction) {
        int w = (int) (drawRect.right - drawRect.left);
        int h = (int) (drawRect.bottom - drawRect.top);
        Path path=new Path();
        // For a 1000 px canvas and the top-arrow box, which is 860 by 920 px, s = 0.386 * 860 =
        // 331.96 and sw = 0.154 * 860 = 132.44.
        float s=Math.min(w, h)*0.386f; float sw=Math.min(w, h)*0.154f;
        switch (direction) {
            // Points right. The tip is at the middle of the right edge, the head is s long and as
            // tall as the box, and the shaft is inset sw from the top and bottom.
            case 0: path.moveTo(drawRect.right, drawRect.top+h*0.5f);
                path.lineTo(drawRect.right-s, drawRect.bottom);
                path.lineTo(drawRect.right-s, drawRect.bottom-sw);
                path.lineTo(drawRect.left, drawRect.bottom-sw);
                path.lineTo(drawRect.left, drawRect.top+sw);
                path.lineTo(drawRect.right-s, drawRect.top+sw);
                path.lineTo(drawRect.right-s, drawRect.top);
                path.lineTo(drawRect.right, drawRect.top+h*0.5f);
            break;
            // Points down. The contour stops at the last head corner without returning to the tip;
            // a filled path is closed implicitly, so the outline is still complete.
            case 1: path.moveTo(drawRect.left+w*0.5f, drawRect.bottom);
                path.lineTo(drawRect.left, drawRect.bottom-s);
                path.lineTo(drawRect.left+sw, drawRect.bottom-s);
                path.lineTo(drawRect.left+sw, drawRect.top);
                path.lineTo(drawRect.right-sw, drawRect.top);
                path.lineTo(drawRect.right-sw, drawRect.bottom-s);
                path.lineTo(drawRect.right, drawRect.bottom-s);
            break;
            case 2: path.moveTo(drawRect.left, drawRect.top+h*0.5f);
                path.lineTo(drawRect.left+s, drawRect.top);
                path.lineTo(drawRect.left+s, drawRect.top+sw);
                path.lineTo(drawRect.right, drawRect.top+sw);
                path.lineTo(drawRect.right, drawRect.bottom-sw);
                path.lineTo(drawRect.left+s, drawRect.bottom-sw);
                path.lineTo(drawRect.left+s, drawRect.bottom);
            break;
            // Points up. With the numbers above and the box spanning x 70 to 930 and y 40 to 960,
            // the tip is at (500, 40), the head base is at y 371.96, and the shaft runs from x
            // 202.44 to 797.56.
            case 3: path.moveTo(drawRect.left+w*0.5f, drawRect.top);
                path.lineTo(drawRect.right, drawRect.top+s);
                path.lineTo(drawRect.right-sw, drawRect.top+s);
                path.lineTo(drawRect.right-sw, drawRect.bottom);
                path.lineTo(drawRect.left+sw, drawRect.bottom);
                path.lineTo(drawRect.left+sw, drawRect.top+s);
                path.lineTo(drawRect.left, drawRect.top+s);
            break;
        }
        // Any other direction value leaves the path empty, so nothing is drawn.
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a speech bubble as a rounded body plus a triangular tail, both filled with the same
     * paint. point is the fraction along the tail edge where the tail starts, and corner scales
     * the radius from the shorter side.
     */
    public static void drawBalloon(Canvas canvas, Paint paint, RectF drawRect, int direction, float point, float corner) {
        int w = (int) (drawRect.right - drawRect.left);
        int h = (int) (drawRect.bottom - drawRect.top);
        // The int casts truncate to whole pixels, so for a box under 1 pixel the radius is 0 and
        // the body is drawn as a plain rectangle.
        int shortWidth = Math.min(w, h);
        float roundRadius = shortWidth * corner;
        Path path = new Path();
        RectF rect = new RectF(drawRect);
        // The tail length is fixed at 6% of the box, measured across the tail edge. The body
        // shrinks by that much on the tail side, so the tail tip lands on the original box edge.
        float s=0.06f;
        float l=0;
        // Right and left tails take their length from the height, and bottom and top tails from
        // the width. A 920 px wide box with a bottom tail gives l = 55.2, and the body bottom
        // moves up by 55.2.
        switch (direction) {
            case 0: l=h*s; rect.right-=l; break;
            case 1: l=w*s; rect.bottom-=l; break;
            case 2: l=h*s; rect.left+=l; break;
            case 3: l=w*s; rect.top+=l; break;
        }
        // The body must be drawn before the tail, because the tail path is built from the shrunken
        // rect.
        if (roundRadius > 0) canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
        else canvas.drawRect(rect, paint);
        float temp=0;
        switch (direction) {
            // Side tails are right triangles: a horizontal top edge from the body out to the tip,
            // then back to the body 2l lower. With a body height of 920, a body from y 40, l =
            // 55.2 and point 0.68, temp is 665.6 and the triangle spans y 665.6 to 776.
            case 0: temp=rect.top+(rect.bottom-rect.top)*point;
                path.moveTo(rect.right, temp);
                path.lineTo(rect.right+l, temp);
                path.lineTo(rect.right, temp+2*l);
            break;
            // Bottom and top tails are isosceles, with a base 2l wide centered at temp and the tip
            // l beyond the body edge.
            case 1: temp=rect.left+(rect.right-rect.left)*point;
                path.moveTo(temp-l, rect.bottom);
                path.lineTo(temp, rect.bottom+l);
                path.lineTo(temp+l, rect.bottom);
            break;
            case 2: temp=rect.top+(rect.bottom-rect.top)*point;
                path.moveTo(rect.left, temp+2*l);
                path.lineTo(rect.left-l, temp);
                path.lineTo(rect.left, temp);
            break;
            case 3: temp=rect.left+(rect.right-rect.left)*point;
                path.moveTo(temp-l, rect.top);
                path.lineTo(temp, rect.top-l);
                path.lineTo(temp+l, rect.top);
            break;
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Draws a five-pointed star as one self-intersecting path. Under Path's default winding fill
     * rule, the inner pentagon is filled along with the points.
     */
    public static void drawStar(Canvas canvas, Paint paint, RectF drawRect) {
        int w = (int) (drawRect.right - drawRect.left);
        int h = (int) (drawRect.bottom - drawRect.top);
        Path path = new Path();
        // Shrinks drawRect in place to a centered square on its shorter side, so any RectF passed
        // in is changed. A 300 by 200 box becomes 200 by 200, with left moved 50 px.
        if (w!=h) {
            int s=Math.min(w, h);
            drawRect.left+=0.5f*(w-s); drawRect.top+=0.5f*(h-s);
            drawRect.right=drawRect.left+s; drawRect.bottom=drawRect.top+s;
            w=s; h=s;
        }
        // The vertices are visited in pentagram order: top center, lower left at 0.18 width, right
        // at 0.36 height, left at 0.36 height, lower right at 0.82 width, and back to top.
        path.moveTo(drawRect.left+0.5f*w, drawRect.top);
        path.lineTo(drawRect.left+0.18f*w, drawRect.top + h);
        path.lineTo(drawRect.left+w, drawRect.top+0.36f*h);
        path.lineTo(drawRect.left, drawRect.top+0.36f*h);
        path.lineTo(drawRect.left+0.82f*w, drawRect.top+h);
        path.lineTo(drawRect.left+0.5f*w, drawRect.top);
        canvas.drawPath(path, paint);
    }

    /**
     * Changes only the rendering branch. The rectangle list and the pattern code stay as they are,
     * so for example a star shape can be applied to a full-canvas rect.
     */
    public void setShape(int s) {
        shape=s;
    }

    public int getShape() {
        return shape;
    }

    /**
     * Stores the caller's list itself, not a copy. Later setPattern calls clear that same list,
     * and draw needs it to be non-null whenever the object is active.
     */
    public void setDrawRect(ArrayList<RectF> list) {
        drawRectList=list;
    }

    /**
     * Creates the list on first use, so setPattern and the single-pattern constructor can call
     * this before any list exists.
     */
    public void addDrawRect(RectF rect) {
        if (drawRectList==null) drawRectList=new ArrayList<RectF>();
        drawRectList.add(rect);
    }

    /**
     * Returns the live list, so edits by the caller change what draw paints and what clone and the
     * serializers copy.
     */
    public ArrayList<RectF> getDrawRectList() {
        return drawRectList;
    }

	/**
	 * Writes through to the shared ThemeColor instance; the pattern and rectangles are unaffected.
	 */
	public void setColor(int c) {
        color.setColor(c);
	}

	public int getColor() {
		return color.getColor();
	}

    /**
     * Toggles visibility only. An inactive object keeps its rectangles, and both copy paths keep
     * the flag.
     */
    public void setActive(boolean isActive) {
        active=isActive;
    }

    public boolean isActive() {
        return active;
    }


    /**
     * Android uses this to rebuild objects from a Parcel. It delegates to the private Parcel
     * constructor, which reads fields in exactly the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ThemeObject> CREATOR = new Parcelable.Creator<ThemeObject>() {
        @Override
        public ThemeObject createFromParcel(Parcel in) {
            return new ThemeObject(in);
        }
        @Override
        public ThemeObject[] newArray(int size) {
            return new ThemeObject[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order here must mirror the Parcel constructor exactly: pattern, shape, color,
     * rectangle list, then active. Reordering either side would misread every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pattern);
        dest.writeInt(shape);
        // writeValue tags the value with its type, so the reader must use readValue with a class
        // loader that can load ThemeColor.
        dest.writeValue(color);
        dest.writeTypedList(drawRectList);
        // Parcel has no boolean writer in this form, so the flag travels as one byte, 1 for true
        // and 0 for false.
        dest.writeByte((byte) (active ? 1 : 0));
    }

    /**
     * Restores the stored rectangles directly and does not call setPattern, so the object
     * reproduces what was saved even if it no longer matches the pattern's current geometry.
     */
    private ThemeObject(Parcel in) {
        pattern=in.readInt();
        shape=in.readInt();
        // The class loader passed in lets the parcel instantiate ThemeColor when reading the
        // tagged value.
        color=(ThemeColor) in.readValue(ThemeColor.class.getClassLoader());
        drawRectList = new ArrayList<RectF>();
        // Each RectF is rebuilt through its own CREATOR into a fresh list.
        in.readTypedList(drawRectList, RectF.CREATOR);
        active=(in.readByte() == 1);
    }

    /**
     * super.clone copies the fields shallowly; the reassignments that follow give the copy its own
     * list and color, so setPattern or setColor on one object do not affect the other.
     */
    @Override
    public  ThemeObject clone() {
        ThemeObject obj = null;
        try{
            obj = (ThemeObject)super.clone();
        }catch(CloneNotSupportedException e){
            // Cannot be reached while the class implements Cloneable, since Object.clone only
            // throws for classes that do not.
            throw new RuntimeException();
        }
        obj.pattern=pattern;
        obj.shape = shape;
        // This is a new list holding the same RectF instances. Adding, removing or clearing
        // affects only one object, but changing a RectF's fields in place shows in both.
        obj.drawRectList = new ArrayList<RectF>(drawRectList);
        // The color gets its own instance, so setColor on the copy leaves the original unchanged.
        obj.color=color.clone();
        obj.active=active;
        return obj;
    }


    /**
     * defaultWriteObject writes the non-transient fields: pattern, shape, color and active. Then
     * the transient rectangle list follows as one float array, 4 entries per rectangle.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        int i=0;
        // Two rectangles give an array of length 8, laid out as left, top, right, bottom for the
        // first and then the same for the second.
        float[] drawRectArray = new float[drawRectList.size()*4];

        for (RectF drawRect : drawRectList) {
            drawRectArray[i]=drawRect.left;
            drawRectArray[i+1]=drawRect.top;
            drawRectArray[i+2]=drawRect.right;
            drawRectArray[i+3]=drawRect.bottom;
            i=i+4;
        }

        // A float array is serializable by itself, so the whole list goes out as a single object
        // that readObject reads back with one call.
        out.writeObject(drawRectArray);
    }

    /**
     * Reads the data back in the same order writeObject wrote it: default fields first, then the
     * float array.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // A fresh list is always created, because transient fields come back null after default
        // deserialization.
        drawRectList = new ArrayList<RectF>();
        float[] drawRectArray=(float[])in.readObject();

        // Reads four values per rectangle, in the left, top, right, bottom order writeObject used,
        // so the array length is expected to be a multiple of 4.
        for (int i=0; i<drawRectArray.length; i+=4) {
            drawRectList.add(new RectF(drawRectArray[i], drawRectArray[i+1], drawRectArray[i+2], drawRectArray[i+3]));
        }
    }
}
