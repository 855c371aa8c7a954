/*
 * Shows the member's nickname and points as two white, shadowed labels on the background bitmap.
 * The constructor styles the labels and adds them as children. refresh reads the shared AppHelper
 * and NetworkHub values each time it is called.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.anim.Sprite;
import app.anim.TextLabel;
import app.core.AppHelper;
import app.poker.game.NetworkHub;

import java.util.Locale;

/** The member screens' player-info header: the member's nickname and points on its background. */
public class InfoSprite extends Sprite {

	private final TextLabel name = new TextLabel("");
	private final TextLabel points = new TextLabel("");

	public InfoSprite(Bitmap background) {
		super(background);
		for (TextLabel label : new TextLabel[] {name, points}) {
			label.setPivot(0, 0.5f);
			label.setTextColor(Color.WHITE);
			label.setShadow(1, 0, 1, Color.BLACK);
			label.setTextSize(30);
			addChild(label);
		}
	}

	/** Shows the member's current nickname and points. */
	public void refresh() {
		name.setText(AppHelper.nickname);
		// For example, 1234567 points shows as "1,234,567". Locale.US keeps the comma on every
		// device.
		points.setText(String.format(Locale.US, "%,d", NetworkHub.selfStats.getPoints()));
		// Positions come from the sprite's current size. With 600 x 80, the name sits at (40, 40)
		// and the points at (340, 40).
		name.setPosition(40, getHeight() / 2);
		points.setPosition(getWidth() / 2 + 40, getHeight() / 2);
	}
}
