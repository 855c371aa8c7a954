package app.anim;

import android.graphics.Rect;

/**
 * Encapsuates rectangular bounds to define the position of a layout.
 */
public class Frame
{
	public int left, top;
	public int width, height;

	/**
	 * Default frame with all fields initialized to zero
	 */
	public Frame()
	{
		reset();
	}
	
	/**
	 * Create a new frame using the given rectangular bounds
	 */
	public Frame(int left, int top, int width, int height)
	{
		set(left, top, width, height);
	}
	
	/**
	 * Creates a new Frame which copies the bounds of another one
	 */
	public Frame(Frame src)
	{
		copyFrom(src);
	}
	
	/**
	 * Return the X coordinate of the center point of the frame
	 */
	public int centerX()
	{
		// The shift halves the width rounding down; left 10 with width 7 gives 13.
		return left + (width >> 1);
	}
	
	/**
	 * Return the Y coordinate of the center point of the frame
	 */
	public int centerY()
	{
		return top + (height >> 1);
	}
	
	/**
	 * Copy another frame's bounds into this frame
	 */
	public void copyFrom(Frame src)
	{
		// A null source leaves the bounds unchanged.
		if (src == null)
		{
			return;
		}
		left = src.left;
		top = src.top;
		width = src.width;
		height = src.height;
	}

	/**
	 * Reset all bounds to zero
	 */
	public void reset()
	{
		left = 0;
		top = 0;
		width = 0;
		height = 0;
	}
	
	/**
	 * Set the frame's bounds
	 */
	public void set(int left, int top, int width, int height)
	{
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
	/**
	 * Convert this frame into a bounding rectangle
	 */
	public Rect toRect()
	{
		// A frame at 10,20 sized 30x40 gives Rect(10,20,40,60).
		return new Rect(left, top, left + width, top + height);
	}
}
