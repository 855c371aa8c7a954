/*
 * A bitmap sprite that draws one frame chosen by its state: 0 released, 1 pressed, 2 disabled.
 * Subclasses can enlarge the frame array and remap the index through getFrameIndex. The main
 * constructor sizes the hotspot to the released bitmap, allocates three frames, initialises with
 * the view parameters, then fills the frames. Replacing or resetting frames recycles the old
 * bitmaps when recycleOnDestroy is set.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FrameSprite extends Hotspot {

	private boolean useSourceRect = false;
	private boolean recycleOnDestroy = true;
	protected Bitmap[] frames = null;
	protected Rect sourceRect = new Rect();
	protected int[] frameIds = null;

	public FrameSprite(Bitmap released, Bitmap pressed) {
		this(released, pressed, null, null);
	}

	public FrameSprite(Bitmap released, Bitmap pressed, Bitmap disabled) {
		this(released, pressed, disabled, null);
	}

	public FrameSprite(Bitmap released, Bitmap pressed, Bitmap disabled,
			ViewParams vp) {
		super(new Rect(0, 0, released.getWidth(), released.getHeight()));
		allocateFrames(3, vp);
		this.setUseSourceRect(false);
		this.setRecycleOnDestroy(true);
		setFrames(released, pressed, disabled);
	}

	/**
	 * Leaves frames null. allocateFrames must run before drawing, reset, setEnabled or setFrames,
	 * as SwitchSprite does.
	 */
	public FrameSprite(Rect rect) {
		super(rect);
	}

	@Override
	public boolean canDraw() {
		int i = getFrameIndex();
		Bitmap frame = this.frames[i];
		return true;
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
	}

	@Override
	public void reset() {
		if (recycleOnDestroy) {
			for (int x = 0; x < frames.length; x++) {
				if (frames[x] != null) {
					frames[x].recycle();
					frames[x] = null;
				}
			}
		}

		super.reset();
	}

	@Override
	protected void onDraw(Canvas cv, Paint paint) {
		int frameIndex = getFrameIndex();
		if (frames[frameIndex] == null)
			return;
		// With useSourceRect the frame is stretched from sourceRect into bounds. Otherwise it is
		// drawn unscaled and placed by the pivot: a 40 px frame in a 100 px sprite with pivot 0.5
		// lands at x = 30.
		if (useSourceRect)
			cv.drawBitmap(frames[frameIndex], sourceRect, bounds, paint);
		else {
			float left = (getWidth() - frames[frameIndex].getWidth()) * pivot.x;
			float top = (getHeight() - frames[frameIndex].getHeight()) * pivot.y;
			cv.drawBitmap(frames[frameIndex], left, top, paint);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling is refused when there is no disabled bitmap, so the sprite is not switched to
		// an empty frame.
		if (enabled == false && frames[2] == null)
			return;
		super.setEnabled(enabled);
	}

	public void allocateFrames(int count, ViewParams vp) {
		frames = new Bitmap[count];
		init(vp);
	}

	protected int getFrameIndex() {
		return this.getState();
	}

	public void setRecycleOnDestroy(boolean recycleOnDestroy) {
		this.recycleOnDestroy = recycleOnDestroy;
	}

	/**
	 * Recycles every bitmap currently held, including one passed in again, so callers must hand
	 * over fresh bitmaps. released must not be null, since sourceRect takes its size.
	 */
	public void setFrames(Bitmap released, Bitmap pressed, Bitmap disabled) {
		if (recycleOnDestroy) {
			for (int x = 0; x < frames.length; x++) {
				if (frames[x] != null) {
					frames[x].recycle();
					frames[x] = null;
				}
			}
		}
		frames[0] = released;
		frames[1] = pressed;
		frames[2] = disabled;
		sourceRect.set(0, 0, released.getWidth(), released.getHeight());
	}

	public void setUseSourceRect(boolean useSourceRect) {
		this.useSourceRect = useSourceRect;
	}

}
