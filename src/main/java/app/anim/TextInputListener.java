package app.anim;

/**
 * Notifications for the display widget.
 *
 */
public interface TextInputListener {
	/**
	 * Called when a TextInputSprite gains or loses focus.
	 */
	public void onFocusGained(TextInputSprite item);
	public void onFocusLost(TextInputSprite item);
}
