/*
 * Runs its actions one after another on the shared owner. Each update drives the current step;
 * when that step finishes it is removed, applying its end value, and the next one starts at once.
 * A step that has not started, as when its owner could not draw, is started on the next update. An
 * empty list finishes in start.
 */
package app.anim;

import java.util.ArrayList;

public class SequenceAction extends Action {
	
	private int index;
	private ArrayList<Action> actions;

	public SequenceAction(ArrayList<Action> actions) {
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
		if (index >= actions.size()) {
			finished = true;
			return;
		}
		Action current = actions.get(index);
		if (current.isStarted() || current.isFinished()) {
			current.update(now);
			if (current.isFinished()) {
				current.remove();
				++index;
				if (index < actions.size()) {
					actions.get(index).start();
				}
			}
		} else {
			current.start();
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
		index = 0;
		actions.get(index).start();
	}
}
