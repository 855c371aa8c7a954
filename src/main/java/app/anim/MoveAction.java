/*
 * Moves the owner in a straight line from its position at start to the target over duration, and
 * remove writes the exact target. Interpolated coordinates pass through setPosition(float), so 0
 * to 10 at progress 0.55 gives 5.5, stored as 5.
 */
package app.anim;

public class MoveAction extends TimedAction {

	private int fromX;
	private int fromY;
	private int toX;
	private int toY;

	public MoveAction(int toX, int toY, int duration) {
		super(duration);
		setTarget(toX, toY);
	}
	
	@Override
	public void remove() {
		super.remove();
		owner.setPosition(toX, toY);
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
		owner.setPosition(fromX + (toX - fromX) * progress, fromY + (toY - fromY) * progress);
	}

	@Override
	public void start() {
		if (duration == 0) {
			finished = true;
			return;
		}
		super.start();
		fromX = owner.getX();
		fromY = owner.getY();
	}
	
	public void setTarget(int toX, int toY) {
		this.toX = toX;
		this.toY = toY;
	}

}
