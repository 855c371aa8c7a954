/*
 * Base for steps that last duration milliseconds. A NaN progress means subclasses read the clock:
 * a start at 1000 with duration 200 gives progressAt(1050) of 0.25.
 */
package app.anim;

abstract public class TimedAction extends Action {

	protected int duration;
	protected float progress;

	public TimedAction(int duration) {
		this.duration = duration;
		progress = Float.NaN;
	}
	
	public float progressAt(long now) {
		return (float) (now - startTime) / duration;
	}
	
}
