/*
 * Holds dialog layout resource ids; each reads 0, which matches no resource, until the app fills
 * it in.
 */
package app.secrets;

/**
 * Resource ids of the dialog layout, which the app fills in at start.
 */
public final class DialogIds {
	public static int layout;
	public static int title;
	public static int icon;
	public static int message;
	public static int body;
	public static int positive;
	public static int negative;
	public static int neutral;
	public static int animationStyle;
}
