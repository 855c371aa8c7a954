/*
 * Builds and runs the lobby screen of the poker client. onCreate sets display fields, then, on a
 * fresh start, creates a LobbyHandler, wraps it in a Messenger and passes that to a LobbyScene.
 * The scene's sprite buttons send their tags as messages, which the handler turns into activity
 * launches or dialogs. Startup also bumps a stored login counter, starts background tasks for
 * settings, notices and purchase restore, and may show nickname, free-point, rating or arrow
 * prompts. Shared state lives in static AppHelper fields and NetworkHub.selfStats, which the UI
 * thread and AsyncTask callbacks read and write. buildMenu fills the options menu and
 * handleMenuItem dispatches its items.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.anim.Action;
import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.MoveAction;
import app.anim.RepeatAction;
import app.anim.SequenceAction;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.billing.PurchaseManager;
import app.core.AppHelper;
import app.game.InfoSprite;
import app.game.MenuItem;
import app.poker.game.NetworkHub;
import app.xml.DeviceStatus;
import app.xml.PointParser;
import app.xml.SettingsHandler;
import app.xml.StatusHandler;

import app.util.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Xa_s extends BaseActivity{

	/**
	 * Wraps the lobby handler for the scene and for the Log2.sendMessage calls below. It stays
	 * null unless onCreate builds the lobby.
	 */
	private Messenger messenger = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){		//Called at the Start of the activity
		// These inherited fields are assigned before super.onCreate, so they already hold these
		// values while the base setup runs.
		fullScreen = true;
		hasMenu = true;
      	showTitle = false;
      	bannerBit = 16;
      	adMode = AppHelper.onlineAd;
		super.onCreate(savedInstanceState);

		// Only a fresh start with a nonzero adMediationType builds the lobby. A recreated activity, with
		// a saved state present, skips all of this.
		if(AppHelper.adMediationType!=0 && savedInstanceState==null){
			// The handler comes first because the Messenger, the scene's buttons and the menu
			// button's posted runnable all go through it. It is built on the thread running
			// onCreate, so its messages are handled on that thread's looper.
			handler = new LobbyHandler(this);
			messenger = new Messenger(handler);
        	AppHelper.sessionStarted = true;
      		screen = new LobbyScene(this, messenger);

			// Index 0 places the scene view beneath any other children already in rootLayout.
			rootLayout.addView(screen, 0);

			initLayout();
			
			boolean showHint = false;
			SharedPreferences settings = getSharedPreferences(AppHelper.prefsName, 0);
			if(settings!=null){
				try{
					// The counter is stored as an encoded string: decodeId turns it into a number,
					// and the incremented value is encoded again before writing. An exception at
					// any step is only logged, so the counter and flag may then stay unwritten.
					String idStr = settings.getString("Record_LoginCount", "");
					long loginCount = AppHelper.decodeId(idStr);
					// The flag is read before being set to true, so it is false on the first start
					// and true on every later one. First run: key absent, false, then true is
					// written. Second run: it reads true.
					showHint = settings.getBoolean("ShowFreePoint", false);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("Record_LoginCount", AppHelper.encodeId(loginCount + 1));
					editor.putBoolean("ShowFreePoint", true);
					// apply commits the edit asynchronously, so the UI thread does not wait on
					// disk.
					editor.apply();
				}catch(Exception e){
					Log2.logException(e);
				}
			}
			// refresh settings and notices at most every 15 minutes
			if (System.currentTimeMillis() - AppHelper.lastSaveTime > 900000L) {
				final Activity activity = this;
				// Counts the ad and loads settings off the main thread. onPostExecute ignores the
				// result and always calls saveSettings, even when loading failed and returned
				// null.
				new AsyncTask<Void, Void, SettingsHandler>() {

					@Override
					protected SettingsHandler doInBackground(Void... params) {
						try {
							// incrementAdCount runs on the background thread here, and its return
							// value replaces the static adCount.
							AppHelper.adCount = AppHelper.incrementAdCount(Xa_s.this, false);
							return DeviceStatus.loadSettings();
						} catch (Exception e) {
							Log2.logException(e);
							return null;
						}
					}

					@Override
					protected void onPostExecute(SettingsHandler result) {
						AppHelper.saveSettings(activity);
					}
				}.execute();

				// Fetches the notice in the background. Only a result whose resultCode is "100"
				// changes the member's balance.
				new AsyncTask<Void, Void, PointParser>() {

					@Override
					protected PointParser doInBackground(Void... params) {
						try {
							return DeviceStatus.fetchNotice();
						} catch (Exception e) {
							Log2.logException(e);
						}
						return null;
					}

					@Override
					protected void onPostExecute(PointParser result) {
						// Calling equals on the literal keeps a null resultCode from throwing. It
						// just fails the test.
						if (result != null && "100".equals(result.resultCode)) {
							// The balance must be set before refreshInfoBg redraws the info panel,
							// or the old value would be shown.
							NetworkHub.selfStats.setBalance(result.point);
							((LobbyScene) screen).refreshInfoBg();
						}
					}
				}.execute();
			}
			// Restoring purchases sits outside the 15-minute check, so it runs on every fresh
			// lobby start. It has no onPostExecute step.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					new PurchaseManager().restorePurchases(Xa_s.this);
					return null;
				}
			}.execute();

			// The flag is cleared before the dialog opens, so the nickname prompt appears only
			// once while firstLogin stays false.
			if(AppHelper.firstLogin){
				AppHelper.firstLogin = false;
				showNicknameDialog();
			}
			// A pending free-point request is handled first. Otherwise the free-point dialog is
			// offered at most once while freePointPrompted stays set, and only when the member's
			// points are 0.
			if(AppHelper.tapjoyRewardPending){
				AppHelper.tapjoyRewardPending = false;
				// Messenger.send queues the message on the handler, so the free-point screen opens
				// after onCreate has returned.
				Log2.sendMessage(messenger, LobbyHandler.MSG_FREEPOINT, 0, 0);
			}else
			if(!AppHelper.freePointPrompted && NetworkHub.selfStats.getPoints()==0){
				AppHelper.freePointPrompted = true;
				try
				{
				   // The dialog cannot be cancelled, so the user has to pick one of its three
				   // buttons.
				   AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		           alertDlg.setTitle(R.string.alert_dlg_freepointtitle);
		           alertDlg.setMessage(R.string.alert_dlg_freepoint);
		           alertDlg.setIcon(R.drawable.ic_launcher);
		           alertDlg.setCancelable(false);
		           alertDlg.setPositiveButton(R.string.alert_dlg_tapjoy, new DialogInterface.OnClickListener()
		           {
						public void onClick(DialogInterface dialog, int id)
						{
							AppHelper.playSound();
							// This goes through the same MSG_FREEPOINT path as the free-point
							// button, which opens Xa_mfp.
							Log2.sendMessage(messenger, LobbyHandler.MSG_FREEPOINT, 0, 0);
						}
					});
		           alertDlg.setNeutralButton(R.string.alert_dlg_payment, new DialogInterface.OnClickListener()
		           {			        	   	   	
			        	   public void onClick(DialogInterface dialog, int which) 
			        	   {
							AppHelper.playSound();
								Class<?> target;
								// The two payment flags pick the route. Wallet only opens Xa_pgwl.
								// Web only opens the browser and returns. Both or neither fall
								// through to Xa_py. LobbyHandler's MSG_PAYMENT case repeats this
								// logic, so the two must change together.
								if(AppHelper.googleWalletEnabled && !AppHelper.webPaymentEnabled)
									target = Xa_pgwl.class;
								else if(!AppHelper.googleWalletEnabled && AppHelper.webPaymentEnabled){
									String url = AppHelper.buildUrl(AppHelper.baseWebUrl + AppHelper.paymentPagePath,
											5, AppHelper.screenWidth, AppHelper.screenHeight, "");
									Uri webpage = Uri.parse(url);
									Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, webpage);
									try {
										startActivity(openUrlIntent);
									} catch (Exception e) {
										Log2.logException(e);
									}
									// The browser has already been launched, so returning here
									// skips openActivity.
									return;
								}else
									target = Xa_py.class;
			        		   	   openActivity(target); 
			        	   }
					});
		           alertDlg.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() 
		           { 
					public void onClick(DialogInterface dialog, int id) {
							AppHelper.playSound();
		        		   } 
		        	  }); 
		           alertDlg.show();
		           }catch(Exception e){
					Log2.logException(e);
				}
			}
			// rateMessage is cleared after the dialog is shown, so the confirm dialog appears only
			// once per message.
			if(AppHelper.rateMessage.length()>0){
				AppHelper.showConfirmDialog(this);
				AppHelper.rateMessage = "";
			}
			// Short-circuit order matters: loginPromptCount is read and bumped only when showHint
			// is false and the member's points are at most 1000. With the post-increment it passes while
			// the old value is below 2, so from 0 it yields two showings.
			if(showHint || (NetworkHub.selfStats.getPoints()<=1000L && AppHelper.loginPromptCount++<2) )//show arrow icon
				((LobbyScene)screen).showArrowHint();
		}
	}
	

	/**
	 * Lays out the lobby in a 1280 by 720 coordinate space. Each button carries a LobbyHandler
	 * code as its tag and sends it through sendMessage when tapped.
	 */
	protected class LobbyScene extends BaseScreen{
		
		private InfoSprite infoBg = null;
		
		public LobbyScene(BaseActivity activity, Messenger messenger){
			super(activity, 1280, 720, messenger);
			// Building the scene takes the same lock as refreshInfoBg and showArrowHint, so their
			// changes to the sprite tree never overlap with its construction.
			synchronized(lock){
				buildScene();
			}
		}
		@Override
		protected void buildScene(){
			rootSprite = new Sprite();
			Sprite commonBg = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
			// Each scale factor divides the 1280 by 720 space by the outWidth and outHeight held
			// in the shared decodeOptions, which are read straight after the background is loaded.
			// For example, 640 by 360 gives 2.0 on both axes.
			commonBg.setScaleAndPivot(1280.0f/AppHelper.decodeOptions.outWidth, 720.0f/AppHelper.decodeOptions.outHeight, 0.0f, 0.0f);
			commonBg.setRecycleOnDestroy(true);
			commonBg.setPosition(0, 0);
			rootSprite.addChild(commonBg);			
			
			// infoBg is kept in a field so that refreshInfoBg can redraw this panel later.
			infoBg = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));
	   	    infoBg.refresh();
	   	    rootSprite.addChild(infoBg);

			// The six main buttons form a grid of three columns (x 227, 522, 817) by two rows (y
			// 210, 408), each anchored at its top-left corner. They sit on layer 100, above the
			// background, and addButton registers each one with the base screen.
			ButtonSprite serverSp = new ButtonSprite(AppHelper.menuImages.loadBitmap("select_serverbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("select_serverbtn2.png", AppHelper.decodeOptions));
			serverSp.setPosition(227, 210);
			serverSp.setPivot(0, 0);
			serverSp.setTag(LobbyHandler.MSG_SERVER);
			serverSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(serverSp, 100);
			addButton(serverSp);

			ButtonSprite paymentSp = new ButtonSprite(AppHelper.menuImages.loadBitmap("select_paymentbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("select_paymentbtn2.png", AppHelper.decodeOptions));
			paymentSp.setPosition(522, 210);
			paymentSp.setPivot(0, 0);
			paymentSp.setTag(LobbyHandler.MSG_PAYMENT);
			paymentSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(paymentSp, 100);
			addButton(paymentSp);
			
			ButtonSprite coinSp = new ButtonSprite(AppHelper.menuImages.loadBitmap("select_coinbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("select_coinbtn2.png", AppHelper.decodeOptions));
			coinSp.setPosition(817, 210);
			coinSp.setPivot(0, 0);
			coinSp.setTag(LobbyHandler.MSG_COIN);
			coinSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(coinSp, 100);
			addButton(coinSp);

			ButtonSprite noticeSp = new ButtonSprite(AppHelper.menuImages.loadBitmap("select_noticebtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("select_noticebtn2.png", AppHelper.decodeOptions));
			noticeSp.setPosition(227, 408);
			noticeSp.setPivot(0, 0);
			noticeSp.setTag(LobbyHandler.MSG_NOTICE);
			noticeSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(noticeSp, 100);
			addButton(noticeSp);
			
			ButtonSprite memberSp = new ButtonSprite(AppHelper.menuImages.loadBitmap("select_memberbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("select_memberbtn2.png", AppHelper.decodeOptions));
			memberSp.setPosition(522, 408);
			memberSp.setPivot(0, 0);
			memberSp.setTag(LobbyHandler.MSG_MEMBER);
			memberSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(memberSp, 100);
			addButton(memberSp);
			
			ButtonSprite rankSp = new ButtonSprite(AppHelper.menuImages.loadBitmap("select_rankbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("select_rankbtn2.png", AppHelper.decodeOptions));
			rankSp.setPosition(817, 408);
			rankSp.setPivot(0, 0);
			rankSp.setTag(LobbyHandler.MSG_RANK);
			rankSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(rankSp, 100);
			addButton(rankSp);
			
			FrameSprite tapJoySp = new FrameSprite(AppHelper.menuImages.loadBitmap("select_fpbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("select_fpbtn2.png", AppHelper.decodeOptions));
			// A pivot x of 1.0 anchors this button by its right edge, so it ends at x 1275.
			tapJoySp.setPosition(1275, 115);
			tapJoySp.setPivot(1.0f, 0);
			tapJoySp.setTag(LobbyHandler.MSG_FREEPOINT);
			tapJoySp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(tapJoySp, 100);
			addButton(tapJoySp);
			
			FrameSprite menuSp = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
			// Pivots anchor the menu button by its bottom-left corner at (0, 720) and the back
			// button by its bottom-right corner at (1280, 720).
			menuSp.setPosition(0, 720);
			menuSp.setPivot(0, 1.0f);
			menuSp.setTag(LobbyHandler.MSG_MENU);
			menuSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					// The menu tap sends no message. It posts a runnable to the activity's
					// handler, so showMenu runs on the handler's looper thread.
					Xa_s.this.handler.post(new Runnable(){
						@Override
						public void run(){
							AppHelper.playSound();
							Xa_s.this.showMenu(true);
						}
					});
				}
			});
			rootSprite.addChild(menuSp, 100);
			addButton(menuSp);
			
			FrameSprite backSp = new FrameSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
			backSp.setPosition(1280, 720);
			backSp.setPivot(1.0f, 1.0f);
			backSp.setTag(LobbyHandler.MSG_BACK);
			backSp.setListener(new SpriteTapListener(){
				@Override
				public void onTapped(Hotspot spr) {
					AppHelper.playSound();
					sendMessage(spr.getTag());
				}				
			});
			rootSprite.addChild(backSp, 100);
			addButton(backSp);
			
			// The base buildScene is called only after every child has been added to rootSprite.
			super.buildScene();
		}
		/**
		 * Holds the scene lock while redrawing. The null check skips the redraw if infoBg has not
		 * been created.
		 */
		protected void refreshInfoBg(){
			synchronized(lock){
				if(infoBg!=null)
					infoBg.refresh();
			}
		}
		/**
		 * Each call adds a new arrow and a new label to rootSprite without removing any earlier
		 * ones. The arrow moves between y 250 and y 300 at x 1175, 400 per step, inside a
		 * RepeatAction given -1 as its count.
		 */
		public void showArrowHint(){
			synchronized(lock){
		   	    Sprite arrowUpSpr = new Sprite(AppHelper.menuImages.loadBitmap("arrowup.png", AppHelper.decodeOptions));
		   	    arrowUpSpr.setPosition(1175, 250);
		   	    arrowUpSpr.setPivot(0.5f, 0.5f);
		   	    arrowUpSpr.setRecycleOnDestroy(true);
		   	    rootSprite.addChild(arrowUpSpr);
		   	    ArrayList<Action> actions = new ArrayList<Action>();
		   	    actions.add(new MoveAction(1175, 300, 400));
		   	    actions.add(new MoveAction(1175, 250, 400));
		   	    SequenceAction sequenceAction = new SequenceAction(actions);		   	    
		   	    arrowUpSpr.addAction(new RepeatAction(sequenceAction, -1));
				Sprite tryUpSpr = new Sprite(AppHelper.menuImages.loadBitmap("try.png", AppHelper.decodeOptions));
				tryUpSpr.setRecycleOnDestroy(true);
				tryUpSpr.setPosition(1175, 380);
				tryUpSpr.setPivot(0.5f, 0.5f);
		   	    rootSprite.addChild(tryUpSpr);
			}
		}
	}
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep it alive. Once
	 * the activity is gone, every message gets the default handling.
	 */
	static class LobbyHandler extends Handler{
		/**
		 * These codes double as the button tags sent by sendMessage, so they must stay distinct
		 * from each other and from 900 and 901.
		 */
		public final static int MSG_SERVER = 1001;
		public final static int MSG_PAYMENT = MSG_SERVER+1;		//1002
		public final static int MSG_COIN = MSG_SERVER+2;		//1003
		public final static int MSG_NOTICE = MSG_SERVER+3;		//1004
		public final static int MSG_MEMBER = MSG_SERVER+4;		//1005
		public final static int MSG_RANK = MSG_SERVER+5;		//1006
		public final static int MSG_FREEPOINT = MSG_SERVER+6;	//1007
		public final static int MSG_MENU = 900;
		public final static int MSG_BACK = MSG_MENU+1;	//901
		
		private final WeakReference<Xa_s> activityRef;
		
		LobbyHandler(Xa_s activity){		//Constructor for Lobby Handler
			activityRef = new WeakReference<Xa_s>(activity);
		}
	
 		@Override
		public void handleMessage(Message msg){
			final Xa_s activity = activityRef.get();
			if(null == activity){
				super.handleMessage(msg);
				return;
			}
				
			switch (msg.what){
	         	case MSG_MENU:{
	         		activity.showMenu(true);
	         		break;
	         	}
	         	// message 0 and the back button both ask before logging out
	         	case 0:
	         	case MSG_BACK:{
	         		try
					{
	         			// Confirming opens MainMenuActivity. Cancelling only plays the click
	         			// sound. Exceptions while building or showing the dialog are only logged.
	         			AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity);
	         			alertDlg.setTitle(R.string.alert_dlg_exittitle);
		         		alertDlg.setMessage(R.string.alert_dlg_exitlogoutmsg);
				        alertDlg.setCancelable(false);
			           	alertDlg.setIcon(R.drawable.exclamation);
			           	alertDlg.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
				       	{public void onClick(DialogInterface dialog, int id)
				       		{AppHelper.playSound();
				       			activity.openActivity(MainMenuActivity.class);
					        }      	  
				       	});
				       	alertDlg.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() 
				       	{ 
				       		public void onClick(DialogInterface dialog, int id) {
				       			AppHelper.playSound();
				       		} 
				       	}); 
		       	    	alertDlg.show();
					}catch(Exception e){
						Log2.logException(e);
					}    	  			
		         	break;
	         	}
	         	// MSG_FREEPOINT comes from the free-point button, from the dialog in onCreate and
	         	// from a pending reward. All three open Xa_mfp.
	         	case MSG_FREEPOINT:{
	         		activity.openActivity(Xa_mfp.class);
	         		break;
	         	}
	            case MSG_SERVER:{
	            	activity.openActivity(Xa_svr.class);
	        	   	break;
	            }
	            case MSG_PAYMENT:{
	            	// The payment route is chosen the same way as in onCreate's free-point dialog.
	            	Class<?> target;
	            	if(AppHelper.googleWalletEnabled && !AppHelper.webPaymentEnabled)
	            		target = Xa_pgwl.class;
	            	else if(!AppHelper.googleWalletEnabled && AppHelper.webPaymentEnabled){
	            		String url = AppHelper.buildUrl(AppHelper.baseWebUrl + AppHelper.paymentPagePath,
	            				5, AppHelper.screenWidth, AppHelper.screenHeight, "");
	                	Uri webpage = Uri.parse(url);
	                	Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, webpage);
						try {
							activity.startActivity(openUrlIntent);
						} catch (Exception e) {
							Log2.logException(e);
						}
						// break leaves the switch here so openActivity is not called after the
						// browser launch.
						break;
	            	}else
	            		target = Xa_py.class;
            		activity.openActivity(target);
	            	break;
	            }
	            case MSG_COIN:{
	            	activity.openActivity(CoinActivity.class);
	            	break;
	            }
	            case MSG_NOTICE:{
	            	activity.openActivity(Xa_n.class);
	            	break;
	            }
	            case MSG_MEMBER:{
	            	activity.openActivity(Xa_m.class);
	            	break;
	            }
	            case MSG_RANK:{
	            	activity.openActivity(Xa_r.class);
	            	break;
	            }
        	   	// Any code not listed here, including unknown tags, goes to the base Handler.
        	   	default:
	                super.handleMessage(msg);
			}
		}
		
	}	//handler
	
	@Override
	public void handleMenuItem(MenuItem item){
		int menuId = item.getId();
		switch(menuId){	
		case 1501:	//toggle music
		case 1502:
			AppHelper.toggleMusic(this);
			break;
		case 1503:	//contact service
			AppHelper.showContactDialog(this, false);
			break;
		case 1511:	//notice
			// Only the menu route sets AppHelper.targetClass before opening notices. The notice button does
			// not.
			AppHelper.targetClass = this.getClass();
			openActivity(Xa_n.class);
			break;
		case 1506:	//language
			AppHelper.showLanguageDialog(this);
			break;
		case 1507:	//exit
			AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);			
			break;
		}

		super.handleMenuItem(item);
	}	

	@Override
	protected boolean buildMenu(ArrayList<MenuItem> items, int cols, int rows){
		MenuItem item;
		int rowCount = 5;
		item = new MenuItem();
		// The label and icon show the action a tap will take. With music on, the item reads "music
		// off" and has id 1501. With music off, it reads "music on" and has id 1502.
		item.setId(AppHelper.musicOn ? 1501 : 1502);
		if(AppHelper.musicOn){
			item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			item.setLabel(getString(R.string.menu_txt_musicoff));	
		}else{
			item.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
			item.setLabel(getString(R.string.menu_txt_musicon));	
		}
		items.add(item);
		
		item = new MenuItem();
		item.setId(1503);
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_service));
		items.add(item);

		item = new MenuItem();
		item.setId(1511);
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_notice));
		items.add(item);

		item = new MenuItem();
		item.setId(1507);
		item.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		item.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		item.setLabel(getString(R.string.menu_txt_exit));
		items.add(item);
		return super.buildMenu(items, 5, rowCount);
	}

	/**
	 * Pre-fills the current nickname. A trimmed length outside 2 to 10 shows an error whose OK
	 * button reopens this dialog. A valid name is sent to the server in the background, and the
	 * local nickname changes only if the server accepts it.
	 */
	private void showNicknameDialog(){
		final Activity activity = this;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.nickname, null);
		((EditText)view.findViewById(R.id.nickname)).setText(AppHelper.nickname);
		((TextView)view.findViewById(R.id.info)).setText(R.string.myrank_txt_hint2);
		try
		{
			AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
			alertDlg.setTitle(R.string.myrank_txt_title);
			alertDlg.setView(view);
			alertDlg.setCancelable(true);
			alertDlg.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					AppHelper.playSound();
				    EditText et = view.findViewById(R.id.nickname);
					final String nickname = et.getText().toString().trim();
					int len = nickname.length();
					// Trimming comes first, so "  a  " has length 1 and is rejected.
					if(len<2 || len>10){
			    		try	{
				            AlertDialog.Builder alertDlg = new AlertDialog.Builder(activity);
				            alertDlg.setTitle(activity.getString(R.string.title_update));
				    		alertDlg.setMessage(activity.getString(R.string.error_accountlength));
					        alertDlg.setIcon(R.drawable.stat_notify_error);
					        alertDlg.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener()
					        {public void onClick(DialogInterface dialog, int id)
					        	{AppHelper.playSound();
					        		showNicknameDialog();
						        }      	  
					        });
					        alertDlg.setCancelable(false);
				    	    alertDlg.show();
			    		}catch(Exception e){
							Log2.logException(e);
						}
			    		return;
					}
					// The old nickname is captured before the update so updateAccountPassword
					// receives both the old and the new name.
					final String oldNickname = AppHelper.nickname;
					new AsyncTask<Void, Void, StatusHandler>(){
						@Override
						protected void onPreExecute(){  
					  	}  
						@Override
						protected StatusHandler doInBackground(Void... params){				
							try{
								return DeviceStatus.updateAccount(nickname, "", true);
							}catch(Exception e){
								Log2.logException(e);
								return null;
							}
						}			
						@Override
						protected void onPostExecute(StatusHandler result){  
							// A null result, from an exception in doInBackground, maps to -1 and
							// takes the failure branch.
							int resultCode = (result!=null )?Integer.parseInt(result.resultCode):-1;
							if(resultCode == 100){
								// On success, the nickname is set before updateAccountPassword and
								// refreshInfo, because both use the new value.
								AppHelper.nickname = nickname;
								AppHelper.updateAccountPassword(Xa_s.this, oldNickname, AppHelper.nickname, "");
								refreshInfo();
								AppHelper.showMessageDialog(activity, getString(R.string.title_update), getString(R.string.nickname_success));
							}else{
								String message = getString(R.string.nickname_failed);
								// The server's message replaces the default failure text only when
								// it is not empty.
								if(result!=null && result.message.length()>0)
									message = result.message;
								AppHelper.showMessageDialog(activity, getString(R.string.title_update), message);
							}
					  	}  
					}.execute();
					
		        }
		      });
		      alertDlg.show();
		   }catch(Exception e){
				Log2.logException(e);
		   }
	}
	/**
	 * The cast assumes screen is a LobbyScene, which is only true after onCreate has built the
	 * lobby.
	 */
	protected void refreshInfo(){
		((LobbyScene)screen).refreshInfoBg();
	}
}
