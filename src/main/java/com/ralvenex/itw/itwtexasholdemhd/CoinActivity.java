/*
 * Shows a coin screen: a 1280x720 sprite scene with menu and back buttons, with a web page from
 * the app's own site laid over it. Taps on the buttons and signals from the page become message
 * codes that ActivityHandler turns into screen changes or the in-game menu. When the page starts
 * loading a URL on the app's host, its query values update the player's points, show an exchange
 * message or ask for logout. onCreate builds the handler and messenger first, then the web view,
 * then the scene placed beneath it.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.core.AppHelper;
import app.core.StringIds;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;

import app.game.InfoSprite;
import app.game.MenuItem;

import app.poker.game.NetworkHub;

import app.util.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CoinActivity extends BaseActivity {
	
	/**
	 * Scene laid out in a fixed 1280x720 space; the constructor builds it while holding lock, and
	 * refreshInfo takes the same lock.
	 */
	protected class MainScene extends BaseScreen {
	
		private InfoSprite infoBackground = null;
		
		public MainScene(BaseActivity act, Messenger messenger) {
			super(act, 1280, 720, messenger);
			
			synchronized (lock) {
				buildScene();
			}
		}
		
		@Override
		protected void buildScene() {
			rootSprite = new Sprite();
			
			Sprite background = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
			// Scales the decoded image to fill the scene, for example a 640x360 image gets a scale
			// of 2.0 on both axes.
			background.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth,
					720.0f / AppHelper.decodeOptions.outHeight, 0, 0);
			background.setRecycleOnDestroy(true);
			background.setPosition(0, 0);
			rootSprite.addChild(background);
			
			infoBackground = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));
			infoBackground.refresh();
			rootSprite.addChild(infoBackground);
			
			FrameSprite menuButton = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions), 
					AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
			// Pivot (0,1) pins the button's bottom-left corner to the scene's bottom-left corner
			// at (0,720).
			menuButton.setPosition(0, 720);
			menuButton.setPivot(0.0f, 1.0f);
			menuButton.setTag(900L);
			menuButton.setListener(new SpriteTapListener() {
				
				@Override
				public void onTapped(Hotspot hotspot) {
					// Posts the work to the activity's handler instead of running it in the tap
					// callback; tag 900 is also mapped to showMenu in ActivityHandler.
					CoinActivity.this.handler.post(new Runnable() {
						
						@Override
						public void run() {
							AppHelper.playSound();
							CoinActivity.this.showMenu(true);
						}
					});
				}
			});
			rootSprite.addChild(menuButton, 100);
			addButton(menuButton);
			
			ButtonSprite backButton = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions), 
					AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
			// Pivot (1,1) pins the bottom-right corner to the scene's corner; z-order 100 keeps
			// both buttons above the background and info sprite.
			backButton.setPosition(1280, 720);
			backButton.setPivot(1.0f, 1.0f);
			backButton.setTag(901L);
			backButton.setListener(new SpriteTapListener() {
				
				@Override
				public void onTapped(Hotspot hotspot) {
					AppHelper.playSound();
					// Passes on the tag 901, which ActivityHandler turns into opening Xa_s.
					sendMessage(hotspot.getTag());
				}
			});
			rootSprite.addChild(backButton, 100);
			addButton(backButton);
			
			super.buildScene();
		}
		
		/**
		 * Called when the web page reports points; skips the refresh if buildScene has not yet
		 * created the info sprite.
		 */
		protected void refreshInfo() {
			synchronized (lock) {
				if (infoBackground != null) {
					infoBackground.refresh();
				}
			}
		}
	}
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a closed activity alive; once
	 * it is gone, every message falls through to the default handling.
	 */
	static class ActivityHandler extends Handler {
		
		private final WeakReference<CoinActivity> activityRef;

	    ActivityHandler(CoinActivity activity) {
	        super();
	        activityRef = new WeakReference<CoinActivity>(activity);
	    }

	    @Override
		public void handleMessage(Message msg) {
        	BaseActivity act = activityRef.get();
        	
        	if (act != null) {
	    	    switch (msg.what) {
	    	    // logout
	    	    case -1:
	    	    	act.openActivity(MainMenuActivity.class);
	    	    	return;
	    	    	
	    	    case 0:
	    	    	act.openActivity(Xa_s.class);
	    	    	return;
	    	    	
	    	    // menu button
	    	    case 900:
	    	    	act.showMenu(true);
	    	    	return;
	    	    	
	    	    // back button
	    	    case 901:
	    	    	act.openActivity(Xa_s.class);
	    	    	return;
			    }
        	}
        	
        	super.handleMessage(msg);
		};
	};
	
	private Messenger messenger;
	/**
	 * Points amount given by an "addpoint" query value, kept only until the exchange message has
	 * been shown, then reset to 0.
	 */
	protected long pendingPoints = 0;
	
	/**
	 * Compares hosts case-insensitively; a URL with no host, or a base URL that is null
	 * (String.valueOf makes it the text "null", which has no host), never matches.
	 */
	private static boolean isAppOrigin(String url) {
		String host = Uri.parse(url).getHost();
		String baseHost = Uri.parse(String.valueOf(AppHelper.baseWebUrl)).getHost();
		return host != null && baseHost != null && host.equalsIgnoreCase(baseHost);
	}
	
	private void showWebView() {
		// Maps the 1280x720 layout to real pixels, for example on a 1920x1080 screen: left 150,
		// top 315, width 1620, height 592 (592.5 cut to an int).
		final int left = (int)(AppHelper.screenWidth / 1280.0f * 100.0f);
		final int top = (int)(AppHelper.screenHeight / 720.0f * 210.0f);
		final int width = (int)(AppHelper.screenWidth / 1280.0f * 1080.0f);
		final int height = (int)(AppHelper.screenHeight / 720.0f * 395.0f);
		
		WebView webView = AppHelper.createWebView(this);
		final BaseActivity act = this;
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {				
				String[] arr = url.split("\\?", 2);
				
				if (arr.length > 1 && isAppOrigin(url)) {
					arr = arr[1].split("&", -1);
					boolean logout = false;
					
					for (String str : arr) {
						// The limit of 2 keeps any later "=" inside the value; pieces with no "=",
						// such as trailing empties kept by the -1 limit, are skipped.
						String[] pair = str.split("=", 2);
						
						if (pair.length > 1) {
							switch (pair[0]) {
							case "point":
								// Adds straight to the stored total, unlike "addpoint", which only
								// sets the amount shown in the message.
								NetworkHub.selfStats.addPoints(Long.parseLong(pair[1]));
								((MainScene)screen).refreshInfo();
								break;
								
							case "addpoint":
								pendingPoints = Long.parseLong(pair[1]);
								break;
								
							case "logout":
								logout = "1".equals(pair[1]);
								break;
								
							default:
								break;
							}
						}
					}
					
					// Runs after every pair is read, so with "point=100&addpoint=100" the message
					// shows 100 and the total that already includes it.
					if (pendingPoints > 0) {
			        	String msg = String.format(getString(R.string.exchange_success), pendingPoints, NetworkHub.selfStats.getPoints()); 
			        	AppHelper.showMessageDialog(act, act.getString(R.string.exchange_title), msg);
			        	pendingPoints = 0;
			        }
					
					if (logout) {
			        	// Sends code -1, which ActivityHandler turns into opening
			        	// MainMenuActivity.
			        	Log2.sendMessage(messenger, -1, 0, 0);
			        }
				}
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only host lookup failures and timeouts replace the page with the no-network
				// text; other errors get the default handling.
				if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
					view.loadDataWithBaseURL(null, getString(StringIds.noNetwork), "text/html", "UTF-8", null);
				} else {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

		    @TargetApi(23)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Forwards only main-frame errors to the older callback, so a failed image or
				// script does not replace the whole page.
				if (request.isForMainFrame())
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				try {
					AlertDialog.Builder dlg = new AlertDialog.Builder(act);
					
					dlg.setTitle(act.getString(R.string.app_name));
					dlg.setMessage(message);
					dlg.setPositiveButton(act.getString(R.string.alert_dlg_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.playSound();
							result.confirm();
						}
					});
					
					dlg.setNegativeButton(act.getString(R.string.alert_dlg_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.playSound();
							result.cancel();
						}
					});
					dlg.show();
				}
				catch (Exception e) {
					Log2.logException(e);	
				}
				
				return true;
			}
		});

		FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
		layParams.leftMargin = left;
		layParams.topMargin = top;
		webView.setLayoutParams(layParams);

		// load URL
		String url = AppHelper.baseWebUrl + AppHelper.coinsPagePath;
		// The 0 and the pixel width and height are passed to AppHelper.buildUrl along with the
		// page address.
		webView.loadUrl(AppHelper.buildUrl(url, 0, width, height, ""));
		
		// The web view is added before the scene, and onCreate then puts the scene at index 0 so
		// the page stays on top.
		rootLayout.addView(webView);
	}

	@Override
	public void handleMenuItem(MenuItem item) {
		// Both music ids toggle, because buildMenu shows only one of them depending on the current
		// music state; every id, handled or not, also reaches the base class.
		int id = item.getId();
		
		switch (id) {
		// change language
		case 1506:
			AppHelper.showLanguageDialog(this);
			break;
			
		// music off / music on
		case 1501:
		case 1502:
			AppHelper.toggleMusic(this);
			break;
			
		// service
		case 1503:
			AppHelper.showContactDialog(this, false);
			break;
			
		// notice
		case 1511:
			// Records this class in targetClass before opening Xa_n.
			AppHelper.targetClass = this.getClass();
			openActivity(Xa_n.class);
			break;
			
		// exit
		case 1507:
			AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
			break;
		}
		
		super.handleMenuItem(item);
	}
	
	@Override
	protected boolean buildMenu(ArrayList<MenuItem> menuItems, int cols, int rows) {
		int id;
		MenuItem item;
		
		item = new MenuItem();
		// With music on the item offers "music off" (1501), otherwise "music on" (1502).
		if (AppHelper.musicOn) {
			item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			item.setLabel(getString(R.string.menu_txt_musicoff));
			id = 1501;
		}
		else {
			item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
			item.setLabel(getString(R.string.menu_txt_musicon));
			id = 1502;
		}
		item.setId(id);
		menuItems.add(item);
		
		item = new MenuItem();
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_service));
		item.setId(1503);
		menuItems.add(item);
		
		item = new MenuItem();
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_notice));
		item.setId(1511);
		menuItems.add(item);
		
		item = new MenuItem();
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_exit));
		item.setId(1507);
		menuItems.add(item);
		
		// Always passes a 5 by 5 grid, not the cols and rows it was given.
		return super.buildMenu(menuItems, 5, 5);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// These flags are assigned before super.onCreate runs.
    	allowRotate = false;
    	hasMenu = true;
    	backEnabled = false;
    	bannerBit = 2048L;
    	adMode = AppHelper.onlineAd;
    	
        super.onCreate(savedInstanceState);
        // With adMediationType 0 nothing of the screen is built.
        if (AppHelper.adMediationType == 0) {
        	return;
        }
        
        // Builds only on a fresh start; handler and messenger come first because the web client's
        // logout sends through the messenger.
        if (savedInstanceState == null) {
        	handler = new ActivityHandler(this);
    	    messenger = new Messenger(handler);
    	    
    	    showWebView();
    	    
    		screen = new MainScene(this, messenger);
            rootLayout.addView(screen, 0);
    		
    		initLayout();
        }
    }
}
