/*
 * onCreate applies the protected settings to the window, then creates the root layout and the menu
 * that the subclass uses. The menu key goes to showMenu. Back first closes an open menu and
 * otherwise sends message 0 to the subclass's handler. Menu taps return through handleMenuItem.
 * onResume restarts the music where playMusic is set, and onDestroy releases the screen.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.core.AppHelper;
import app.game.MenuItem;

import java.util.ArrayList;

/**
 * The screens' base: a full-screen activity holding a FrameLayout root, the screen's Handler, its
 * BaseScreen and the menu. A subclass sets the settings below before super.onCreate, adds its
 * screen to rootLayout and then calls initLayout.
 */
public class BaseActivity extends Activity implements MenuManager.MenuListener {

	protected boolean hasMenu = true;		// the menu key opens the menu
	protected boolean showTitle = false;
	protected boolean fullScreen = true;
	protected boolean allowRotate = false;	// both landscape sides, else the one
	protected boolean backEnabled = true;	// the back key sends 0 to the handler
	protected boolean keepScreenOn = false;
	protected boolean bannerEnabled = true;
	protected boolean playMusic = false;	// the music plays on resume
	/** This screen's bit in AppHelper.bannerFlags: the banner shows where it is set. */
	protected long bannerBit = 0;
	/** AppHelper.onlineAd or singleAd; 0 shows no banner. */
	protected int adMode = 0;

	protected FrameLayout rootLayout;
	protected Handler handler;
	protected BaseScreen screen;
	protected MenuManager menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is why the window settings
		// come first and the root layout after them.
		super.onCreate(savedInstanceState);
		if (!showTitle)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (fullScreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// With allowRotate the sensor picks either landscape side; otherwise the screen stays in
		// the one standard landscape side.
		setRequestedOrientation(allowRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
		// The activity is passed both as the menu's activity and as its listener, so taps come
		// back to handleMenuItem here.
		menu = new MenuManager(this, this, getLayoutInflater());
		// A process started again past the splash has none of its settings: start from the splash.
		if (AppHelper.adMediationType == 0)
			openActivity(SplashActivity.class);
	}

	/** Called once the screen is in rootLayout: the banner, where this screen shows one. */
	protected void initLayout() {
		// The banner needs all three conditions: with bannerBit 4 and bannerFlags 6, 6 & 4 = 4 is
		// nonzero and the banner loads; with bannerFlags 2 the result is 0 and none loads.
		if (bannerEnabled && adMode != 0 && (AppHelper.bannerFlags & bannerBit) != 0)
			AppHelper.loadBannerAd(this, rootLayout, false);
	}

	/** Opens another screen in place of this one. */
	protected void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
		// finish removes this activity, so back from the new screen does not return here.
		finish();
	}

	/**
	 * Hides the menu if it shows (true); else, if show, builds and shows it (true when shown).
	 */
	protected boolean showMenu(boolean show) {
		// An open menu is always closed first, so a second menu-key press or back closes the menu
		// without showing it again.
		if (menu.isShowing()) {
			menu.hide();
			return true;
		}
		// The base buildMenu receives an empty list and returns false, so nothing shows unless a
		// subclass adds items; the grid is laid out as 4 columns by 4 rows.
		if (!show || !buildMenu(new ArrayList<MenuItem>(), 4, 4))
			return false;
		menu.show(rootLayout);
		return true;
	}

	/** Subclasses add their items, then hand them here to lay out; false shows no menu. */
	protected boolean buildMenu(ArrayList<MenuItem> items, int cols, int rows) {
		menu.setColumns(cols);
		menu.setRows(rows);
		menu.setItems(items);
		// false for an empty list keeps an empty dim layer from showing.
		return !items.isEmpty();
	}

	/** A menu item was tapped; subclasses act on its id, then call this. */
	@Override
	public void handleMenuItem(MenuItem item) {
		// MenuManager already hides the menu before it calls this, so this call only covers
		// callers that skip that path.
		menu.hide();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is consumed even when hasMenu is false, so the framework never handles it
		// for these screens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (hasMenu)
				showMenu(true);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// showMenu(false) only closes an open menu, so back then does nothing else; the message
		// needs backEnabled and a handler.
		if (!showMenu(false) && backEnabled && handler != null)
			handler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (playMusic)
			AppHelper.playMusic(this);
	}

	@Override
	protected void onDestroy() {
		// The screen's sprites and hotspots are released before the activity itself is torn down.
		if (screen != null)
			screen.release();
		super.onDestroy();
	}
}
