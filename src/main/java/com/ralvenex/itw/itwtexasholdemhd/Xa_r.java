/*
 * Shows an information page: a WebView loading the ranking page URL is laid over a 1280x720 sprite
 * scene that holds only the background, the info strip and two buttons. onCreate builds an
 * InfoHandler and its Messenger first, then the WebView and the scene, and both send codes through
 * that Messenger. The WebView client checks each started page for a logout=1 query parameter and,
 * when it finds one, sends -1 so the handler opens MainMenuActivity. Back (901) and 0 open Xa_s,
 * and 900 opens the popup menu, whose items and ids match the payment screen's.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.core.AppHelper;
import app.core.StringIds;
import app.game.InfoSprite;
import app.game.MenuItem;

import app.util.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Xa_r extends BaseActivity {
	/**
	 * Shared by the scene and the WebView client. onCreate assigns it before createWebView, so
	 * page callbacks have a Messenger to send through.
	 */
	private Messenger messenger;

	/**
	 * Create web view to load web page
	 */
	private void createWebView() {
		String url;
		int width, height, x, y;

		// Maps a design rectangle at (100,210) of size 1080x395 on the 1280x720 layout to real
		// pixels. For example, on a 1920x1080 screen the factor 1.5 gives x 150, y 315, width 1620
		// and height 592, with 592.5 truncated by the int cast.
		x = (int) (AppHelper.screenWidth / 1280f * 100f);
		y = (int) (AppHelper.screenHeight / 720f * 210f);
		width = (int) (AppHelper.screenWidth / 1280f * 1080f);
		height = (int) (AppHelper.screenHeight / 720f * 395f);

		final WebView webView = AppHelper.createWebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String urlString,
					Bitmap favicon) {
				boolean loggedOut = false;
				String params[];
				// Only the text after the first '?' is scanned, so a URL without a query skips the
				// check.
				String query[] = urlString.split("\\?", 2);
				if (query.length > 1) {
					// Each pair is split on its first '=' only. If logout appears more than once
					// the last occurrence decides, and any value other than exactly "1" clears the
					// flag.
					params = query[1].split("&", -1);
					for (String param : params) {
						query = param.split("=", 2);
						if (query.length > 1) {
							if (query[0].equals("logout")) {
								loggedOut = "1".equals(query[1]);
							}
						}
					}
					if (loggedOut) {
						// The handler treats -1 as a switch to MainMenuActivity.
						Log2.sendMessage(messenger,
								-1, 0, 0);
					}
				}
				// Super is called whether or not a logout was detected, so the page load
				// continues.
				super.onPageStarted(view, urlString, favicon);
			}

			@Override
			public void onReceivedError(WebView webView, int errorCode,
					String description, String failingUrl) {
				// Host lookup and timeout failures replace the page with the noNetwork string
				// rendered as HTML. Other codes keep the default WebViewClient handling.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP ||
						errorCode == WebViewClient.ERROR_TIMEOUT) {
					webView.loadDataWithBaseURL(null, getString(StringIds.noNetwork),
							"text/html", "UTF-8", null);
				} else {
					super.onReceivedError(webView, errorCode,
							description, failingUrl);
				}
			}

			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView webView,
										WebResourceRequest request,
										WebResourceError error) {
				// On API 23 and up, errors arrive here. Only main-frame failures are forwarded to
				// the older overload, so a failed sub-resource does not replace the whole page.
				if (request.isForMainFrame())
				onReceivedError(webView, error.getErrorCode(),
						error.getDescription().toString(),
						request.getUrl().toString());
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		// START|TOP gravity makes the margins measure from the top-left corner of rootLayout.
		FrameLayout.LayoutParams params =
				new FrameLayout.LayoutParams(width, height,
						Gravity.START | Gravity.TOP);
		params.leftMargin = x;
		params.topMargin = y;
		webView.setLayoutParams(params);
		// The URL is built with the WebView's pixel width and height, not the design size.
		url = AppHelper.buildUrl(
				AppHelper.baseWebUrl + AppHelper.rankingPagePath,
				0, width, height, "");
		webView.loadUrl(url);
		rootLayout.addView(webView);
	}

	/**
	 * Method to handle menu popup items clicked events
	 * 
	 * @param menuItem
	 *            menu item object
	 */
	@Override
	public void handleMenuItem(MenuItem menuItem) {
		// Same id mapping as the payment screen's menu, and the quit dialog here is also given
		// Xa_py.class.
		switch (menuItem.getId()) {
			case 1511 : {
				AppHelper.targetClass = this.getClass();
				openActivity(Xa_n.class);
				break;
			}
			case 1501 :
			case 1502 : {
				AppHelper.toggleMusic(this);
				break;
			}
			case 1503 : {
				AppHelper.showContactDialog(this, false);
				break;
			}
			case 1506 : {
				AppHelper.showLanguageDialog(this);
				break;
			}
			case 1507 : {
				AppHelper.showQuitDialog(this, NotificationReceiver.class,
						Xa_py.class);
				break;
			}
			default :
				break;
		}
		super.handleMenuItem(menuItem);
	}

	/**
	 * Method for build menu popup
	 * 
	 * @param items
	 * 			list the menu items are added to
	 * @param cols
	 * 			not used, 5 is passed to the base implementation
	 * @param rows
	 * 			not used, 5 is passed to the base implementation
	 * @return boolean
	 */
	@Override
	protected boolean buildMenu(ArrayList<MenuItem> items, int cols, int rows) {
		MenuItem menuItem;
		menuItem = new MenuItem();
		// The music item shows the action opposite to the current state; both ids toggle in
		// handleMenuItem.
		if (AppHelper.musicOn) {
			menuItem.setIcon(AppHelper.menuImages
							.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			menuItem.setPressedIcon(AppHelper.menuImages
					.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			menuItem.setLabel(getString(R.string.menu_txt_musicoff));
			menuItem.setId(1501);
		} else {
			menuItem.setIcon(AppHelper.menuImages
							.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			menuItem.setPressedIcon(AppHelper.menuImages
					.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
			menuItem.setLabel(getString(R.string.menu_txt_musicon));
			menuItem.setId(1502);
		}
		items.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setIcon(AppHelper.menuImages
						.loadBitmap("menu_service.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages
				.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_service));
		menuItem.setId(1503);
		items.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setIcon(AppHelper.menuImages
						.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages
				.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_notice));
		menuItem.setId(1511);
		items.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setIcon(AppHelper.menuImages
						.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages
				.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_exit));
		menuItem.setId(1507);
		items.add(menuItem);

		// The caller's cols and rows are ignored, and the base always gets 5 and 5.
		return super.buildMenu(items, 5, 5);
	}

	/**
	 * Initialize the contents of the Activity
	 * 
	 * @param savedInstanceState
	 *            Bundle of saved data
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hasMenu = true;
		backEnabled = true;
		bannerEnabled = false;
		bannerBit = 16384L;
		// adMode is copied from AppHelper.onlineAd while the banner stays disabled.
		adMode = AppHelper.onlineAd;
		super.onCreate(savedInstanceState);
		// The code below runs only when adMediationType is nonzero and the activity starts fresh.
		// On a restore, no WebView or scene is created here.
		if (AppHelper.adMediationType != 0 && savedInstanceState == null) {
			handler = new InfoHandler(this);
			// Stored in the field before createWebView, so the WebView client's logout check has a
			// target.
			messenger = new Messenger(handler);
			createWebView();
			screen = new InfoScene(this, messenger);
			// Index 0 places the scene below the WebView added in createWebView, so the page draws
			// over the sprite background.
			rootLayout.addView(screen, 0);
			initLayout();
		}
	}

	/**
	 * A BaseScreen view with a info scene
	 * 
	 */
	protected class InfoScene extends BaseScreen {
		/**
		 * Constructor with parameters
		 * 
		 * @param baseActivity
		 *            activity owning this view
		 * @param messenger
		 *            Messenger object
		 */
		public InfoScene(BaseActivity baseActivity, Messenger messenger) {
			// This 1280x720 design space matches the factors createWebView uses to place the page.
			super(baseActivity, 1280, 720, messenger);
			synchronized (lock) {
				buildScene();
			}
		}

		/**
		 * Overridden method of BaseScreen to build the animation scene elements
		 */
		@Override
		protected void buildScene() {
			Sprite sprite;
			rootSprite = new Sprite();

			sprite = new Sprite(AppHelper.menuImages
					.loadBitmap("common.jpg", AppHelper.decodeOptions));
			// Scaling uses the dimensions left in decodeOptions by the common.jpg load just before
			// it, stretching the image over 1280x720 from the top-left corner.
			sprite.setScaleAndPivot(1280f / AppHelper.decodeOptions.outWidth,
					720f / AppHelper.decodeOptions.outHeight, 0, 0);
			sprite.setRecycleOnDestroy(true);
			sprite.setPosition(0, 0);
			rootSprite.addChild(sprite);

			InfoSprite infoSprite = new InfoSprite(
					AppHelper.menuImages
							.loadBitmap("infobg.png", AppHelper.decodeOptions));
			infoSprite.refresh();
			rootSprite.addChild(infoSprite);

			FrameSprite menuButton = new FrameSprite(
					AppHelper.menuImages.loadBitmap("menubtn.png",
							AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap(
							"menubtn2.png", AppHelper.decodeOptions));
			menuButton.setPosition(0, 720);
			menuButton.setPivot(0f, 1f);
			menuButton.setTag(900L);
			menuButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot h) {
					// Posted to the handler instead of sending tag 900, so showMenu runs on the
					// handler's thread.
					Xa_r.this.handler.post(new Runnable() {
						@Override
						public void run() {
							AppHelper.playSound();
							Xa_r.this.showMenu(true);
						}
					});
				}
			});
			rootSprite.addChild(menuButton, 100);
			addButton(menuButton);

			ButtonSprite backButton = new ButtonSprite(
					AppHelper.menuImages.loadBitmap(
							"backbtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap(
							"backbtn2.png", AppHelper.decodeOptions));
			backButton.setPosition(1280, 720);
			backButton.setPivot(1f, 1f);
			backButton.setTag(901L);
			backButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot h) {
					AppHelper.playSound();
					// Unlike the payment screen, this back button sends its tag, 901, which the
					// handler maps to Xa_s.
					InfoScene.this.sendMessage(h.getTag());
				}
			});
			rootSprite.addChild(backButton, 100);
			addButton(backButton);

			super.buildScene();
		}
	}

	/**
	 * Handler object to handle event messages from animation scene
	 * 
	 */
	static class InfoHandler extends Handler {
		private final WeakReference<Xa_r> activity;

		/**
		 * Constructor with one parameter
		 * 
		 * @param infoActivity
		 *            Activity object
		 */
		InfoHandler(Xa_r infoActivity) {
			activity = new WeakReference<Xa_r>(infoActivity);
		}

		/**
		 * Handles relevant action command messages send by animation scene
		 */
		@Override
		public void handleMessage(Message msg) {
			// Held weakly so pending messages do not keep the activity reachable. Once it has been
			// collected, messages get the default Handler behaviour.
			Xa_r infoActivity = activity.get();
			if (infoActivity == null) {
				super.handleMessage(msg);
				return;
			}
			if (msg.what == 901) {
				infoActivity.openActivity(Xa_s.class);
			} else if (msg.what == 900) {
				infoActivity.showMenu(true);
			} else if (msg.what == 0) {
				infoActivity.openActivity(Xa_s.class);
			} else if (msg.what == -1) {
				infoActivity.openActivity(MainMenuActivity.class);
			} else {
				super.handleMessage(msg);
			}
		}
	}
}
