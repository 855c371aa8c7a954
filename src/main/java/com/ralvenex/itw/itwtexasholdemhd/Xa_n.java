/*
 * Shows a notices web page in a WebView placed over a 1280x720 sprite scene that has menu and back
 * buttons. onCreate takes the return screen from AppHelper.targetClass and clears it. It then
 * creates NoticeHandler and its Messenger, adds the WebView, and adds the scene beneath it. The
 * WebView client checks each started URL for a logout parameter and reports it as message -1. It
 * also replaces the page with a no-network notice on timeouts and host-lookup failures.
 * NoticeHandler maps -1 to the main menu and back (0 or 901) to returnTarget, or to Xa_s when none
 * was set.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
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

public class Xa_n extends BaseActivity {

    /**
     * Sprite scene drawn under the WebView; it builds itself from the constructor without taking a
     * lock.
     */
    protected class NoticeScene extends BaseScreen {
    	
    public NoticeScene(BaseActivity context, Messenger messageChannel){
    		super(context, 1280, 720, messageChannel);
    		
    		buildScene();
    }

    @Override
	protected void buildScene() {
		Sprite background;
			
		rootSprite = new Sprite();
		
		background = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
		background.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth, 720.0f / AppHelper.decodeOptions.outHeight, 0, 0);
		background.setVisible(true);
		background.setPosition(0, 0);
		rootSprite.addChild(background);
		
		// The info strip is only added for a logged-in user (userId above 0); loadWebPanel moves
		// the web panel down by the same 90 design pixels in that case.
		if(AppHelper.userId > 0) {
			InfoSprite infoSprite = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));

			infoSprite.refresh();
			rootSprite.addChild(infoSprite);
		}

		FrameSprite menuButton = new FrameSprite(
				AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
				AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions)
				);
		menuButton.setPosition(0, 720);
		menuButton.setPivot(0.0f, 1.0f);
		
		menuButton.setTag(900);
		menuButton.setListener(new SpriteTapListener(){

			@Override
			public void onTapped(Hotspot sender) {
				// Posting to the activity's handler runs the sound and the menu on that handler's
				// looper.
				Xa_n.this.handler.post(new Runnable() {
					@Override
					public void run() {
							AppHelper.playSound();
							Xa_n.this.showMenu(true);
					}
				});
			}
		});

		rootSprite.addChild(menuButton, 100);
		addButton(menuButton);
		
		ButtonSprite backButton = new ButtonSprite(
				AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions),
				AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions)
				);		
		backButton.setPosition(1280, 720);
		backButton.setPivot(1.0f, 1.0f);
		backButton.setTag(901);
		backButton.setListener(new SpriteTapListener() {
			@Override
			public void onTapped(Hotspot sender) {
					AppHelper.playSound();
					// Sends the button's own tag, 901, which NoticeHandler treats as a return to
					// returnTarget.
					sendMessage(sender.getTag());
			}
		});
		
		rootSprite.addChild(backButton, 100);
		addButton(backButton);

	    super.buildScene();
	}
    }
    
	// Static inner class doesn't hold an implicit reference to the outer class
    static class NoticeHandler extends Handler {
    	// Using a weak reference means you won't prevent garbage collection
    	private final WeakReference<Xa_n> activityRef;

    	NoticeHandler(Xa_n aActivity) {
    		activityRef = new WeakReference<Xa_n>(aActivity);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		Xa_n activity = activityRef.get();
    		if (activity != null) {
    			switch(msg.what) {
    			case 900:
    				activity.showMenu(true);
    				break;
    			// Sent by the WebView client when a started URL carries logout=1.
    			case -1:
    				activity.openActivity(MainMenuActivity.class);
    				break;
    			case 0:
    			case 901:
    				// Without a recorded return screen, back goes to Xa_s.
    				activity.openActivity(activity.returnTarget == null ? Xa_s.class : activity.returnTarget);
    				break;
    			default:
    				break;
    			}
			} else
    			super.handleMessage(msg);
    	}
    }
    
	private Messenger messenger;
	/**
	 * The class to go back to, copied from AppHelper.targetClass in onCreate; stays null when the
	 * opener set none.
	 */
	private Class<?> returnTarget = null;
	
	/**
	 * Places the WebView by design coordinates scaled to the real screen. On a 1920x1080 screen
	 * with a logged-in user: left 150, top (90+120)*1.5 = 315, width 1080*1.5 = 1620, height
	 * (485-90)*1.5 = 592 after truncation.
	 */
	private void loadWebPanel() {

    	int left = (int)(100 * (AppHelper.screenWidth / 1280.0f));
    	
    	// Login shifts the top down by 90 and cuts the height by 90, so the bottom edge stays at
    	// 605 design pixels (120+485) either way.
    	int top = (int)(((AppHelper.userId > 0 ? 90 : 0) + 120) * (AppHelper.screenHeight / 720.0f));
    	int width = (int)((1280 - 200) * (AppHelper.screenWidth / 1280.0f));
        int height = (int)((485 - (AppHelper.userId > 0 ? 90 : 0)) * (AppHelper.screenHeight / 720.0f));
    
    	WebView webView = AppHelper.createWebView(this);
    	
    	webView.setWebViewClient(new WebViewClient(){
    		@Override
    		public void onPageStarted(WebView view, String url, Bitmap favicon) {
    			boolean logOut = false;
    			// Only the part after the first '?' is parsed; empty parameters are kept, and
    			// values split at the first '='. The last logout value wins, and a non-numeric
    			// value logs no one out.
    			String[] params = url.split("\\?", 2);
    			if(params.length > 1) {
    				params = params[1].split("&", -1);
    				for(String param : params) {
    					String[] pair = param.split("=", 2);
    					if(pair.length > 1 && pair[0].equals("logout"))
    						logOut = "1".equals(pair[1]);
    				}
    				if(logOut) {
    					// logout=1 posts -1 through the messenger, so NoticeHandler switches to MainMenuActivity
    					// on its own looper.
    					Log2.sendMessage(messenger, -1, 0, 0);
    				}
    			}
    			super.onPageStarted(view, url, favicon);
    		}
    		
    		@Override
    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    			// Only timeouts and host-lookup failures are replaced, by the noNetwork string
    			// loaded as HTML; every other error goes to the default handling.
    			if(errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP)
    				view.loadDataWithBaseURL(null, getString(StringIds.noNetwork), "text/html", "UTF-8", null);
    			else
    				super.onReceivedError(view, errorCode, description, failingUrl);
    		}
    		
    		// On API 23 and later this overload also fires for subresource failures. Forwarding
    		// sends the page's own failures (not an image's) through the same timeout and host-lookup check.
    		@TargetApi(23)
    		@Override
    		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    			if(request.isForMainFrame())
    			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    		}
     	});
    	
    	// A plain WebChromeClient is set so the page gets the default browser-chrome callbacks.
    	webView.setWebChromeClient(new WebChromeClient());
    	
    	// Top and start gravity make the margins act as absolute offsets from the layout's
    	// top-left corner.
    	FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.START);
    	fl.leftMargin = left;
    	fl.topMargin = top;
    	webView.setLayoutParams(fl);
     	// The notices URL is built with the panel's pixel width and height.
     	webView.loadUrl(AppHelper.buildUrl(AppHelper.baseWebUrl + AppHelper.noticesPagePath, 0, width, height, ""));
    	rootLayout.addView(webView);
	}
	
	@Override
	public void handleMenuItem(MenuItem menuItem) {
		switch(menuItem.getId()) {
			case 1506:
				AppHelper.showLanguageDialog(this);
				break;
			// Unlike Xa_mrl's menu, no 1511 case is handled here; the built menu has no notice
			// entry.
			case 1503:
				AppHelper.showContactDialog(this, false);
				break;
			case 1502:
			case 1501:
				AppHelper.toggleMusic(this);
				break;
			case 1507:
				AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
				break;
			default:
				break;
		}
		super.handleMenuItem(menuItem);
	}	
	
	
	@Override
	protected boolean buildMenu(ArrayList<MenuItem> menuItems, int menuCols, int menuRows) {
		MenuItem menuItem = new MenuItem();
    	
		// The music entry offers the opposite of the current state; both of its ids toggle the
		// music in handleMenuItem.
		if(AppHelper.musicOn) {
			menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			menuItem.setLabel(getString(R.string.menu_txt_musicoff));
			menuItem.setId(1501);
		}
		else {
			menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));			
			menuItem.setLabel(getString(R.string.menu_txt_musicon));
			menuItem.setId(1502);
		}
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_service));
		menuItem.setId(1503);
		menuItems.add(menuItem);
		
		menuItem = new MenuItem();
		
		menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_exit));
		menuItem.setId(1507);
		menuItems.add(menuItem);
        
		// Three entries are laid out with the grid size forced to 4 by 4, whatever the caller
		// passed.
		return super.buildMenu(menuItems, 4, 4);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasMenu = true;
        showTitle = true;
        fullScreen = false;
        bannerBit = 64;
        adMode = AppHelper.onlineAd;
        super.onCreate(savedInstanceState);

    	if(AppHelper.adMediationType == 0)
    		return;
    	
    	if (savedInstanceState != null)
    	    return;

    	// The value is read before it is cleared, so only this opening of the page sees it.
    	returnTarget = AppHelper.targetClass;
    	AppHelper.targetClass = null;	// reset return class
    	
    	// The messenger exists before loadWebPanel, because the WebView client sends through it
    	// when a page starts.
    	handler = new NoticeHandler(this);
        messenger = new Messenger(handler);
       	loadWebPanel();
       	screen = new NoticeScene(this, messenger);
    	// The scene goes in at index 0, so the WebView added by loadWebPanel stays on top of it.
    	rootLayout.addView(screen, 0);
       	initLayout();
    }

}
