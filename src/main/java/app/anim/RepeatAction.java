/*
 * Runs an inner action repeatedly and counts its completions. Each completion calls
 * inner.remove(), which applies its end value, and then restarts it. With maxRepeats 2, the second
 * completion finishes the repeat; maxRepeats 0 finishes in start without running inner.
 */
package app.anim;

public class RepeatAction extends Action {
	
	private Action inner;
	private int maxRepeats;
	private int repeatCount;
	
	public RepeatAction(Action action, int repeatCount) {
		inner = action;
		maxRepeats = repeatCount;
	}
	
	@Override
	public void remove() {
		super.remove();
		inner.remove();
	}

	@Override
	public void onCancel() {
		inner.onCancel();
	}

	@Override
	public void update(long now) {
		if (finished) {
			return;
		}
		if (inner.isFinished()) {
			inner.remove();
			++repeatCount;
			// a negative maxRepeats repeats forever
			if (maxRepeats >= 0 && repeatCount >= maxRepeats) {
				finished = true;
				return;
			} 
			inner.start();
		}
		// Also runs right after a restart, so the new cycle writes its first value in the same
		// pass.
		inner.update(now);
	}
	
	@Override
	public void setOwner(Layer owner) {
		super.setOwner(owner);
		inner.setOwner(owner);
	}
	
	@Override
	public void start() {
		if (maxRepeats == 0) {
			finished = true;
			return;
		}
		super.start();
		inner.start();
		repeatCount = 0;
	}

}
