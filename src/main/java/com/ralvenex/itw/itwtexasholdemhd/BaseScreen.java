/*
 * A View that draws a sprite tree scaled from its design size to the real view size and turns
 * touches into hotspot messages. onSizeChanged sets the scale matrix that drawing, touch handling
 * and toLocal all share. onDraw runs the animation update, draws under lock and schedules the next
 * frame, so the view redraws continuously. lock guards rootSprite and the hotspot list between the
 * drawing and touch code and any thread that builds or releases the scene.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Messenger;
import android.view.MotionEvent;
import android.view.View;

import app.anim.ActionRunner;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.util.Log2;

import java.util.ArrayList;

/**
 * A screen's view: draws rootSprite scaled from the design size (1280 x 720) to the view, hands
 * touches to the hotspots added with addButton, and sends their tags to the activity's Handler
 * through the Messenger. Subclasses build rootSprite in buildScene, holding lock.
 */
public class BaseScreen extends View {

	/**
	 * Held for every read or change of rootSprite and buttons, including release and
	 * activateInput.
	 */
	protected final Object lock = new Object();
	protected final BaseActivity activity;
	protected final Messenger messenger;
	protected final Matrix matrix = new Matrix();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Sprite rootSprite;
	private final int designWidth, designHeight;
	private final ArrayList<Hotspot> buttons = new ArrayList<Hotspot>();

	public BaseScreen(BaseActivity activity, int width, int height, Messenger messenger) {
		super(activity);
		this.activity = activity;
		this.messenger = messenger;
		designWidth = width;
		designHeight = height;
	}

	protected void buildScene() {
		invalidate();
	}

	protected void addButton(Hotspot button) {
		buttons.add(button);
	}

	/** Sends what (a tapped hotspot's tag) to the activity's Handler. */
	protected void sendMessage(long what) {
		// The tag is cast to int, so only its low 32 bits reach the handler.
		if (messenger != null)
			Log2.sendMessage(messenger, (int) what, 0, 0);
	}

	/** Activates the added hotspot with this tag (an input prompt opens), as a tap would. */
	public void activateInput(int tag) {
		synchronized (lock) {
			for (Hotspot button : buttons)
				if (button.getTag() == tag) {
					// Only the first hotspot with a matching tag is triggered, even if several
					// share it.
					button.trigger();
					return;
				}
		}
	}

	/** Drawn over rootSprite each frame. */
	protected void drawFrame(Canvas canvas) {
	}

	/** A view point in design units. */
	public Point toLocal(float x, float y) {
		// Inverts the scale: at scale 0.5, view point (320, 180) maps to design point (640, 360);
		// the result is truncated to whole units.
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] p = {x, y};
		inverse.mapPoints(p);
		return new Point((int) p[0], (int) p[1]);
	}

	public void release() {
		synchronized (lock) {
			buttons.clear();
			if (rootSprite != null)
				rootSprite.release();
			rootSprite = null;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: a 1920 x 1080 view with a 1280 x 720 design size gives scale 1.5 on both axes;
		// unequal ratios stretch the scene.
		matrix.setScale((float) w / designWidth, (float) h / designHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs the animation update before taking the lock, so each frame draws the updated state.
		ActionRunner.update();
		synchronized (lock) {
			if (rootSprite != null)
				rootSprite.draw(canvas, paint, matrix);
			// drawFrame runs inside the lock, after rootSprite, so its drawing lands on top.
			drawFrame(canvas);
		}
		// Schedules the next frame 16 ms later, so the view keeps redrawing without any outside
		// call to invalidate.
		postInvalidateDelayed(16);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		synchronized (lock) {
			// The last added is on top; an activated one takes the touch.
			for (int i = buttons.size() - 1; i >= 0; --i)
				if (buttons.get(i).handleTouch(e.getX(), e.getY(), e.getAction(), matrix))
					break;
		}
		// Always true, so the view keeps receiving the rest of each gesture even when no hotspot
		// took it.
		return true;
	}
}
