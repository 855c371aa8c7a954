/*
 * Shows a 1280x720 payment screen whose buttons depend on which payment flags in AppHelper are on,
 * alongside a popup menu and a back button. onCreate wraps a PaymentHandler in a Messenger and
 * hands it to PaymentScene. The scene's tap listeners send message codes through that Messenger,
 * and the handler turns each code into an activity switch, a browser page or a dialog. The items
 * built in buildMenu carry the ids that handleMenuItem switches on. When no payment method is
 * enabled, the scene sends 901 while it is being constructed, and the handler turns that into a
 * move to Xa_s.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import app.anim.ButtonSprite;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.core.AppHelper;
import app.game.InfoSprite;
import app.game.MenuItem;

import app.util.Log2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Xa_py extends BaseActivity {
	/**
	 * Method to handle menu popup items clicked events
	 * 
	 * @param menuItem
	 *            menu item object
	 */
	@Override
	public void handleMenuItem(MenuItem menuItem) {
		// Ids come from the items buildMenu creates. Every case, including an unknown id, still
		// reaches the base handler after the switch.
		switch (menuItem.getId()) {
			case 1511 : {
				// Records this class in AppHelper.targetClass before opening Xa_n.
				AppHelper.targetClass = this.getClass();
				openActivity(Xa_n.class);
				break;
			}
			// Both music ids toggle. buildMenu picks 1501 or 1502 only so the icon and label match
			// the current musicOn state.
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
		// The first item offers the opposite of the current state: with music on it offers turning
		// it off (id 1501), otherwise turning it on (1502).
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

		// The remaining items follow the music item in a fixed order: service (1503), notice
		// (1511), then exit (1507).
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

		// The cols and rows passed in are ignored; the base always gets 5 and 5.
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
		bannerBit = 128L;
		super.onCreate(savedInstanceState);
		// The scene is built only when adMediationType is nonzero and this is a fresh start. On a
		// restore with saved state, none of the following runs, so handler and screen are not
		// assigned here.
		if (AppHelper.adMediationType != 0 && savedInstanceState == null) {
			// The handler must exist first, because the Messenger wraps it and the scene delivers
			// its tap codes through that Messenger.
			handler = new PaymentHandler(this);
			Messenger messenger = new Messenger(handler);
			screen = new PaymentScene(this, messenger);
			// Index 0 puts the scene beneath any views already in rootLayout.
			rootLayout.addView(screen, 0);
			initLayout();
		}
	}

	/**
	 * A BaseScreen view with the payment scene
	 * 
	 */
	protected class PaymentScene extends BaseScreen {
		/**
		 * Constructor with parameters
		 * 
		 * @param baseActivity
		 *            activity owning this view
		 * @param messenger
		 *            Messenger object
		 */
		public PaymentScene(BaseActivity baseActivity, Messenger messenger) {
			// Coordinates in the scene are in this 1280x720 design space. buildScene runs while
			// holding lock, so it does not interleave with other code that synchronizes on the
			// same lock.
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
			int payCount = 0;
			int[] payIds = new int[4];
			String[][] paySheets = new String[4][2];
			
			rootSprite = new Sprite();

			sprite = new Sprite(AppHelper.menuImages
					.loadBitmap("common.jpg", AppHelper.decodeOptions));
			// The scale reads decodeOptions.outWidth and outHeight immediately after common.jpg is
			// loaded, so it uses that image's size. For example, a 640x360 image gives 2.0 by 2.0
			// and, with the pivot at 0,0, covers the whole 1280x720 scene.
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

			// Slots fill in order with web payment first. With both flags on, web payment takes
			// slot 0 and id 1001 takes slot 1; the arrays hold up to four entries.
			if (AppHelper.webPaymentEnabled) {
				paySheets[payCount][0] = "pay_webpayment.png";
				paySheets[payCount][1] = "pay_webpayment2.png";
				payIds[payCount] = 1002;
				payCount++;
			}

			if (AppHelper.googleWalletEnabled) {
				paySheets[payCount][0] = "pay_google.png";
				paySheets[payCount][1] = "pay_google2.png";
				payIds[payCount] = 1001;
				payCount++;
			}
			// With no method enabled, the scene sends 901 at once, which the handler turns into
			// opening Xa_s. The menu and back buttons below are still built.
			if (payCount <= 0 || payCount > 4) {
				sendMessage(901);
			} else {
				// Row payCount-1 holds the centre points for that many buttons, and the loop stops
				// at payCount, so the (-1,-1) slots are never read. For example, two buttons land
				// at (399,380) and (881,380).
				Point[][] posn = {
						{ new Point(640, 380), new Point(-1, -1),
								new Point(-1, -1), new Point(-1, -1) },
						{ new Point(399, 380), new Point(881, 380),
								new Point(-1, -1), new Point(-1, -1) },
						{ new Point(464, 305), new Point(804, 305),
								new Point(636, 503), new Point(-1, -1) },
						{ new Point(464, 305), new Point(804, 305),
								new Point(464, 503), new Point(804, 503) } };
				FrameSprite payButton;
				for (int i = 0; i < payCount; i++) {
					if (payIds[i] == 1002) {
						payButton = new FrameSprite(AppHelper.menuImages.loadBitmap(paySheets[i][0],
								AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap(paySheets[i][1],
								AppHelper.decodeOptions));
					} else {
						payButton = new FrameSprite(AppHelper.menuImages.loadBitmap(paySheets[i][0],
								AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap(paySheets[i][1],
								AppHelper.decodeOptions));
					}
					// With the pivot set to the middle, this position is the button's centre.
					payButton.setPosition(posn[payCount - 1][i]);
					payButton.setPivot(0.5f, 0.5f);
					// The tag is the payment id, and the tap listener sends it as the message
					// code: 1002 for web payment, 1001 for the other method.
					payButton.setTag(payIds[i]);
					// One or two buttons are drawn at 1.5 times their size; three or four keep
					// their natural size.
					if (payCount < 3) {
						payButton.setScale(1.5f, 1.5f);
					}
					payButton.setListener(new SpriteTapListener() {
						@Override
						public void onTapped(Hotspot h) {
							AppHelper.playSound();
							PaymentScene.this.sendMessage(h.getTag());
						}
					});
					rootSprite.addChild(payButton, 100);
					addButton(payButton);
				}
			}
			FrameSprite menuButton = new FrameSprite(
					AppHelper.menuImages.loadBitmap("menubtn.png",
							AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap(
							"menubtn2.png", AppHelper.decodeOptions));
			// Pivot (0,1) at (0,720) anchors the button's bottom-left corner to the bottom-left of
			// the scene.
			menuButton.setPosition(0, 720);
			menuButton.setPivot(0f, 1f);
			menuButton.setTag(900L);
			menuButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot h) {
					// The tap does not send its tag. It posts to the activity's handler, so
					// showMenu runs on that handler's thread, the same result the handler gives
					// for code 900.
					Xa_py.this.handler.post(new Runnable() {
						@Override
						public void run() {
							AppHelper.playSound();
							Xa_py.this.showMenu(true);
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
			// Pivot (1,1) at (1280,720) anchors the button's bottom-right corner to the
			// bottom-right of the scene.
			backButton.setPosition(1280, 720);
			backButton.setPivot(1f, 1f);
			backButton.setTag(901L);
			backButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot h) {
					AppHelper.playSound();
					// Sends 901 directly rather than the tag, and the handler maps 901 to Xa_s.
					PaymentScene.this.sendMessage(901);
				}
			});
			rootSprite.addChild(backButton, 100);
			addButton(backButton);

			// Called last, once rootSprite holds every child.
			super.buildScene();
		}
	}

	/**
	 * Handler object to handle event messages from animation scene
	 * 
	 */
	static class PaymentHandler extends Handler {
		/**
		 * Held weakly so that queued messages do not keep the activity reachable. Once it has been
		 * collected, messages get the default Handler behaviour.
		 */
		private final WeakReference<Xa_py> activity;

		/**
		 * Constructor with one parameter
		 * 
		 * @param paymentActivity
		 *            Activity object
		 */
		PaymentHandler(Xa_py paymentActivity) {
			activity = new WeakReference<Xa_py>(paymentActivity);
		}

		/**
		 * Handles relevant action command messages send by animation scene
		 */
		@Override
		public void handleMessage(Message msg) {
			Xa_py paymentActivity = activity.get();
			if (paymentActivity == null) {
				super.handleMessage(msg);
				return;
			}
			// Both payment codes re-check their flag when the message is handled and show a
			// disabled-method dialog if the flag is now off.
			if (msg.what == 1001) {
				if (AppHelper.googleWalletEnabled) {
					paymentActivity.openActivity(Xa_pgwl.class);
				} else {
					AppHelper.showMessageDialog(paymentActivity,
							paymentActivity.getString(R.string.title_payment),
							paymentActivity.getString(R.string.checkout_disabled));
				}
			} else if (msg.what == 1002) {
				if (AppHelper.webPaymentEnabled) {
					// The page address is the base web URL plus the payment path, built together
					// with the current screen width and height.
					String url = AppHelper.buildUrl(AppHelper.baseWebUrl + AppHelper.paymentPagePath,
								5,
								AppHelper.screenWidth, AppHelper.screenHeight,
							"");
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// startActivity throws when no app can handle the VIEW intent. The exception
					// is logged and the user stays on this screen.
					try {
						paymentActivity.startActivity(intent);
					} catch (Exception ex) {
						Log2.logException(ex);
					}
				} else {
					AppHelper.showMessageDialog(paymentActivity,
							paymentActivity.getString(R.string.title_payment),
							paymentActivity.getString(R.string.webpayment_disabled));
				}
			} else if (msg.what == 901) {
				// Back (901) and code 0 both lead to Xa_s.
				paymentActivity.openActivity(Xa_s.class);
			} else if (msg.what == 900) {
				paymentActivity.showMenu(true);
			} else if (msg.what == 0) {
				paymentActivity.openActivity(Xa_s.class);
			} else {
				super.handleMessage(msg);
			}
		}
	}
}
