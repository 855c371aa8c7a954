/*
 * Handles one touch button. hitTest follows a press through down, move and up and keeps the down
 * flag. draw picks the disabled, pressed or normal area of the sheet from enabled and down. The
 * button must be set up before it draws or takes touches.
 */
package app.secrets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * One of the table's action buttons: an area of the table (in the view's 800 x 480 space) drawn
 * from one of three areas of a sheet, normal, pressed or disabled.
 */
public class ActionButton {
	private Bitmap sheet;
	private Rect bounds;
	private Rect normal, pressed, disabled;
	private long id;
	private boolean visible;
	private boolean enabled;
	private boolean down;

	public void setup(Bitmap sheet, Rect bounds, Rect normal, Rect pressed, Rect disabled) {
		this.sheet = sheet;
		this.bounds = bounds;
		this.normal = normal;
		this.pressed = pressed;
		this.disabled = disabled;
	}

	public void setId(long id) {
		this.id = id;
	}

	/** The code the table posts when this button is tapped: its id. */
	public long getActionCode() {
		return id;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		// Clearing down means a press in progress cannot end as a tap after the button is hidden
		// or shown.
		down = false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Likewise, enabling or disabling drops any press in progress.
		down = false;
	}

	/** Shown and enabled, or hidden. */
	public void setActive(boolean active) {
		setVisible(active);
		setEnabled(active);
	}

	/**
	 * 1 when a press that began on the button ends on it (a tap), 2 while it is held down on it,
	 * else 0. A hidden or disabled button takes no touches.
	 */
	public int hitTest(int x, int y, int action) {
		if (!visible || !enabled || bounds == null) {
			return 0;
		}
		boolean inside = bounds.contains(x, y);
		// The mask removes the pointer index from multi-touch actions.
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				down = inside;
				return inside ? 2 : 0;
			case MotionEvent.ACTION_MOVE:
				// Once a press slides off the button it stays released, even if it moves back. The
				// later up then returns 0.
				down = down && inside;
				return down ? 2 : 0;
			case MotionEvent.ACTION_UP:
				boolean tap = down && inside;
				down = false;
				return tap ? 1 : 0;
			default:
				// Cancel and other actions end the press without a tap.
				down = false;
				return 0;
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		if (!visible || sheet == null) {
			return;
		}
		// Disabled takes precedence. A disabled button never holds down, because setEnabled clears
		// it and hitTest ignores touches while disabled.
		Rect src = !enabled ? disabled : down ? pressed : normal;
		canvas.drawBitmap(sheet, src, bounds, paint);
	}
}
