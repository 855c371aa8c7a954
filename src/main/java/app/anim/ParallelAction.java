package app.anim;

import java.util.ArrayList;

/**
 * Runs all its actions at once. It finishes on the first update that finds every action finished.
 */
public class ParallelAction extends Action {
	
	private ArrayList<Action> actions = new ArrayList<Action>();

	public ParallelAction(ArrayList<Action> actions) {
		this.actions = actions;
	}

	@Override
	public void onCancel() {
		for (Action action : actions) {
			action.onCancel();
		}
	}

	@Override
	public void update(long now) {
		if (finished) {
			return;
		}
		boolean allFinished = true;
		for (Action action : actions) {
			if (action.isStarted()) {
				if (!action.isFinished()) {
					allFinished = false;
					action.update(now);
					if (action.isFinished()) {
						// Each action is removed as soon as it finishes; the others keep running.
						action.remove();
					}
				}
			} else if (!action.isFinished()) {
				action.start();
			}
		}
		if (allFinished) {
			finished = true;
		}
	}

	@Override
	public void setOwner(Layer owner) {
		super.setOwner(owner);
		for (Action action : actions) {
			action.setOwner(owner);
		}
	}

	@Override
	public void start() {
		if (actions.isEmpty()) {
			finished = true;
			return;
		}
		super.start();
		for (Action action : actions) {
			action.start();
			// A zero-length action finishes in start without being started; it is removed here,
			// which applies its end value, as update removes the others when they finish.
			if (action.isFinished()) {
				action.remove();
			}
		}
	}
}
