/*
 * Draws a bitmap, or a cut of it, as a Layer. setBitmap copies the source rectangle and resizes
 * the layer to match it, and onDraw draws that rectangle into the inherited bounds. When clipping
 * is on, the drawing is clipped to width by height. When the sprite owns its bitmap, reset
 * recycles it first, and drawing skips recycled bitmaps, so a reset sprite draws nothing until it
 * is given a new bitmap.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A Layer that draws a bitmap, or the part of it that its source rectangle cuts, at its size.
 * With recycleOnDestroy set, the bitmap is recycled when the sprite is reset.
 */
public class Sprite extends Layer {

	protected Bitmap bitmap = null;
	protected Rect source = new Rect();
	private boolean recycleOnDestroy = false;
	private boolean clipping = false;

	public Sprite() {
		this(null, null);
	}

	public Sprite(ViewParams params) {
		this(null, params);
	}

	public Sprite(Bitmap bitmap) {
		this(bitmap, null);
	}

	public Sprite(Bitmap bitmap, ViewParams params) {
		super(params);
		// With a null bitmap the source stays empty and the layer keeps the size that super gave
		// it.
		if (bitmap != null) {
			setBitmap(bitmap);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		// The bitmap must not be null. The cut is the whole bitmap: a 64 x 32 bitmap gives a
		// source of (0,0,64,32) and a 64 x 32 sprite.
		setBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
	}

	/** Shows the part r of the bitmap; the sprite takes the size of r. */
	public void setBitmap(Bitmap bitmap, Rect r) {
		this.bitmap = bitmap;
		// The rectangle is copied, so the caller may reuse r afterwards.
		source.set(r);
		applyBounds(r);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/** The source rectangle of the bitmap. */
	public Rect getBounds() {
		// Returns the live rectangle, not a copy, so changing it changes what is drawn without
		// resizing the sprite.
		return source;
	}

	public void applyBounds(Rect r) {
		setSize(r.width(), r.height());
	}

	public void setRecycleOnDestroy(boolean recycleOnDestroy) {
		this.recycleOnDestroy = recycleOnDestroy;
	}

	/** Recycles a bitmap that this sprite was given, when the sprite owns its bitmaps. */
	public void recycleBitmap(Bitmap b) {
		if (recycleOnDestroy && b != null) {
			b.recycle();
		}
	}

	/** Keeps the drawing inside the sprite's size. */
	public void setClipping(boolean clipping) {
		this.clipping = clipping;
	}

	@Override
	public void reset() {
		// The bitmap is recycled before the layer resets. The field keeps pointing at it, and
		// drawContent's isRecycled check keeps it from being drawn.
		recycleBitmap(bitmap);
		super.reset();
	}

	@Override
	protected void onDraw(Canvas canvas, Paint paint) {
		// save and restore keep the clip from carrying over to whatever the canvas draws after
		// this layer.
		canvas.save();
		if (clipping) {
			canvas.clipRect(0, 0, width, height);
		}
		drawContent(canvas, paint);
		canvas.restore();
	}

	protected void drawContent(Canvas canvas, Paint paint) {
		// A recycled bitmap cannot be drawn on a canvas, so the check avoids an exception after
		// reset.
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, source, bounds, paint);
		}
	}
}
