/*
 * Holds one menu entry's icon, pressed icon, label and id. All are null or 0 until set, and
 * nothing here checks them.
 */
package app.game;

import android.graphics.Bitmap;

/** One entry of a screen's menu: its icon, pressed icon, label and id. */
public class MenuItem {

	private Bitmap icon;
	private Bitmap pressedIcon;
	private String label;
	private int id;

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setPressedIcon(Bitmap pressedIcon) {
		this.pressedIcon = pressedIcon;
	}

	public Bitmap getPressedIcon() {
		return pressedIcon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
