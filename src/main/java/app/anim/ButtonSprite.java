/*
 * A button that latches when tapped. A touch inside its hit area shows the pressed frame. On
 * release it latches pressed, starts an endless wobble and notifies its tap listener. It then
 * ignores touches until unlatch() restores it.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;

import java.util.ArrayList;

public class ButtonSprite extends FrameSprite {

	private boolean pressed = false;
	private boolean toggles = true;

	public ButtonSprite(Bitmap released, Bitmap pressed) {
		super(released, pressed, null, null);

	}

	/**
	 * Clears the latch, the frame and the wobble, then calls onActivate. A subclass that reacts in
	 * onActivate therefore sees a call on unlatch as well as on tap.
	 */
	public void unlatch() {
		this.pressed = false;
		this.state = 0;
		setRotation(0);
		clearActions();
		onActivate();
	}

	@Override
	public boolean handleTouch(float x, float y, int action, Matrix matrix) {
		return this.dispatchTouch(x, y, action, matrix, null);
	}

	@Override
	public boolean dispatchTouch(float x, float y, int action, Matrix matrix,
			SurfaceRenderer renderer) {
		// A disabled or hidden button never consumes touches.
		if (!enabled || !isVisible())
			return false;
		// After a tap the button ignores touches until unlatch.
		if (this.pressed)
			return false;
		if (hitTest(x, y, matrix, renderer)) {
			switch (action) {
			case MotionEvent.ACTION_UP:
				if (toggles) {
					this.pressed = true;
					this.state = 1;
					// The wobble starts at -3 degrees, so the repeating +6 then -6 rotations of
					// 500 ms each swing it between +3 and -3.
					setRotation(-3);
					ArrayList<Action> seq = new ArrayList<Action>();
					seq.add(new RotateByAction(6, 500));
					seq.add(new RotateByAction(-6, 500));
					addAction(new RepeatAction(new SequenceAction(seq), -1));
				} else
					this.state = 0;
				onActivate();
				if (this.listener != null)
					listener.onTapped(this);

				return true;
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				this.state = 1;
				break;
			default:
				break;
			}
		} else
			this.state = 0;

		return false;
	}

}
