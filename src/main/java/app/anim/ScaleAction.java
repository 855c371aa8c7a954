/*
 * Scales the owner from its scale at start to the target over duration, and remove applies the
 * exact target. It keeps the owner's current scale pivot, which setScale would reset to the
 * center.
 */
package app.anim;

import android.graphics.PointF;

public class ScaleAction extends TimedAction {

	private float fromScaleX;
	private float fromScaleY;
	private float toScaleX;
	private float toScaleY;

	public ScaleAction(float x, float y, int duration) {
		super(duration);
		setTarget(x, y);
	}

	@Override
	public void remove() {
		super.remove();
		owner.setScaleAndPivot(toScaleX, toScaleY, owner.getScalePivot().x, owner.getScalePivot().y);
	}

	@Override
	public void update(long now) {
		if (finished) {
			return;
		}
		if (now - startTime >= duration) {
			finished = true;
			return;
		}
		float progress = !Float.isNaN(this.progress) ? this.progress : progressAt(now);
		owner.setScaleAndPivot(fromScaleX + (toScaleX - fromScaleX) * progress, fromScaleY + (toScaleY - fromScaleY)
				* progress, owner.getScalePivot().x, owner.getScalePivot().y);
	}

	@Override
	public void start() {
		if (duration == 0) {
			finished = true;
			return;
		}
		super.start();
		PointF scale = owner.getScale();
		// Copied into floats because getScale returns the live PointF that update keeps changing.
		fromScaleX = scale.x;
		fromScaleY = scale.y;
	}

	public void setTarget(float toScaleX, float toScaleY) {
		this.toScaleX = toScaleX;
		this.toScaleY = toScaleY;
	}

}
