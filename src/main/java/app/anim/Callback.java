/*
 * Receives the layer that a CallbackAction is attached to when that action runs.
 */
package app.anim;

public interface Callback {
	public void onTarget(Layer target);
}
