/*
 * Callback that tapped sprites, such as ButtonSprite, invoke with themselves.
 */
package app.anim;

public interface SpriteTapListener {
	public void onTapped(Hotspot sprite);
}
