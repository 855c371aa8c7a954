/*
 * Drives every started action once per frame from one static, synchronized registry. start and
 * stop only queue changes in pendingActions and removingActions. update applies those queues
 * before it iterates, so calls made inside an update, such as action.remove() reaching stop, never
 * change activeActions during the loop.
 */
package app.anim;

import java.util.Iterator;
import java.util.LinkedList;

public class ActionRunner {
	
	private static LinkedList<Action> activeActions = new LinkedList<Action>();
	private static LinkedList<Action> pendingActions = new LinkedList<Action>();
	private static LinkedList<Action> removingActions = new LinkedList<Action>();
	
	public static synchronized void start(Action action) {
		if (removingActions.contains(action)) {
			removingActions.remove(action);
		}
		// Starting an action that is already active does not restart it; looping makes update run
		// it once more after it finishes.
		if (activeActions.contains(action)) {
			action.setLooping(true);
			return;
		}
		action.start();
		pendingActions.add(action);
	}
	
	public static synchronized void stop(Action action) {
		if (pendingActions.contains(action)) {
			pendingActions.remove(action);
		}
		action.stop();
		// Also reached when an action in its owner's list ends normally, because update calls
		// action.remove().
		action.onCancel();
		removingActions.add(action);
	}
	
	public static synchronized void update() {
		if (!removingActions.isEmpty()) {
			activeActions.removeAll(removingActions);
			removingActions.clear();
		}
		
		if (!pendingActions.isEmpty()) {
			activeActions.addAll(pendingActions);
			pendingActions.clear();
		}
		
		Action action;
		Iterator<Action> iterator = activeActions.iterator();
		while (iterator.hasNext()) {
			action = iterator.next();
			if (action.isPaused()) {
				continue;
			}
			// A zero-length action finishes in start without being started.
			if (!action.isStarted() && !action.isFinished()) {
				action.start();
				if (!action.isStarted()) {
					continue;
				}
			}
			if (action.isFinished()) {
				if (action.isLooping()) {
					action.setLooping(false);
					action.start();
				} else {
					iterator.remove();
					action.remove();
				}
			} else {
				action.update(System.currentTimeMillis());
			}
		}
	}
}
