/*
 * A movable Android view that draws multi-line text with an optional outline, shadow, background
 * rectangle, rotation, extra letter spacing, multi-colour text and bending along a circular arc.
 * onMeasure derives the unrotated content size (baseWidth, baseHeight) from the fill paint and the
 * effect settings, stores it, then enlarges the measured size to that content's bounding box when
 * rotated by angle. drawOnCanvas reads those stored base sizes to centre the content inside the
 * rotated box; it serves onDraw at scale 1 and any other canvas at a scale the caller picks. It
 * copies settings into tmpPaint and tmpStrokePaint and scales them, leaving paint and strokePaint
 * unchanged. Touches drag the view by calling layout directly and report clicks and moves to one
 * listener; toBundle and the Bundle constructor carry the state across under matching keys.
 */
package com.wellatro.textonphoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.wellatro.textonphoto.image.ThemeColor;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Locale;

public class TextImageView extends View {
	/**
	 * Evaluated once when the class loads, from the default locale at that moment; see
	 * isAllowedCharacterRendering for which languages yield false.
	 */
	static final boolean IS_ALLOWED_CHARACTER_RENDERING = isAllowedCharacterRendering();
	
	/*********
     * GENERAL
     *********/
	static final String TAG = "TextImageView";
    /**
     * Text exactly as given to setText, newlines included; curved drawing and toBundle use this
     * form.
     */
    String plainText;
    /**
     * plainText split on newlines, one entry per drawn line; String.split drops trailing empty
     * entries, so "a\n" gives a single line.
     */
    String[] text;

    /**
     * Unrotated content size in pixels at scale 1, written by onMeasure before rotation enlarges
     * the measured size; drawOnCanvas uses it to size the background rectangle and to centre
     * content in the rotated box.
     */
    private int baseWidth;
    private int baseHeight;
    
    /**
     * Scratch bounds reused while measuring and drawing so no rectangle is allocated per line.
     */
    private Rect textBounds = new Rect();
    private RectF textBoundsF = new RectF();

    /**
     * Arc path, reset and rebuilt on every curved draw.
     */
    private Path textPath = new Path();
    private Path subTextPath = new Path();
    
    /**
     * Scratch rectangle for the background, refilled on each draw.
     */
    private transient RectF drawingRect; 
    
    /*********
     * TEXT
     *********/
    private transient Paint paint;
    /**
     * Outline paint; its own stroke width stays 0, and the real width from getStrokeWidth is
     * applied only to tmpStrokePaint when drawing.
     */
    private transient Paint strokePaint;
    /**
     * Outline thickness in twentieths of the text size; see getStrokeWidth.
     */
    private int strokeWidthScale;
    
    /**
     * Working paints set up at the start of each drawOnCanvas call, so the scaled size, shader,
     * shadow and per-character colour never touch paint or strokePaint.
     */
    private Paint tmpPaint;
    private Paint tmpStrokePaint;
    
    /**
     * Multi-colour settings; when active they switch drawing to per-character colour cycling or to
     * a gradient shader, depending on the style.
     */
    private ThemeColor textColor;
    /**
     * 32 dp in pixels; setTextSizeScale and getCurrentTextSizeScale are relative to it.
     */
    private float baseTextSize;
    private MyFont font;

    /*********
     * BACKGROUND RECT
     *********/
    private transient Paint backgroundPaint;
    
    /**
     * Background padding as fractions of the text size: drawing shifts the text in by offset times
     * text size, and measuring grows the view by twice that.
     */
    private float backgroundOffsetX;
    private float backgroundOffsetY;
    /**
     * Corner radius as a fraction of the smaller base side.
     */
    private float backgroundCornerRadius;
    
    /*********
     * EFFECTS
     *********/
    private float angle;
    /**
     * Extra gap between lines in tenths of the line height; 5 adds half a line.
     */
    private float lineSpacing;
    /**
     * Extra horizontal spacing: 20 times kerning pixels, times the drawing scale, spread over the
     * gaps between characters.
     */
    private float kerning;
    /**
     * Degrees of arc the text is bent along; 0 draws straight lines, and the sign picks upward or
     * downward bending.
     */
    private int curvingAngle;
    
    /*********
     * MOVE
     *********/
    public int currentX;
    /**
     * View position in parent coordinates; reset from getLeft and getTop on each ACTION_DOWN and
     * advanced by drag deltas.
     */
    public int currentY;

    /**
     * Raw screen point of the previous touch event; the difference between successive points moves
     * the view.
     */
    private int offsetX;
    private int offsetY;	

    /**
     * Raw screen point of ACTION_DOWN, used only for the drag threshold.
     */
    private int downOffsetX;
    private int downOffsetY;	
    
    /**
     * Set once the finger has gone past the threshold; decides click versus drag on ACTION_UP.
     */
    private boolean moving;
    
    /*********
     * SHADOW
     *********/
    public float shadowRadius;
    /**
     * Shadow offsets and blur at scale 1; drawOnCanvas multiplies them by its scale. A shadow is
     * drawn only when shadowColor has non-zero alpha, and the default 0x141414 has zero alpha.
     */
    public float shadowX;
    public float shadowY;
    public int shadowColor;
    
    /*********
     * EVENT
     *********/
    private transient TextImageViewEventListener textImageViewEventListener;
    /**
     * While true, the grey border set on touch-down stays after a drag ends.
     */
    public boolean isEditing;
    
    /**
     * Builds a view with default styling; only the text colour comes from the "phonto_text"
     * preferences written by saveCurrentState, falling back to 0xFFF6F6F6.
     */
    public TextImageView(Context context, String text) {
        super(context);
        
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        setText(text);

        SharedPreferences pref = context.getSharedPreferences("phonto_text", Context.MODE_PRIVATE);
        final float scale = context.getResources().getDisplayMetrics().density;
        // 32 dp converted to pixels with rounding: density 2 gives 64.5, truncated to 64.
        baseTextSize = (int) (32 * scale + 0.5f);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(pref.getInt("textColor", 0xFFF6F6F6));
        paint.setTextSize(baseTextSize);
        
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xE01616);
        strokePaint.setTextSize(baseTextSize);
        strokePaint.setStrokeWidth(0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        
        tmpPaint = new Paint(); 
        tmpStrokePaint = new Paint();
        
        textColor = new ThemeColor(0);
        shadowRadius = 2f;
        shadowX = 4f;
        shadowY = 4f;
        shadowColor = 0x141414;
        
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        // Zero alpha, so no background is drawn or measured until a colour with alpha is set.
        backgroundPaint.setColor(0x141414);
        
        drawingRect = new RectF();
        
        // Applies the typeface to both paints, so it has to come after they are created.
        setFont(MyFont.getDefaultFont(context));
    }
    
    /**
     * Restores a view from a Bundle produced by toBundle; each key read here has a matching put
     * there. Absent numeric keys fall back to 0 or to the same defaults as the other constructor.
     */
    public TextImageView(Context context, Bundle extras) {
        super(context);
        
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        
        String tmpPlainText = extras.getString("plainText");
        setText(tmpPlainText);
        
        final float scale = context.getResources().getDisplayMetrics().density;
        baseTextSize = (int) (32 * scale + 0.5f);
        
        angle = extras.getFloat("angle");
        
        paint = new Paint();
        paint.setColor(extras.getInt("paintColor", 0xFFF6F6F6));
        // A stored size keeps the scale chosen by setTextSizeScale; the outline paint copies it so
        // both paints measure alike.
        paint.setTextSize(extras.getFloat("paintTextSize", baseTextSize));
        
        strokePaint = new Paint();
        strokePaint.setColor(extras.getInt("strokePaintColor", 0xE01616));
        strokePaint.setTextSize(paint.getTextSize());
        strokePaint.setStrokeWidth(0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokeWidthScale = extras.getInt("strokeWidthScale");
        
        tmpPaint = new Paint(); 
        tmpStrokePaint = new Paint();
        
        String strTextAlign = extras.getString("textAlign");
        // textAlign holds an enum name such as CENTER; an absent or empty value keeps the paint's
        // default alignment.
        if (strTextAlign != null && strTextAlign.length() > 0) {
        	setTextAlign(Paint.Align.valueOf(strTextAlign));
        }
        
        ArrayList<Integer> colors = extras.getIntegerArrayList("textColors");
        int textColorStyle = extras.getInt("textColorStyle");
        int textColorDirection = extras.getInt("textColorDirection");
        boolean textColorActive = extras.getBoolean("textColorActive");
        textColor = new ThemeColor(0);
        // Colours are re-added in stored order, which the per-character colour cycling depends on.
        for (Integer color : colors) {
        	textColor.addColor(color);
        }
        textColor.setStyle(textColorStyle);
        textColor.setDirection(textColorDirection);
        textColor.setActive(textColorActive);
        
        shadowRadius = extras.getFloat("shadowRadius", 2f);
        shadowX = extras.getFloat("shadowX", 4f);
        shadowY = extras.getFloat("shadowY", 4f);
        shadowColor = extras.getInt("shadowColor", 0x141414);
        
        backgroundPaint = new Paint();
        backgroundPaint.setColor(extras.getInt("backgroundPaintColor", 0x141414));
        backgroundOffsetX = extras.getFloat("backgroundOffsetX");
        backgroundOffsetY = extras.getFloat("backgroundOffsetY");
        backgroundCornerRadius = extras.getFloat("backgroundCornerRadius");
        
        lineSpacing = extras.getFloat("lineSpacing");
        kerning = extras.getFloat("kerning");
        curvingAngle = extras.getInt("curvingAngle");
        
        currentX = extras.getInt("currentX");
        currentY = extras.getInt("currentY");
        offsetX = extras.getInt("offsetX");
        offsetY = extras.getInt("offsetY");
        baseWidth = extras.getInt("baseWidth");
        baseHeight = extras.getInt("baseHeight");

        drawingRect = new RectF();
        
        String fontFamilyName = extras.getString("fontFamilyName");
        String fontFilePath = extras.getString("fontFilePath");
        int fontType = extras.getInt("fontType");
        // The typeface is rebuilt from the stored file path and type, since only those are kept in
        // the Bundle.
        Typeface typeface = MyFont.getTypeface(context, fontFilePath, fontType);
        MyFont font = new MyFont(fontFamilyName, typeface, fontType, fontFilePath);
        setFont(font);
    }
    
    /**
     * Keeps the joined and split forms in step; text must not be null.
     */
    public void setText(String text) {
        this.plainText = text;
        this.text = text.split("\n");
    }
    
    public String getText() {
        return plainText;
    }
    
    /*
     *************************************************************
     * TOUCH EVENTS
     ************************************************************
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are used so deltas stay correct while layout moves the view under
        // the finger; view-relative coordinates would shift with each move.
        final int x = (int) event.getRawX();
        final int y = (int) event.getRawY();
        
        switch(event.getAction() & MotionEvent.ACTION_MASK) { 
            case MotionEvent.ACTION_DOWN:
                // Shows the selection border at once; ACTION_UP removes it only after a drag and
                // only when not editing.
                setBackgroundResource(R.drawable.grey_border);
                
                moving = false;
                
                currentX = getLeft();
                currentY = getTop();

                offsetX = x;
                offsetY = y;    
                
                downOffsetX = x;
                downOffsetY = y;
                break;

            case MotionEvent.ACTION_UP:
                if (!moving) {
                	if (textImageViewEventListener != null) {
                    	textImageViewEventListener.onTextImageViewClick(this);
                    }
                } else {
                	if (!isEditing) {
                		setBackgroundResource(0);
                	}
                }
                
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // small movements are still treated as a click
                if (moving || (Math.abs(downOffsetX - x) > 16) || (Math.abs(downOffsetY - y) > 16)) {
                    // Stays set until ACTION_UP or the next ACTION_DOWN, so coming back inside the
                    // 16 px window keeps dragging; e.g. down at (100,100) and a move to (110,118)
                    // starts a drag.
                    moving = true;

                    // Delta since the previous event: last (200,300) and now (205,290) give diff
                    // (-5,10), moving the view 5 px right and 10 px up.
                    final int diffX = offsetX - x;
                    final int diffY = offsetY - y;
                    
                    int newX = currentX - diffX;
                    int newY = currentY - diffY;
                    
                    currentX = newX;
                    currentY = newY;
                    
                    // Moves the view directly without a layout pass, keeping its current measured
                    // size.
                    layout(currentX, currentY, currentX + getWidth(), currentY + getHeight());
                    
                    offsetX = x;
                    offsetY = y;
                    
                    if (textImageViewEventListener != null) {
                    	textImageViewEventListener.onTextImageViewMove(this);
                    }
                }
                break;
        }

        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }
    
    /*
     *************************************************************
     * DRAWING
     ************************************************************
     */
    public void drawOnCanvas(Canvas canvas, float scale, int offsetX, int offsetY) {
    	// offsetX and offsetY are in unscaled view units; every view size is multiplied by scale,
    	// so at scale 3 the glyphs, strokes, shadows and gaps are all three times larger.
    	final int drawingOffsetX = (int) (offsetX * scale);
    	final int drawingOffsetY = (int) (offsetY * scale);
    	
    	int x = drawingOffsetX;
    	int y = drawingOffsetY;
        
    	final float widthOnCanvas = getWidth() * scale;

    	// Kerning or an active multi-colour theme forces drawing one character at a time, because
    	// each glyph then needs its own position or colour.
    	boolean allowedCharacterRendering = false;
        if (kerning != 0) {
        	allowedCharacterRendering = true;
        }
        if (textColor.isActive() && textColor.getColors().size() > 0) {
        	allowedCharacterRendering = true;
        }
        
        canvas.save();
        // Rotates about the centre of the rotated bounding box; the unrotated content, baseWidth
        // by baseHeight, is then offset to sit centred in it, e.g. a box 112 wide with base 100 at
        // scale 1 starts 6 px in.
        if (this.angle != 0.0f) {
            final float centerX = x + getWidth() / 2 * scale;
            final float centerY = y + getHeight() / 2 * scale;
        	
            canvas.rotate(this.angle, centerX, centerY);
            x += (int) ((getWidth() - baseWidth) * 0.5 * scale);
            y += (int) ((getHeight() - baseHeight) * 0.5* scale);
        }
        
        tmpPaint.setAntiAlias(true);
        tmpPaint.setColor(paint.getColor());
        tmpPaint.setTextSize(paint.getTextSize() * scale);
        tmpPaint.setTypeface(paint.getTypeface());
        tmpPaint.setShader(null);
        if (allowedCharacterRendering) {
        	// Per-character drawing computes each x itself, so glyphs must anchor at their left
        	// edge.
        	tmpPaint.setTextAlign(Paint.Align.LEFT);
        } else {
            tmpPaint.setTextAlign(paint.getTextAlign());
        }
        
        tmpStrokePaint.setAntiAlias(true);
        tmpStrokePaint.setTextSize(tmpPaint.getTextSize());
        tmpStrokePaint.setTypeface(tmpPaint.getTypeface());
        tmpStrokePaint.setTextAlign(tmpPaint.getTextAlign());
        tmpStrokePaint.setColor(strokePaint.getColor());
        tmpStrokePaint.setStyle(strokePaint.getStyle());
        tmpStrokePaint.setStrokeCap(strokePaint.getStrokeCap());
        tmpStrokePaint.setStrokeJoin(strokePaint.getStrokeJoin());
        
        // E.g. text size 64, strokeWidthScale 5 and scale 2 give 64 × 5 / 20 × 2 = 32 px.
        tmpStrokePaint.setStrokeWidth(getStrokeWidth() * scale);
        
        if (Color.alpha(backgroundPaint.getColor()) > 0) {
        	// The background covers only the unrotated content area, not the whole rotated view.
        	drawingRect.set(x, y, x + baseWidth * scale, y + baseHeight * scale);
        	
        	if (backgroundCornerRadius > 0) {
        		// E.g. base 200 by 100 with radius 0.2 at scale 1 gives 20 px corners.
        		int rx = (int) (Math.min(baseWidth, baseHeight) * backgroundCornerRadius * scale);
        		int ry = rx;
        		canvas.drawRoundRect(drawingRect, rx, ry, backgroundPaint);
        	} else {
        		canvas.drawRect(drawingRect, backgroundPaint);
        	}
        	float textSize = tmpPaint.getTextSize();
        	// Shifts the text in by offset times the scaled text size, one side's share of the
        	// padding that onMeasure added on both sides.
        	x += backgroundOffsetX * textSize;
        	y += backgroundOffsetY * textSize;
        }
        
        final Paint.FontMetrics fm = tmpPaint.getFontMetrics();
        // Ascent is negative, so this moves the baseline down until the top of the first line sits
        // at y.
        y -= fm.ascent;
        
        if (tmpStrokePaint.getStrokeWidth() > 0) {
        	// Keeps the outline inside the area, matching the stroke width onMeasure reserved on
        	// each side.
        	x += tmpStrokePaint.getStrokeWidth();
        	y += tmpStrokePaint.getStrokeWidth();
        }

        final int lineHeight = (int) (getLineHeight() * scale);
        // E.g. lineSpacing 5 and a line height of 40 give 20 extra pixels per line.
        final float scaledLineSpacingPixels = lineSpacing * lineHeight * 0.1f;
        
        // Left inset after the background and stroke shifts, kept for right alignment and for
        // restarting each line.
        int originX = x;
        int originY = y;
        Paint.Align align = paint.getTextAlign();
        int textColorsCount = 0;
        int textColorsIndex = 0;
        ArrayList<Integer> colors = textColor.getColors();
        if (textColor.isActive()) {
            if (textColor.getStyle() == ThemeColor.GradientStyleCharacter 
            		|| textColor.getStyle() == ThemeColor.GradientStyleWord) {
                // Per-character and per-word styles cycle colours in the drawing loops; only the
                // count is prepared here.
                textColorsCount = colors.size();
            } else if (textColor.getStyle() == ThemeColor.GradientStyleNormal) {
            	if (colors.size() > 1) {
	                // A multi-colour gradient spans the whole view plus a 10 × scale margin and is
	                // set once as a shader on the fill paint; with a single colour the fill keeps
	                // the plain paint colour.
	                float margin = lineHeight * 0.15f;
	                float finalScale = 10f * scale;
	                textBoundsF.left = drawingOffsetX - finalScale;
	            	textBoundsF.top = drawingOffsetY - finalScale;
	            	textBoundsF.right = drawingOffsetX + getWidth() * scale + finalScale * 2;
	            	textBoundsF.bottom = drawingOffsetY + getHeight() * scale + finalScale * 2;
	                Shader shader = textColor.getShader(textBoundsF, margin, margin);
	                tmpPaint.setShader(shader);
            	}
            }
        }
        
        if (Color.alpha(shadowColor) > 0) {
        	// With an outline the shadow goes on the stroke, otherwise on the fill, so only one of
        	// the two paints casts it.
        	if (tmpStrokePaint.getStrokeWidth() > 0) {
        		tmpStrokePaint.setShadowLayer(shadowRadius * scale, shadowX * scale, shadowY * scale, shadowColor);
        		tmpPaint.clearShadowLayer();
        	} else {
            	tmpPaint.setShadowLayer(shadowRadius * scale, shadowX * scale, shadowY * scale, shadowColor);
            	tmpStrokePaint.clearShadowLayer();
        	}
        } else {
        	tmpPaint.clearShadowLayer();
        	tmpStrokePaint.clearShadowLayer();
        }
        
        if (curvingAngle != 0) {
        	// throw the remaining lines into one line
            final String plainText = getText().replace("\n", " ");
            // The extra 6 degrees, in the direction of the curve, is added only for angles
            // strictly between -360 and 360; values at or beyond a full turn are clamped to 359 or
            // -359 so addArc never sweeps a whole circle.
            int tmpCurvingAngle = curvingAngle + (curvingAngle > 0 ? 6 : -6);
            // E.g. 90 becomes 96, -30 becomes -36, and 400 becomes 359.
            if (curvingAngle >= 360) {
                tmpCurvingAngle = 359;
            } else if (curvingAngle <= -360) {
                tmpCurvingAngle = -359;
            }

            float additionalKerning = 0;
            if (kerning != 0) {
                float kerned = 20f * kerning * scale;
                // Spreads the total extra spacing (20 * kerning * scale) over the gaps between
                // characters; a single character counts as one gap.
                additionalKerning = kerned / Math.max(1, plainText.length() - 1);
            }
            
            float dx = 0;
            float dy = 0;
            
            // Arc length to fill: text width plus the kerning gaps plus one stroke width at each
            // end; dx starts one stroke width along the path.
            float width = tmpPaint.measureText(plainText);
            width += (plainText.length() - 1) * additionalKerning;
            if (tmpStrokePaint.getStrokeWidth() > 0) {
            	width += tmpStrokePaint.getStrokeWidth() * 2;
            	dx += tmpStrokePaint.getStrokeWidth();
            }
            
            /* Length of the arc */
            float curvingLength = width;
            /* Diameter of the circle the arc lies on */
            float diameter = (float) (360 * curvingLength / Math.abs(tmpCurvingAngle) / Math.PI);
            
            // The diameter above solves arc length = π × diameter × angle / 360, so a width of 300
            // over 96 degrees gives about 358 px; the align offsets below undo the rotation
            // centring so the circle is placed against the rotated box.
            float alignOffsetX = 0;
            float alignOffsetY = 0;
            // Restarts from the drawing offset because the straight-text shifts applied earlier do
            // not apply on an arc.
            x = drawingOffsetX;
            y = drawingOffsetY;
            
        	if (this.angle != 0.0f) {
	        	alignOffsetX = (getWidth() - baseWidth) * 0.5f * scale;
	        	alignOffsetY = (getHeight() - baseHeight) * 0.5f * scale;
	        	
	        	// Rotation is outer frame, so offset will have to be modified
	        	x += (int) alignOffsetX;
	        	y += (int) alignOffsetY;
            }
            
            // center the circle horizontally; [diameter] already includes the scale
            float left = x + (widthOnCanvas - 2 * alignOffsetX - diameter) / 2.0f;
            // Positive angles hang the circle from the top so the text rides its upper arc,
            // starting below the ascent and, with an outline, one stroke width lower.
            float top = y;
            int startAngle;
            if (tmpCurvingAngle > 0) {
            	top -= fm.ascent;
            	if (tmpStrokePaint.getStrokeWidth() > 0) {
            		top += tmpStrokePaint.getStrokeWidth();
            	}
                startAngle = 270;
            } else {
                // Negative angles place the circle so its bottom sits at the content's bottom edge
                // less the descent, and the text runs along the lower arc.
                top += getHeight() * scale - 2 * alignOffsetY - diameter - fm.descent;
                
            	if (tmpStrokePaint.getStrokeWidth() > 0) {
            		top -= tmpStrokePaint.getStrokeWidth();
            	}
            	startAngle = 90;
            }
            
            textPath.reset();
            RectF oval = new RectF(left, top, left + diameter, top + diameter);
            // The sweep is centred on startAngle: 270 is the top in Android's clockwise angles, so
            // 96 degrees runs from 222 to 318, and -36 runs from 108 back to 72 around the bottom.
            // Integer halving drops half a degree for odd sweeps.
            textPath.addArc(oval, startAngle - tmpCurvingAngle / 2, tmpCurvingAngle);
            
            // All lines were joined, so the colour index runs through the whole text in one
            // sequence.
            if (allowedCharacterRendering) {
            	for (int j = 0; j < plainText.length(); j++) {
            		String strCharacter = plainText.substring(j, j + 1);
                    if (tmpStrokePaint.getStrokeWidth() > 0) {
                        canvas.drawTextOnPath(strCharacter, textPath, dx, dy, tmpStrokePaint);
                    }
                    if (textColorsCount > 0) {
                    	int colorIndex = textColorsIndex % textColorsCount;
                    	tmpPaint.setColor(colors.get(colorIndex));
                    }
                    canvas.drawTextOnPath(strCharacter, textPath, dx, dy, tmpPaint);
                    // dx walks along the path by each glyph's advance plus the kerning gap.
                    dx += tmpPaint.measureText(strCharacter, 0, 1) + additionalKerning;
                    // Spaces take no colour slot, so colours continue across words: with three
                    // colours, "ab c" paints a, b and c with the first, second and third.
                    if (!strCharacter.equals(" ")) {
                    	textColorsIndex++;
                    }
                }
            } else {
                if (tmpStrokePaint.getStrokeWidth() > 0) {
                    canvas.drawTextOnPath(plainText, textPath, dx, dy, tmpStrokePaint);
                }
                canvas.drawTextOnPath(plainText, textPath, dx, dy, tmpPaint);
            }
        } else {
        	if (allowedCharacterRendering) {
        		float additionalKerning = 0f;
        		if (kerning != 0) {
                    float kerned = 20f * kerning * scale;
                    
                    int maxLength = 0;
                    for (int i = 0; i < text.length; i++) {
                        if (text[i].length() > maxLength) {
                            maxLength = text[i].length();
                        }
                    }
                    // The extra spacing per gap is taken from the longest line, so every line gets
                    // the same per-character spacing. A longest line of one character counts as
                    // one gap.
                    additionalKerning = kerned / Math.max(1, maxLength - 1);
                }
        		
                for (int i = 0; i < text.length; i++) {
                	x = originX;
                    
                    // Alignment is computed here because tmpPaint is left-anchored in this mode;
                    // the width includes the kerning gaps.
                    if (align != Paint.Align.LEFT) {
                    	float width = tmpPaint.measureText(text[i]);
                        width += (text[i].length() - 1) * additionalKerning;
                        if (align == Paint.Align.RIGHT) {
                            // The right edge mirrors the left inset: with a 10 px inset, the line
                            // ends 10 px before the box edge.
                            x = drawingOffsetX + (int) (widthOnCanvas - width - (originX - drawingOffsetX));
                        } else if (align == Paint.Align.CENTER) {
                            x = drawingOffsetX + (int) ((widthOnCanvas - width) * 0.5f);
                        }
                    }
                    paint.getTextBounds(text[i], 0, text[i].length(), textBounds);
            		float xOffset = 0;
            		// A small negative bounds.left means the first glyph reaches left of its
            		// origin; shifting by it keeps the glyph in view. Values at or beyond -100 are
            		// ignored.
            		if (textBounds.left < 0 && textBounds.left > -100) {
            			xOffset = -textBounds.left;
            		}
            		for (int j = 0; j < text[i].length(); j++) {
                    	String strCharacter = text[i].substring(j, j + 1);
                        if (tmpStrokePaint.getStrokeWidth() > 0) {
                        	canvas.drawText(strCharacter, x + xOffset, y, tmpStrokePaint);
                        }
                        if (textColorsCount > 0) {
                        	int colorIndex = textColorsIndex % textColorsCount;
                        	tmpPaint.setColor(colors.get(colorIndex));
                        }
                        canvas.drawText(strCharacter, x + xOffset, y, tmpPaint);
                        if (!strCharacter.equals(" ")) {
                        	textColorsIndex++;
                        }
                        xOffset += tmpPaint.measureText(strCharacter, 0, 1) + additionalKerning;
                    }
                    // Next baseline: scaled line height plus the spacing from lineSpacing.
                    y += lineHeight + scaledLineSpacingPixels;
                }
        	} else {
        		// Here tmpPaint keeps paint's alignment, so x is the anchor: the right edge less
        		// the left inset for RIGHT, or the box centre for CENTER.
        		if (align == Paint.Align.RIGHT) {
                    x = drawingOffsetX + (int) (getWidth() * scale - (originX - drawingOffsetX));
                } else if (align == Paint.Align.CENTER) {
                    x = drawingOffsetX + (int) (getWidth() * scale * 0.5f);
                }
        		
        		for (int i = 0; i < text.length; i++) {
        			paint.getTextBounds(text[i], 0, text[i].length(), textBounds);
        			int xOffset = 0;
					if (textBounds.left < 0 && textBounds.left > -100) {
						xOffset = -textBounds.left;
					}
        			if (tmpStrokePaint.getStrokeWidth() > 0) {
        				canvas.drawText(text[i], x + xOffset, y, tmpStrokePaint);
                	}
        			canvas.drawText(text[i], x + xOffset, y, tmpPaint);
                    y += lineHeight + scaledLineSpacingPixels;
        		}
        	}
        }
        // Undoes the rotation so the caller's canvas is left as it was received.
        canvas.restore();
    }

	/**
	 * On screen the view is drawn at its own size with no offset.
	 */
	@Override
    protected void onDraw (Canvas canvas) {
    	int x = 0;
    	int y = 0;
    	float scale = 1f;
    	
    	drawOnCanvas(canvas, scale, x, y);
        
        super.onDraw(canvas);
    }
    
    /**
     * Ignores the parent's measure specs and sizes the view to its content: widest line by summed
     * line heights for straight text, or chord and arc height for curved text. Stroke and
     * background padding are added, the result is stored as the base size, then widened to the
     * rotated bounding box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        if (curvingAngle == 0) {
        	float longestWidth = 0;
            int totalHeight = 0;
            int lineHeight = getLineHeight();
            for (int i = 0; i < text.length; i++) {
                float tmpWidth = paint.measureText(text[i]);
                paint.getTextBounds(text[i], 0, text[i].length(), textBounds);
                if (textBounds.left < 0 && textBounds.left > -100) {
                    tmpWidth -= textBounds.left;
                }
                // A line whose ink is taller than the font's line height uses the ink height;
                // heights of 3000 or more fall back to the line height.
                if (textBounds.height() > lineHeight
                		&& textBounds.height() < 3000) {
                    totalHeight += textBounds.height();
                } else {
                    totalHeight += lineHeight;
                }
                if (tmpWidth > longestWidth) {
                    longestWidth = tmpWidth;
                }
            }
            // Total height is capped at 4096 px.
            if (totalHeight > 4096) {
                totalHeight = 4096;
            }
            width = (int) longestWidth;
            height = totalHeight;
            
            if (kerning != 0) {
                // Matches drawOnCanvas at scale 1, which spreads 20 × kerning over the gaps.
                width += kerning * 20f;
            }
            if (lineSpacing != 0 && text.length > 1) {
                // E.g. three lines, lineSpacing 5 and line height 40 add 2 × 20 = 40 px.
                height += lineSpacing * lineHeight * 0.1f * (text.length - 1);
            }
        } else {
            // Curving joins all lines into one, as drawOnCanvas does.
            final String strPath = getText().replace("\n", " ");
            
            float length = paint.measureText(strPath);
            if (kerning != 0) {
                length += 20f * kerning;
            }
            
            // Radius from arc length = 2πr × degree / 360: a length of 300 at 90 degrees gives r ≈
            // 191. The extra 6 degrees used when drawing is not applied here.
            final double degree = Math.abs(curvingAngle);
            final float radian = (float) (Math.PI * degree / 180);
            /* Length of the arc */
            double curvingLength = length;
            /* Radius (signed) */
            double curvingPerimeter = curvingLength / (2 * Math.PI * (degree / 360));
            /* Radius */
            double radius = Math.abs(curvingPerimeter);
            
            final Paint.FontMetrics fm = paint.getFontMetrics();
            // Ascent is negative, so -extraWidth is the positive ascent, used as padding around
            // the arc.
            float extraWidth = fm.ascent;
            // From 180 degrees on, the arc spans the full diameter, so width is the diameter plus
            // ascent padding on both sides; below that it is the chord 2r·sin(θ/2), e.g. 2 × 191 ×
            // sin 45° ≈ 270.
            if (degree >= 180) {
                width = (int) (radius - extraWidth) * 2;
                /* H = r - r * cos( angle / 2 ) */
                height = (int) (getLineHeight() + radius - Math.cos(radian / 2) * radius);
                if (curvingAngle > 0) {
                	height += (int) (-extraWidth * 2);
                } else {
            		height += (int) (fm.descent * 2);
                }
            } else {
                /* W = 2 * r * sin( angle / 2 ) */
                width = (int) (2 * radius * Math.sin(radian / 2) + 2 * (-extraWidth));
                /* H = r - r * cos( angle / 2 ) */
                height = (int) (getLineHeight() + radius - Math.cos(radian / 2) * radius);
                // Upward curves need room for the ascent above the arc, downward ones for the
                // descent below it.
                if (curvingAngle > 0) {
                    /* text moves up by extraWidth */
                	height += (int) -extraWidth;
                } else {
            		height += (int) fm.descent;
                }
            }
            // extra width
            width += (int) (2 * (-extraWidth));
            
            // A negative size is replaced by 1.
            if (width < 0) {
                width = 1;
            }
            if (height < 0) {
                height = 1;
            }
        }
        
        float strokeWidth = getStrokeWidth();
        if (strokeWidth > 0) {
        	// Room for the outline on each side, matching the shifts in drawOnCanvas.
        	width += 2 * strokeWidth;
        	height += 2 * strokeWidth;
        }
        
        if (Color.alpha(backgroundPaint.getColor()) > 0) {
        	// Twice the text size because the offset pads both sides; e.g. an offset of 0.5 at
        	// text size 40 adds 40 px.
        	float textSize = paint.getTextSize() * 2;
        	width += backgroundOffsetX * textSize;
        	height += backgroundOffsetY * textSize;
        }
        
        // Stored before rotation because drawOnCanvas needs the unrotated size to centre the
        // content in the rotated box.
        baseWidth = width;
        baseHeight = height;
        
        if (angle != 0.0f) {
            // Angles past 90 fold back, e.g. 150 is treated as 30.
            int angle = (int) Math.abs(this.angle);
            if (angle > 90) {
                angle = 180 - angle;
            }
            final int angle2 = 90 - angle;
            final double rad1 = Math.toRadians(angle);
            final double rad2 = Math.toRadians(angle2);
            // Bounding box of the rotated rectangle: base 100 by 50 at 30 degrees gives 100cos30 +
            // 50cos60 ≈ 111 wide and 100sin30 + 50sin60 ≈ 93 tall.
            final double widthE = baseWidth * Math.cos(rad1) + baseHeight * Math.cos(rad2);
            final double heightE = baseWidth * Math.sin(rad1) + baseHeight * Math.sin(rad2);
            width = (int) widthE;
            height = (int) heightE;
        }
        
        setMeasuredDimension(width, height);
    }
    
    /*
     *************************************************************
     * EVENTS
     ************************************************************
     */
    public interface TextImageViewEventListener extends EventListener {
        /**
         * Sent on ACTION_UP when no drag took place.
         */
        void onTextImageViewClick(TextImageView textImageView);
        /**
         * Sent after each drag step, once the view has been moved.
         */
        void onTextImageViewMove(TextImageView textImageView);
    }
    
    /*
     *************************************************************
     * PAINTING FUNCTIONS
     ************************************************************
     */
    public void setTextColor(int color) {
        // Sets only the base fill colour; an active ThemeColor may override it per character or
        // through a shader when drawing.
        paint.setColor(color);
    }
    
    public int getTextColor() {
        return paint.getColor();
    }
    
    public void setThemeTextColor(ThemeColor themeColor) {
        // The object is kept rather than copied, so later changes to it affect the following
        // draws.
        this.textColor = themeColor;
    }
    
    public ThemeColor getThemeTextColor() {
        return textColor;
    }
    
    /**
     * Sets the size as a multiple of the 32 dp base, e.g. 1.5 on a 64 px base gives 96 px, and
     * requests a new measurement since every size depends on it.
     */
    public void setTextSizeScale(float factor) {
        paint.setTextSize(baseTextSize * factor);
        strokePaint.setTextSize(paint.getTextSize());
        requestLayout();
    }
    
    /**
     * Inverse of setTextSizeScale.
     */
    public float getCurrentTextSizeScale() {
        return paint.getTextSize() / baseTextSize;
    }
    
    public void setAngle(float angle) {
        // Only the stored value changes; no re-measure or redraw is requested here.
        this.angle = angle;
    }
    
    public float getAngle() {
        return angle;
    }
    
    public void setTextImageViewEventListener(TextImageViewEventListener textImageViewEventListener) {
        this.textImageViewEventListener = textImageViewEventListener;
    }
    
    public Paint.Align getTextAlign() {
        return paint.getTextAlign();
    }
    
    public void setTextAlign(Paint.Align align) {
        paint.setTextAlign(align);
        strokePaint.setTextAlign(align);
    }
    
    public float getTextSize() {
        return paint.getTextSize();
    }
    
    /**
     * A font without a typeface is recorded but leaves the paints' typeface as it was.
     */
    public void setFont(final MyFont font) {
        this.font = font;
        Typeface typeface = font.getTypeface();
        if (typeface != null) {
            paint.setTypeface(typeface);
            strokePaint.setTypeface(typeface);
        }
    }

    public MyFont getFont() {
        return font;
    }
    
    /*
     *************************************************************
     * TEXT PROPERTY FUNCTIONS
     ************************************************************
     */
    public int getColor() {
        return paint.getColor();
    }

    /**
     * Line height at the current fill size without extra leading: ascent -30 and descent 8 give
     * 38.
     */
    public int getLineHeight() {
        final Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) (fm.descent - fm.ascent);
    }
    
    public float getLineSpacing() {
        return this.lineSpacing;
    }
    
    public void setLineSpacing(float lineSpacing) {
        // As with setAngle, no re-measure or redraw is requested.
        this.lineSpacing = lineSpacing;
    }
    
    public float getKerning() {
        return this.kerning;
    }
    
    public void setKerning(float kerning) {
        // As with setAngle, no re-measure or redraw is requested.
        this.kerning = kerning;
    }
    
    public int getCurvingAngle() {
    	return this.curvingAngle;
    }
    
    public void setCurvingAngle(int curvingAngle) {
        // As with setAngle, no re-measure or redraw is requested.
        this.curvingAngle = curvingAngle;
    }
    
    /**
     * Persists only the fill colour, which the text constructor reads back as the default for new
     * views; returns the commit result, or false without a context.
     */
    public boolean saveCurrentState(Context context) {
    	if (context != null) {
    		SharedPreferences pref = context.getSharedPreferences("phonto_text", Context.MODE_PRIVATE);
        	if (pref != null) {
        	    SharedPreferences.Editor editor = pref.edit();
        	    editor.putInt("textColor", getColor());
        	    return editor.commit();
        	}
    	}
    	Log.i(TAG, "saveCurrentState context is null.");
    	return false;
    }
    
    public void setStrokeWidthScale(int strokeWidthScale) {
    	this.strokeWidthScale = strokeWidthScale;
    }
    
    public int getStrokeWidthScale() {
    	return this.strokeWidthScale;
    }
    
    /**
     * Derived from the current text size, so the outline scales with setTextSizeScale: size 64
     * with scale 5 gives 16 px.
     */
    public float getStrokeWidth() {
    	return paint.getTextSize() * strokeWidthScale / 20f;
    }
    
    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
    }
    
    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    public Paint getBackgroundPaint() {
        return backgroundPaint;
    }
    public int getBackgroundColor() {
    	return backgroundPaint.getColor();
    }
    /**
     * Overrides View's method to colour the drawn background rectangle rather than the view
     * background, which the touch handling uses for the selection border.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }
    
	public float getBackgroundOffsetX() {
		return backgroundOffsetX;
	}

	public void setBackgroundOffsetX(float backgroundOffsetX) {
		this.backgroundOffsetX = backgroundOffsetX;
	}

	public float getBackgroundOffsetY() {
		return backgroundOffsetY;
	}

	public void setBackgroundOffsetY(float backgroundOffsetY) {
		this.backgroundOffsetY = backgroundOffsetY;
	}
	
	public float getBackgroundCornerRadius() {
		return backgroundCornerRadius;
	}
	
	public void setBackgroundCornerRadius(float backgroundCornerRadius) {
		this.backgroundCornerRadius = backgroundCornerRadius;
	}
	
	/**
	 * Returns false for the listed language codes; Hebrew is checked as both "he" and the older
	 * "iw" that Locale may report. Any other language, and null, give true.
	 */
	public final static boolean isAllowedCharacterRendering() {
		final String lang = Locale.getDefault().getLanguage();
		
		if (lang == null) {
			return true;
		} else if (lang.equals("ar")) {
			return false;
		} else if (lang.equals("hi")) {
			return false;
		} else if (lang.equals("fa")) {
			return false;
		} else if (lang.equals("he")) {
			return false;
		} else if (lang.equals("iw")) {
			return false;
		} else if (lang.equals("be")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Snapshot for the Bundle constructor; baseWidth and baseHeight are those of the last
	 * measurement.
	 */
	public Bundle toBundle() {
	    Bundle extras = new Bundle();
	    extras.putString("plainText", plainText);
	    extras.putInt("paintColor", paint.getColor());
	    extras.putFloat("paintTextSize", paint.getTextSize());
	    extras.putInt("strokePaintColor", strokePaint.getColor());
	    extras.putInt("strokeWidthScale", strokeWidthScale);
	    
	    extras.putString("textAlign", paint.getTextAlign().name());
	    
	    extras.putString("fontFamilyName", font.getFamilyName());
	    extras.putString("fontFilePath", font.getFontFilePath());
	    extras.putInt("fontType", font.getFontType());
	    
	    extras.putFloat("angle", angle);
	    extras.putInt("currentX", currentX);
	    extras.putInt("currentY", currentY);
	    extras.putInt("offsetX", offsetX);
	    extras.putInt("offsetY", offsetY);
	    extras.putInt("baseWidth", baseWidth);
	    extras.putInt("baseHeight", baseHeight);
	    
	    extras.putIntegerArrayList("textColors", textColor.getColors());
	    extras.putInt("textColorStyle", textColor.getStyle());
	    extras.putInt("textColorDirection", textColor.getDirection());
	    extras.putBoolean("textColorActive", textColor.isActive());
	    
	    extras.putFloat("shadowRadius", shadowRadius);
	    extras.putFloat("shadowX", shadowX);
	    extras.putFloat("shadowY", shadowY);
	    extras.putInt("shadowColor", shadowColor);
	    
	    extras.putInt("backgroundPaintColor", backgroundPaint.getColor());
	    extras.putFloat("backgroundOffsetX", backgroundOffsetX);
	    extras.putFloat("backgroundOffsetY", backgroundOffsetY);
	    extras.putFloat("backgroundCornerRadius", backgroundCornerRadius);

	    extras.putFloat("lineSpacing", lineSpacing);
	    extras.putFloat("kerning", kerning);
	    extras.putInt("curvingAngle", curvingAngle);
	    
	    return extras;
	}
}
