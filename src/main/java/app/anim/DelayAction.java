/*
 * Does nothing except report finished once duration milliseconds have passed since start.
 */
package app.anim;

public class DelayAction extends TimedAction {

	public DelayAction(int duration) {
		super(duration);
	}

	@Override
	public void update(long now) {
		if (finished) {
			return;
		}
		if (now - startTime >= duration) {
			finished = true;
		}
	}
	

}
