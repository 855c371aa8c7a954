/*
 * Rotates by deltaAngle from the normalized start angle: a rotation of -30 with delta 90 targets
 * 420.
 */
package app.anim;

public class RotateByAction extends RotateAction {

	private float deltaAngle;
	
	public RotateByAction(float deltaAngle, int duration) {
		super(0, duration);
		this.deltaAngle = deltaAngle;
	}

	@Override
	public void start() {
		super.start();
		setToAngle(owner.getRotation() + deltaAngle);
	}

}
