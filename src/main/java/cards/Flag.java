/*
 * Holds one boolean that starts and resets to false; onSet and onClear have empty bodies and
 * setValue does not call them.
 */
package cards;

public class Flag {
	
	public boolean value;
	
	public Flag() {
		reset();
	}
	
	public boolean getValue()
	{
		return value;
	}
	
	public void setValue(boolean newValue) {
		value = newValue;
	}
	
	public void reset() {
		value = false;
	}
	
	public void onSet(boolean oldValue) {}
	public void onClear(boolean oldValue) {}
}
