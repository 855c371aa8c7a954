/*
 * Calls its callback once with the owning layer on the first update, then reports finished.
 */
package app.anim;

public class CallbackAction extends Action {

	private Callback callback;

	public CallbackAction(Callback callback) {
		this.callback = callback;
	}
	
	@Override
	public void update(long now) {
		if (finished) {
			return;
		}
		callback.onTarget(owner);
		finished = true;
	}
}
