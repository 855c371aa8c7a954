package app.anim;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Renders a textual message on top of the view
 */
public class TextLabel extends Sprite
{
    private String text = "";
    private int textColor = 0xff000000;
    private float textSize = 16;
    private boolean wrapText = false;
    private float minTextSize = 16;
    private float maxTextSize = 16;
    private Typeface typeface = Typeface.DEFAULT;
    private float shadowRadius = 0;
    private float shadowDx = 0;
    private float shadowDy = 0;
    private int shadowColor = 0;
    /**
     * Static and lazily set, so every label reuses the scale measured with the first caller's
     * typeface.
     */
    private static float sBaseScale = Float.NaN;

    // These helper structures are used to avoid constant creation/deletion in render() method
    private Paint paint = new Paint();
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private Rect textBounds = new Rect();
    private float baselineOffset = 0;
    private ArrayList<Integer> lineRanges = new ArrayList<Integer>();       // Contains an even number of start/end positions in the text to draw the current lines


    /**
     * Construct a default (empty) TextLabel
     */
    public TextLabel()
    {
        this("", null, null);
    }


    /**
     * Construct a TextLabel using the given text as the initial message
     */
    public TextLabel(String message)
    {
        this(message, null, null);
    }


    /**
     * Create a TextLabel using the given text and bounds.
     */
    public TextLabel(String message, Rect textBounds)
    {
        this(message, textBounds, null);
    }


    /**
     * Construct a TextLabel using the given text, bounds, and view parameters
     */
    public TextLabel(String message, Rect textBounds, ViewParams params)
    {
        setClipping(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        init(params);

        if (textBounds != null)
            this.textBounds.set(textBounds);
        // setText lays out against textBounds, so they are set first; an empty message matches the
        // initial text and skips layout.
        setText(message);
    }


    /**
     * Recalculates the most optimal size and positioning of the text
     */
    private void updateLayout()
    {
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        // Estimate the font height for accurate vertical alignment
        paint.getFontMetrics(fontMetrics);
        baselineOffset = -fontMetrics.ascent;     // Distance from the top of a line to its baseline

        // A zero width or height means unbounded; one range spans the whole text and newlines are
        // not split.
        if ((textBounds.width() == 0) || (textBounds.height() == 0))     // Unbounded - Expand the width and height to fit the text perfectly
        {
            width = (int)Math.ceil(paint.measureText(text, 0, text.length()));
            height = (int)(fontMetrics.descent - fontMetrics.ascent);
            lineRanges.clear();
            lineRanges.add(0);
            lineRanges.add(text.length());
        }
        else        // Bounded - Wrap, or shrink the text to fit within the given bounds
        {
            width = textBounds.width();
            height = textBounds.height();

            // With wrapText set the text is shrunk onto one line; otherwise it is broken into
            // lines.
            if (wrapText)
                fitTextSize();
            else
                layoutWrapped();
        }

        invalidate();
    }


    /**
     * Splits the text into lines, breaking up long lines as necessary to perfectly fit the current bounds
     */
    private void layoutWrapped()
    {
        int start = 0;
        int end;
        int totalWidth = 0;
        int totalHeight = 0;
        int stringLength = text.length();
        int lineHeight = (int)(fontMetrics.descent - fontMetrics.ascent);
        lineRanges.clear();

        while (start < stringLength)
        {
            end = paint.breakText(text, start, stringLength, true, width, null);
            // A newline at or before the break point ends the line early and is skipped; start 0,
            // break 10, newline 4 gives line 0-4 and next start 5.
            int newLine = text.indexOf('\n', start);

            if ((newLine >= 0) && (newLine <= start + end))     // Found a newline BEFORE the current break point
            {
                end = newLine - start;
                newLine++;
            }
            else
                newLine = start + end;

            end += start;
            int lineWidth = (int)Math.ceil(paint.measureText(text, start, end));
            if (lineWidth > totalWidth)
                totalWidth = lineWidth;
            // The first line is always kept, even if taller than the bounds; lines stop at the
            // first that does not fit, dropping the rest.
            if ((totalHeight + lineHeight < height) || lineRanges.isEmpty())
            {
                lineRanges.add(start);      // Store the range so that line positions need not be calculated again during rendering
                lineRanges.add(end);
                totalHeight += lineHeight + 3;
                start = newLine;
            }
            else
                break;
        }
        this.width = totalWidth;
        // Removes the trailing 3-pixel gap: two 20-pixel lines give 46, so height 43. With no
        // lines height is -3.
        this.height = totalHeight - 3;
    }


    /**
     * Finds the largest text size which will fit the text within the target bounds
     */
    private void fitTextSize()
    {
        int stringLength = text.length();
        float optimalFontSize = maxTextSize;

        // The first try always uses maxTextSize; stepping stops at the first fitting size or once
        // below minTextSize, so text at the minimum may still overflow.
        do
        {
            paint.setTextSize(optimalFontSize);
            width = (int)Math.ceil(paint.measureText(text, 0, stringLength));
            optimalFontSize -= 0.5f;    // Step down the text size by half a pixel each time
        }
        while ((optimalFontSize >= minTextSize) && (width > textBounds.width()));

        paint.getFontMetrics(fontMetrics);
        baselineOffset = -fontMetrics.ascent;
        // The loop steps down once more after the last measured size, so 0.5 is added back; if
        // 14.5 fit, the loop ends at 14.0 and 14.5 is kept.
        textSize = optimalFontSize + 0.5f;
        height = (int)(fontMetrics.descent - fontMetrics.ascent);
        lineRanges.clear();
        lineRanges.add(0);
        lineRanges.add(text.length());
    }


    /**
     * Apply a new text color
     */
    public void setTextColor(int color)
    {
    	if (color == textColor)
    		return;
    	
        textColor = color;
    }


    /**
     * Set the font size
     */
    public void setTextSize(float newSize)
    {
        textSize = newSize;
        maxTextSize = newSize;
        updateLayout();
    }
    
    
    /**
     * Sets the text height as a ratio of the target height
     */
    public void setTextHeightRatio(float ratio)
    {
    	if (textBounds.height() == 0)
    		return;
    	
    	// First get the scale between an arbitrary text size and the resulting layout size. Use this to later extrapolate what the text size must be to produce a given target height
    	if (Float.isNaN(sBaseScale))
    	{
    		paint.setTextSize(12f);
    		paint.getFontMetrics(fontMetrics);
    		// Text size per pixel of line height: if size 12 gives a 14-pixel line, scale is about
    		// 0.857, and height 40 at ratio 0.5 asks for size 17.1.
    		sBaseScale = 12f / (fontMetrics.descent - fontMetrics.ascent);
    	}
    	
    	setTextSize(textBounds.height() * ratio * sBaseScale);
    }


    /**
     * Overridden to trigger a text layout update
     */
    @Override
    public void setSize(int width, int height)
    {
        super.setSize(width, height);
        updateLayout();
    }


    /**
     * Overridden to trigger a text layout update
     */
    @Override
    public void setPosition(float x, float y)
    {
        setPosition((int)x, (int)y);
    }


    /**
     * Overridden to trigger a text layout update
     */
    @Override
    public void setPosition(int x, int y)
    {
        super.setPosition(x, y);
        updateLayout();
    }


    /**
     * Renders the text
     */
    @Override
    protected void drawContent(Canvas canvas, Paint drawPaint)
    {
        if ((text == null) || (text.length() == 0))
            return;

        paint.set(drawPaint);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // Only the RGB of textColor is kept; alpha 0x80 with 0xff336699 draws 0x80336699.
        paint.setColor((alpha << 24) | (textColor & 0x00ffffff));   // Alpha can animate independently from text color
        if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        // Empty only before any layout; the text is then drawn as one line.
        if (lineRanges.isEmpty())
            canvas.drawText(text, 0, text.length(), 0, baselineOffset, paint);
        else
        {
            int size = lineRanges.size();
            int y = 0;

            for (int c = 0; c < size; c += 2)
            {
            	canvas.drawText(text, lineRanges.get(c), lineRanges.get(c+1), 0, y + baselineOffset, paint);
                y += paint.getTextSize() + 3;
            }
        }
    }


    /**
     * Set the text shadow parameters
     */
    public void setShadow(float radius, float dx, float dy, int color)
    {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        updateLayout();
    }


    /**
     * Choose between shrinking the text to fit the bounds (down to the given minimum size) and wrapping it into lines
     */
    public void setWrap(boolean wordWrapText, float minimumSize)
    {
        wrapText = wordWrapText;
        minTextSize = minimumSize;
        updateLayout();
    }


    /**
     * Change the label text
     */
    public void setText(String newText)
    {
    	if (newText == null)
    		newText = "";
        // Comparison happens after trimming and dropping carriage returns, so whitespace-only
        // changes skip the relayout.
        newText = newText.trim().replace("\r", "");
        if (newText.equals(text))
            return;
        text = newText;
        updateLayout();
    }
}
