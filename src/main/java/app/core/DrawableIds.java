/*
 * Holds drawable ids. The app's are 0 until filled in. The icon fields start with platform
 * drawables but are not final, so they can be replaced with the app's own. iconAlert and
 * iconWarning start as the same drawable.
 */
package app.core;

/**
 * Drawable resource ids: the app's, which SplashActivity fills in at start, and the dialog icons,
 * which are the platform's own.
 */
public final class DrawableIds {
	public static int dialogListBackground;
	public static int labelFrame;
	public static int buttonSelector;
	public static int buttonSelector2;
	public static int buttonSelectorDisabled;
	public static int editTextFrame;
	public static int frameBackground;
	public static int cardBackground;
	public static int iconAlert = android.R.drawable.ic_dialog_alert;
	public static int iconError = android.R.drawable.stat_notify_error;
	public static int iconInfo = android.R.drawable.ic_dialog_info;
	public static int iconQuestion = android.R.drawable.ic_menu_help;
	public static int iconQuit = android.R.drawable.ic_lock_power_off;
	public static int iconSettings = android.R.drawable.ic_menu_preferences;
	public static int iconSuccess = android.R.drawable.checkbox_on_background;
	public static int iconWarning = android.R.drawable.ic_dialog_alert;
}
