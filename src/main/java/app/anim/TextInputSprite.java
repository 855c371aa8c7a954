/*
 * A text field sprite that shows its value through a child TextLabel anchored at its left edge and
 * centred vertically. Every change of text, hint or masking goes through updateDisplay. Empty text
 * shows the hint in the hint colour. Other text shows as written, or as one bullet per character
 * when masked. Focus changes reach an optional listener through notifyFocusGained and
 * notifyFocusLost.
 */
package app.anim;

import android.graphics.Color;
import android.graphics.Rect;

/**
 * Text input field drawn as a sprite. Shows a hint while empty and can
 * mask its contents.
 */
public class TextInputSprite extends Hotspot  {

	private TextInputListener inputListener = null;
	private TextLabel textSprite = null;
	private String text = "";
	private String hint = "";
	private int textColor = Color.BLACK;
	private int hintColor = Color.GRAY;

	private boolean masked = false;
	
	public TextInputSprite(Rect bounds, ViewParams vp) {
		super(bounds, vp);
		// The label fills the field and is anchored by its left-middle point at half the height.
		textSprite = new TextLabel("", new Rect(0, 0, bounds.width(), bounds.height()), vp);
		textSprite.setPivot(0, 0.5f);
		textSprite.setPosition(0, bounds.height() / 2);
		addChild(textSprite);
	}
	
	private void updateDisplay(String text) {
		// The stored text stays the real value, so getText returns unmasked input; only the label
		// shows the mask or hint. Empty text with an empty hint keeps the normal text colour.
		String display = text.length() == 0 ? this.hint : text;
		textSprite.setTextColor(text.length() == 0 && this.hint.length() != 0 ? this.hintColor : this.textColor);
		if (masked && text.length() != 0) { 
			StringBuilder buff = new StringBuilder(text.length()); 
			for (int x=0; x < text.length(); x++)
				buff.append((char)0x25CF);
			display = buff.toString();
		}
		this.text = text;
		this.textSprite.setText(display);
	}
	
	public void setHint(String hint) {
		this.hint = hint;
		updateDisplay(this.text);
	}
	
	public void setMasked(boolean masked) {
		this.masked = masked;
		// Empty text shows the unmasked hint either way, so no refresh is needed.
		if (this.text.length() != 0)
			updateDisplay(this.text);
	}
	
	public void setTextFit(boolean autoFit, float minSize) {
		this.textSprite.setWrap(autoFit, minSize);
	}
	
	public void setText(String text) {
		updateDisplay(text);
	}
	
	public void setListener(TextInputListener listener) {
		this.inputListener = listener;
	}

	public void setTextSize(float size) {
		this.textSprite.setTextSize(size);
	}
	
	@Override
	public void init(ViewParams vp) {
		super.init(vp);
		// Passes the view parameters on to the label once it exists.
		if (this.textSprite != null)
			this.textSprite.init(vp);
	}
	
	protected void notifyFocusGained() {
		if (inputListener != null) 
			inputListener.onFocusGained(this);
	}
	
	protected void notifyFocusLost() {
		if (inputListener != null) 
			inputListener.onFocusLost(this);
	}

	public String getHint() {
		return hint;
	}

	public String getText() {
		return text;
	}
	
	public boolean isMasked() {
		return masked;
	}

}
