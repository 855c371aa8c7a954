package app.anim;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Defines a region within which touch events can be taken and forwarded to listeners
 */
public class Hotspot extends Layer
{
	/**
	 * Triggered when the user touches the sprite's area
	 */
	protected SpriteTapListener listener = null;
	
	// These helper structures are used to avoid constant creation/deletion inside the hitTest() method
	private Matrix inverseMatrix = new Matrix();
	private Matrix combinedMatrix = new Matrix();
	private float[] pointBuffer = new float[2];
	private Rect hitBounds = new Rect();
	
	/**
	 * If the hotspot is enabled, then which area it defines is checked during touch event dispatch and onActivate/listener is invoked accordingly
	 */
	protected boolean enabled = true;
	
	/**
	 * Defines whether the hotspot is disabled (2), has been touched (1), or is neither (0)
	 */
	protected int state = 0;
	
	
	
	/**
	 * Constructs a hotspot for the given rectangular bounds
	 */
	public Hotspot(Rect bounds)
	{
		this(bounds, null);
	}
	
	
	/**
	 * Defines a hotspot with rectangular bounds
	 */
	public Hotspot(Rect bounds, ViewParams params)
	{
		init(params);
		setBounds(bounds);
	}
	
	
	/**
	 * Overridden to restrict size to bounds only
	 */
	@Override
	public void setSize(int width, int height)
	{
		// Bounds restart at 0,0, dropping any earlier offset of the hit area.
		setBounds(new Rect(0, 0, width, height));
	}
	
	
	/**
	 * Invoked whenever the hotspot has been successfully touched
	 */
	protected void onActivate()
	{
		;
	}
	
	
	/**
	 * Tests if the given touch coordinates are within the sprite's bounds. Returns true if so, false if not
	 */
	protected boolean hitTest(float x, float y, Matrix view, SurfaceRenderer renderer)
	{
        combinedMatrix.set(view);   // Invert the matrix so that we can obtain the touch point in the sprite's local coordinate space
        Matrix transform = getMatrix();
        // The layer transform is applied before the view, so inverting the product maps a screen
        // touch into local coordinates.
        combinedMatrix.preConcat(transform);
        combinedMatrix.invert(inverseMatrix);
        pointBuffer[0] = x;
        pointBuffer[1] = y;
        inverseMatrix.mapPoints(pointBuffer);

        // Casting truncates toward zero, so -0.5 counts as 0; right and bottom edges are excluded.
        if (hitBounds.contains((int)pointBuffer[0], (int)pointBuffer[1]))
        	return true;

        return false;
	}
	
	
	/**
	 * Invoke the object's onActivate method, and any listeners, as if the user had touched it
	 */
	public void trigger()
	{
		// Clears the touched state first, matching a real release.
		state = 0;
		onActivate();
		if (listener != null)
			listener.onTapped(this);
	}
	
	
	/**
	 * Return the current state of the hotspot
	 */
	public int getState()
	{
		return state;
	}
	
	
	/**
	 * Tests if the touch coordinates lie within the sprite's tappable area. If so, the coordinates will be forwarded to the registered listeners for processing
	 */
	public boolean handleTouch(float x, float y, int eventType, Matrix view)
	{
		return dispatchTouch(x, y, eventType, view, null);
	}


	/**
	 * Tests if the touch coordinates lie within the sprite's tappable area. If so, the coordinates will be forwarded to the registered listeners for processing
	 */
	public boolean dispatchTouch(float x, float y, int eventType, Matrix view, SurfaceRenderer renderer)
	{
		boolean processed = false;
		
		// Disabled or hidden hotspots return false and keep their state.
		if (enabled && isVisible())
		{
			if (hitTest(x, y, view, renderer))
			{
				// Only a release inside activates and returns true; press or move inside marks it
				// touched, and other inside events leave the state alone.
				if (eventType == MotionEvent.ACTION_UP)
				{
					state = 0;
					onActivate();

					if (listener != null)
						listener.onTapped(this);
					processed = true;
				}
				else if ((eventType == MotionEvent.ACTION_DOWN) || (eventType == MotionEvent.ACTION_MOVE))
				{
					state = 1;
				}
			}
			else
			{
				// Any event outside clears the touched state.
				state = 0;
			}
		}
		
		return processed;
	}
	
	
	/**
	 * Enable/disable the hotspot
	 */
	public void setEnabled(boolean enable)
	{
		enabled = enable;
		state = enabled ? 0 : 2;
	}
	
	
	/**
	 * Set the hotspot's OnTapped listener
	 */
	public void setListener(SpriteTapListener listener)
	{
		this.listener = listener;
	}
	
	
	/**
	 * Sets the hotspot's rectangular bounds
	 */
	public void setBounds(Rect bounds)
	{
		if (bounds == null)
		{
			return;
		}
		
		// Values are copied, so later edits to the caller's Rect do not move the hit area.
		hitBounds.set(bounds);
		width = hitBounds.width();
		height = bounds.height();
		invalidate();
	}
}
