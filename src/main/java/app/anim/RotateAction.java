/*
 * Turns the owner's rotation from its angle at start to toAngle over duration, and remove applies
 * the exact target. It writes through setTransform with the owner's current rotation pivot and
 * angles, so neither is reset as setRotation would reset them.
 */
package app.anim;

public class RotateAction extends TimedAction {

	private float fromAngle;
	private float toAngle;

	public RotateAction(float toAngle, int duration) {
		super(duration);
		setToAngle(toAngle);
	}
	
	@Override
	public void remove() {
		super.remove();
		owner.setTransform(
				toAngle, 
				owner.getRotationPivot().x, 
				owner.getRotationPivot().y,
				owner.getRotationX(), 
				owner.getRotationY(), 
				owner.getRotationZ());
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
		float newAngle = fromAngle + (toAngle - fromAngle) * progress;
		owner.setTransform(
				newAngle, 
				owner.getRotationPivot().x, 
				owner.getRotationPivot().y,
				owner.getRotationX(), 
				owner.getRotationY(), 
				owner.getRotationZ());
	}

	@Override
	public void start() {
		if (duration == 0) {
			finished = true;
			return;
		}
		super.start();
		float currentAngle = owner.getRotation();
		// Normalizes the start angle into 0..360 and writes it back: 370.5 becomes 10, losing the
		// fraction, and -30 becomes 330.
		if (currentAngle >= 360) {
			currentAngle = ((int)currentAngle) % 360;
			owner.setTransform(
					currentAngle, 
					owner.getRotationPivot().x, 
					owner.getRotationPivot().y,
					owner.getRotationX(), 
					owner.getRotationY(), 
					owner.getRotationZ());
		} else if (currentAngle < 0) {
			while (currentAngle < 0) {
				currentAngle += 360;
			}
			owner.setTransform(
					currentAngle, 
					owner.getRotationPivot().x, 
					owner.getRotationPivot().y,
					owner.getRotationX(), 
					owner.getRotationY(), 
					owner.getRotationZ());
		}
		// toAngle is not normalized, so a turn from 330 to 0 goes back through 330 degrees.
		fromAngle = currentAngle;
	}
	
	public void setToAngle(float angle) {
		this.toAngle = angle;
	}

}
