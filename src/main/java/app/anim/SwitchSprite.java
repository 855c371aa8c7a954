/*
 * A two-position switch. Each activation flips toggleState, which selects one of two three-frame
 * sets. Within the chosen set, the base state still picks released, pressed or disabled.
 */
package app.anim;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Six frames: 0–2 hold the On bitmaps and 3–5 the Off ones. The index is getState() + toggleState * 3,
 * so when toggled, a pressed state of 1 draws frame 4, pressedOff.
 */
public class SwitchSprite extends FrameSprite {

	private int toggleState = 0;
	
	public SwitchSprite(Bitmap releasedOn, Bitmap pressedOn, Bitmap releasedOff, Bitmap pressedOff) {
		this(releasedOn, pressedOn, null, releasedOff, pressedOff, null, null);
	}
	
	public SwitchSprite(Bitmap releasedOn, Bitmap pressedOn, Bitmap disabledOn, Bitmap releasedOff, Bitmap pressedOff, Bitmap disabledOff, ViewParams vp) {
		// Uses the Rect constructor so that it can allocate six frames itself before filling them.
		super(new Rect(0, 0, releasedOn.getWidth(), releasedOn.getHeight()));
		allocateFrames(6, vp);
		this.setUseSourceRect(false);
		this.setRecycleOnDestroy(true);
		setSwitchFrames(releasedOn, pressedOn, disabledOn, releasedOff, pressedOff, disabledOff);
	}

	public boolean isToggled() {
		return toggleState == 1;
	}
	
	public void setToggled(boolean enabled) {
		toggleState = enabled ? 1 : 0;
	}
	
	public void setSwitchFrames(Bitmap releasedOn, Bitmap pressedOn, Bitmap disabledOn, Bitmap releasedOff, Bitmap pressedOff, Bitmap disabledOff) {
		// The base call sets frames 0–2 and sourceRect, recycling any old frames first when
		// recycling is on. The Off bitmaps then go into 3–5.
		super.setFrames(releasedOn, pressedOn, disabledOn);
		this.frames[4] = pressedOff;
		this.frames[5] = disabledOff;
		this.frames[3] = releasedOff;
	}
	
	@Override
	protected void onActivate() {
		// Flips toggleState between 0 and 1.
		toggleState = 1 - toggleState;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling is refused unless both positions have a disabled bitmap, so neither frame 2
		// nor frame 5 can be selected empty.
		if (enabled == false && (frames[2] == null || frames[5] == null))
			return;
		super.setEnabled(enabled);
	}

	@Override
	protected int getFrameIndex() {
		return getState() + (toggleState * 3);
	}
	
	
}
