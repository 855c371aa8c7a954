/*
 * Fades the owner's alpha linearly from its value at start to a target clamped to 0..255, so 300
 * becomes 255. The final value is written in remove, not in update, and manual is passed on so the
 * layer can push the alpha to its children.
 */
package app.anim;

public class AlphaAction extends TimedAction {

	private int fromAlpha;
	private int toAlpha;
	private boolean manual;

	public AlphaAction(int alpha, int duration, boolean manual) {
		super(duration);
		setToAlpha(alpha);
		this.manual = manual;
	}

	@Override
	public void remove() {
		super.remove();
		owner.setAlpha(toAlpha, manual);
	}

	@Override
	public void update(long now) {
		if (finished) {
			return;
		}
		if (now - startTime >= duration) {
			finished = true;
			return;
		}
		float progress = !Float.isNaN(this.progress) ? this.progress : progressAt(now);
		// From 0 to 255 at progress 0.5 this gives 127, because the cast drops the .5.
		int newAlpha = (int) (fromAlpha + (toAlpha - fromAlpha) * progress);
		owner.setAlpha(newAlpha, manual);
	}

	@Override
	public void start() {
		if (duration == 0) {
			finished = true;
			return;
		}
		super.start();
		fromAlpha = owner.getAlpha();
	}

	public void setToAlpha(int alpha) {
		toAlpha = alpha;
		if (alpha < 0) {
			toAlpha = 0;
		} else if (alpha > 255) {
			toAlpha = 255;
		}
	}

}
