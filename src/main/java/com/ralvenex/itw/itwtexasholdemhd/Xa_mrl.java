/*
 * Lets the player pick a new role icon from a swipeable carousel and send that choice to the
 * server. UpdateScene builds a 1280x720 scene with a background, an info strip, menu and back
 * buttons, and a carousel holding each listed icon except the current AppHelper.roleIcon. The
 * carousel is given the activity's Messenger and code 1001, and UpdateHandler turns 1001 into
 * startUpdate. startUpdate runs DeviceStatus.updateIcon on an AsyncTask behind a progress dialog.
 * showUpdateResult then picks the next screen or dialog from the result code.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.MotionEvent;

import app.anim.ButtonSprite;
import app.anim.CarouselView;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.core.AppHelper;
import app.game.InfoSprite;
import app.game.MenuItem;
import app.util.Log2;
import app.xml.DeviceStatus;
import app.xml.StatusHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Xa_mrl extends BaseActivity{
	
    /**
     * Scene holding the icon carousel plus the two bitmaps used for its page indicator; the
     * bitmaps are kept in fields so release can recycle them.
     */
    protected class UpdateScene extends BaseScreen {
	    	private CarouselView slider = null;
	    	private Bitmap indexNormal = null;
	    	private Bitmap indexCurrent = null;
	    	
	/**
	 * The scene is built while holding lock, the same lock that touch handling and release take
	 * before they touch the carousel.
	 */
	public UpdateScene(BaseActivity context, Messenger messageChannel){
	    		super(context, 1280, 720, messageChannel);
	    		synchronized(lock) {
	    			buildScene();
	    		}
	    }
	    		
	/**
	 * Advances any scrolling in progress before drawing, so each frame shows the carousel at its
	 * updated offset.
	 */
	@Override
	public void drawFrame(Canvas canvas) {
		slider.updateScroll();
		slider.draw(canvas, paint, matrix);
	}	
	    	
	@Override
	protected void buildScene() {
		Sprite background;
		// Icon numbers shown in the carousel, in this order; any entry equal to the current role
		// icon is skipped below.
		int[] icons = {1, 2, 10, 4, 5, 6, 7, 8, 9};
		Rect rect = new Rect();
		int i;
		int len = icons.length;
		int index;
		Bitmap bitmap;

		rootSprite = new Sprite();
		
		background = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
		// The scale relies on decodeOptions still holding the size of the bitmap just loaded; for
		// example, a 640x360 image gets scale 2.0 on both axes to fill 1280x720.
		background.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth, 720.0f / AppHelper.decodeOptions.outHeight, 0, 0);
		background.setVisible(true);
		background.setPosition(0, 0);
		rootSprite.addChild(background);
		
		InfoSprite infoSprite = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));
		   
		infoSprite.refresh();
		rootSprite.addChild(infoSprite);
	
		FrameSprite menuButton = new FrameSprite(
												AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
												AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions)
												);
		menuButton.setPosition(0, 720);
		menuButton.setPivot(0.0f, 1.0f);
		
		menuButton.setTag(900);
		// The tap is posted to the activity's handler, so the sound and the menu run on that
		// handler's looper rather than inside the sprite's touch path.
		menuButton.setListener(new SpriteTapListener(){

			@Override
			public void onTapped(Hotspot sender) {
				Xa_mrl.this.handler.post(new Runnable() {
					@Override
					public void run() {
							AppHelper.playSound();
							Xa_mrl.this.showMenu(true);
					}
				});
			}
		});

		rootSprite.addChild(menuButton, 100);
		addButton(menuButton);
		
		ButtonSprite backButton = new ButtonSprite(	AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions),
				AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions)
				);		
		backButton.setPosition(1280, 720);
		backButton.setPivot(1.0f, 1.0f);
		backButton.setTag(901);
		// Sends 901, which UpdateHandler maps to opening Xa_m.
		backButton.setListener(new SpriteTapListener() {
			@Override
			public void onTapped(Hotspot sender) {
					AppHelper.playSound();
					sendMessage(901);
			}
		});
		
		rootSprite.addChild(backButton, 100);
		addButton(backButton);

	     // Create indicator thumbnails
	     indexNormal = AppHelper.menuImages.loadBitmap("slidableviewindexnormal.png", AppHelper.decodeOptions);
	     indexCurrent = AppHelper.menuImages.loadBitmap("slidableviewindexcurrent.png", AppHelper.decodeOptions);
	     
    	 slider = new CarouselView(1280, 720, Xa_mrl.this.messenger, 1001);
	     // The indicator rectangle takes its size from decodeOptions, which was last filled by
	     // loading indexCurrent, so these loads must stay directly above this call.
	     slider.setIndicator(indexNormal, indexCurrent, new Rect(0, 0, AppHelper.decodeOptions.outWidth, AppHelper.decodeOptions.outHeight), 1, 580);
	     slider.setPinY(400);
	     slider.setScale(0.5f);
	     
	     for(i = 0, len = icons.length; i < len; i++){
	    	 index = icons[i];
	       	 // With the current role icon among the nine entries, eight items are added; an icon
	       	 // not in the list leaves all nine.
	       	 if(AppHelper.roleIcon != index) {
				bitmap = AppHelper.menuImages.loadBitmap(String.format(Locale.US, "r%d_icon.png", index), AppHelper.decodeOptions);
				// Only right and bottom are set; left and top stay 0 from the Rect created above,
				// so each item's rectangle spans its whole bitmap.
				rect.right = AppHelper.decodeOptions.outWidth;
				rect.bottom = AppHelper.decodeOptions.outHeight;
				CarouselView.CarouselItem slidableItem = new CarouselView.CarouselItem();
		  		
		  		slidableItem.setTag(index);
		  		slidableItem.setBitmap(bitmap, rect);
		  		slider.addItem(slidableItem);
	       	 }
	    }
 		super.buildScene();
	}
	    
	/**
	 * Carousel items and indicator bitmaps are recycled under the lock, so a touch handled at the
	 * same moment cannot reach them mid-release.
	 */
	@Override
	public void release() {	
		synchronized(lock) {
	     slider.recycleItems();
	
		if(indexNormal != null) {
			indexNormal.recycle();
			indexNormal = null;
	    	 }
		
		if(indexCurrent != null) {
			indexCurrent.recycle();
			indexCurrent = null;
			   
		}

		}
		super.release();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		synchronized(lock) {
			// Screen coordinates are mapped into the 1280x720 scene space the carousel was laid
			// out in; the event still goes on to the base class afterwards.
			final Point pt = toLocal(me.getX(), me.getY());
	    	slider.onTouch(pt.x, pt.y, me.getAction());
		}
		
	    return super.onTouchEvent(me);
	  }
	
    }
    

    
	// Static inner class doesn't hold an implicit reference to the outer class
    static class UpdateHandler extends Handler {
    	// Using a weak reference means you won't prevent garbage collection
    	private final WeakReference<Xa_mrl> activityRef;

    	UpdateHandler(Xa_mrl aActivity) {
    		activityRef = new WeakReference<Xa_mrl>(aActivity);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		Xa_mrl activity = activityRef.get();
    		if (activity != null) {
    			switch(msg.what) {
    			// Uses arg1 as the icon number handed to startUpdate.
    			case 1001:	// change icon
    				activity.startUpdate(msg.arg1);
    				break;
    			case 900:
    				activity.showMenu(true);
    				break;
    			case 0:
    			case 901:
    				activity.openActivity(Xa_m.class);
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
	 * Set once an update starts; while it is true, later startUpdate calls return at once, so a
	 * second tap cannot start a second request.
	 */
	private boolean busy = false;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Starts an update of the role icon to the given number, unless one is already running.
	 */
	private void startUpdate(final int icon) {
    	if(busy)
    		return;

    	busy = true;
    	
		final Xa_mrl activity = this;

		new AsyncTask<Void, Void, StatusHandler>(){

			@Override
			protected void onPostExecute(StatusHandler statusHandler) {
	    		if(progressDialog != null) {
	    			progressDialog.dismiss();
	    			progressDialog = null;
	    		}
	    		
	    		showUpdateResult(statusHandler);
	    	}
			@Override
			protected void onPreExecute() {
	    		try {
	    			// The dialog is indeterminate and cannot be cancelled. If it fails to show,
	    			// the error is logged and the update still runs; onPostExecute then finds
	    			// progressDialog null.
	    			progressDialog = ProgressDialog.show(activity,  "", getString(R.string.progress_update), true, false);
	    		}
	    		catch(Exception ex) {
	    			Log2.logException(ex);
	    		}
			}
			@Override
			protected StatusHandler doInBackground(Void... params) {
				StatusHandler statusHandler = null;
				
				try {
					// Runs off the UI thread. An exception is logged and leaves statusHandler
					// null, which showUpdateResult treats as code 0.
					statusHandler = DeviceStatus.updateIcon(icon);
				}
				catch(Exception ex) {
					Log2.logException(ex);
				}
				return statusHandler;
			}
		}.execute();
	}
	
	private void showUpdateResult(StatusHandler statusHandler) {
		// A null result gives code 0, which shows the error dialog with that code. Otherwise
		// resultCode must parse as an int, or parseInt throws.
		int code = statusHandler != null ? Integer.parseInt(statusHandler.resultCode) : 0;
		
		// -1 switches straight to MainMenuActivity with no dialog.
		if(code == -1) {
			openActivity(MainMenuActivity.class);
			return;
		}
		
		// Code 100 shows a success dialog; pressing OK plays a sound and opens Xa_m.
		if(code == 100) {
			try {
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setIcon(R.drawable.ic_dialog_info);
		    	builder.setTitle(R.string.title_update);
				builder.setMessage(R.string.success_update);
	        	builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) {
						AppHelper.playSound();
	                	openActivity(Xa_m.class);
	                }
	            });		
	        	builder.show();
			}
			catch(Exception ex) {
				Log2.logException(ex);
			}
			return;
		}
				
		// A non-empty server message is shown as it is; otherwise the error_update format string
		// is filled with the code, so a null result shows code 0.
		String errorMsg = null;
		
		if(statusHandler != null &&  statusHandler.message.length() > 0)
			errorMsg = statusHandler.message;
		else
			errorMsg = String.format(Locale.US, getString(R.string.error_update), code);
		
		try {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setIcon(R.drawable.stat_notify_error);
	    	builder.setTitle(R.string.title_update);
	    	builder.setMessage(errorMsg);
	    	builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
					AppHelper.playSound();
	            	openActivity(Xa_m.class);
                }
            });		
	    	builder.show();
		}
		catch(Exception ex) {
			Log2.logException(ex);
		}
		return;
		
			
	}
	
	@Override
	public void handleMenuItem(MenuItem menuItem) {
		switch(menuItem.getId()) {
			case 1506:
				AppHelper.showLanguageDialog(this);
				break;
			case 1502:
			case 1501:
				AppHelper.toggleMusic(this);
				break;
			// Records this class in AppHelper.targetClass before opening Xa_n; Xa_n reads that
			// value into returnTarget and clears it, so its back button returns here.
			case 1511:
		    	AppHelper.targetClass = this.getClass();
		    	openActivity(Xa_n.class);
				break;	                				
			case 1503:
				AppHelper.showContactDialog(this, false);
				break;
			case 1507:
				AppHelper.showQuitDialog(Xa_mrl.this, NotificationReceiver.class, Xa_py.class);
				break;
			default:
				break;
		}
		super.handleMenuItem(menuItem);
	}	
	
	
	/**
	 * Builds four entries: music toggle, service, notice and exit.
	 */
	@Override
	protected boolean buildMenu(ArrayList<MenuItem> menuItems, int menuCols, int menuRows) {
		MenuItem menuItem = new MenuItem();
    	
		// The music entry offers the opposite of the current state. Both ids 1501 and 1502 lead to
		// the same toggleMusic call in handleMenuItem.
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
		menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_notice));
		menuItem.setId(1511);
		menuItems.add(menuItem);

		menuItem = new MenuItem();
		
		menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_exit));
		menuItem.setId(1507);
		menuItems.add(menuItem);
        
		// The caller's menuCols and menuRows are replaced by 5 and 5 here.
		return super.buildMenu(menuItems, 5, 5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasMenu = true;
        showTitle = true;
        fullScreen = false;
        bannerBit = 1024;
        adMode = AppHelper.onlineAd;
        super.onCreate(savedInstanceState);

    	// With adMediationType 0, or when restoring from saved state, no handler, messenger or
    	// scene is created.
    	if(AppHelper.adMediationType == 0)
    		return;
    	
    	if (savedInstanceState != null)
    	    return;
    	
        // The handler must exist before the scene, because the menu button posts to it and the
        // carousel is given the messenger that wraps it.
        handler = new UpdateHandler(this);
        messenger = new Messenger(handler);
       	screen = new UpdateScene(this, messenger);
    	// Index 0 places the scene beneath any views the base layout already added to rootLayout.
    	rootLayout.addView(screen, 0);
       	initLayout();
    }

}
