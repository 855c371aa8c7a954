/*
 * Runs the main menu screen: a 1280x720 sprite scene whose buttons send tag codes through a
 * Messenger to MainHandler, which opens other activities, dialogs or the share chooser. onCreate
 * builds the scene only on a fresh start, then shows an optional update dialog, starts background
 * refresh tasks and schedules a promo WebView. The WebView watches for "itw:" links to hide,
 * remove or replace itself, and onDestroy tears it down. An options menu, built by buildMenu and
 * handled by handleMenuItem, covers music, contact, rating, notices, agreement, rules, language
 * and quit. A hidden sprite, revealed by repeated taps in the top-left corner, leads to one more
 * page dialog.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.anim.Action;
import app.anim.AlphaAction;
import app.anim.ButtonSprite;
import app.anim.FrameAction;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Layer;
import app.anim.MoveAction;
import app.anim.ParallelAction;
import app.anim.RepeatAction;
import app.anim.RotateAction;
import app.anim.RotateByAction;
import app.anim.SequenceAction;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.TextLabel;
import app.core.AppHelper;
import app.game.MenuItem;
import app.xml.DeviceStatus;
import app.xml.SettingsHandler;

import app.util.Log2;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainMenuActivity extends BaseActivity {
	private WebView promoWebView = null;

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy. The field is then cleared so a later
		// call does nothing.
		if (promoWebView != null) {
			promoWebView.destroy();
			promoWebView = null;
		}
		super.onDestroy();
	}

	protected void shareApp() {
		String url = AppHelper.shareUrl;
		// An empty shareUrl falls back to the store listing, with hl set to the locale's country
		// in lower case. For example, a US locale gives "&hl=us"; a locale with no country keeps
		// "tw". A non-empty shareUrl goes through buildUrl with the screen size instead.
		if (url.length() == 0) {
			url = "https://play.google.com/store/apps/details?id=" + getPackageName();
			String tag = "tw";
			Locale currentLocale = AppHelper.currentLocale;
			if (currentLocale != null) {
				String country = currentLocale.getCountry().toLowerCase(Locale.US);
				if (country.length() != 0)
					tag = country;
			}
			url += "&hl=" + tag;
		}
		else {
			url = AppHelper.buildUrl(url, 0, AppHelper.screenWidth, AppHelper.screenHeight, "");
		}

		Intent iShare = new Intent();
		iShare.setAction(Intent.ACTION_SEND);
		iShare.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name) + getString(R.string.sharelink));
		iShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + getString(R.string.sharelink));
		iShare.putExtra(Intent.EXTRA_TEXT, url);
		// The chooser receives plain text with the same title and subject, and the link as the
		// body.
		iShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		iShare.setType("text/plain");
		startActivity(Intent.createChooser(iShare, getString(R.string.app_name)));
	}

	@Override
	protected boolean buildMenu(ArrayList<MenuItem> menuItems, int cols, int rows) {
		MenuItem mi;

		// The music item offers the opposite of the current state. Id 1501 (turn off) is used
		// while music plays, and 1502 (turn on) otherwise. handleMenuItem treats both ids as a
		// toggle.
		mi = new MenuItem();
		int menuId;
		if (AppHelper.musicOn) {
			mi.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			mi.setLabel(getString(R.string.menu_txt_musicoff));
			menuId = 1501;
		}
		else {
			mi.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
			mi.setLabel(getString(R.string.menu_txt_musicon));
			menuId = 1502;
		}
		mi.setId(menuId);
		menuItems.add(mi);

		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_service));
		mi.setId(1503);
		menuItems.add(mi);

		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_rate.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_rate2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_rate));
		mi.setId(1504);
		menuItems.add(mi);

		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_notice));
		mi.setId(1511);
		menuItems.add(mi);

		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_useragreement.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_useragreement2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_useragreement));
		mi.setId(1508);
		menuItems.add(mi);

		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_rule.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_rule2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_rule));
		mi.setId(1509);
		menuItems.add(mi);

		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_language.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_language2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_language));
		mi.setId(1506);
		menuItems.add(mi);

		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_exit));
		mi.setId(1507);
		menuItems.add(mi);

		// Eight items are added, and the base builder is always asked for a 4x4 grid, whatever
		// cols and rows were passed in.
		return super.buildMenu(menuItems, 4, 4);
	}

	@Override
	public void handleMenuItem(MenuItem mi) {
		// Ids map to actions. 1504, 1508 and 1509 open page dialogs 2, 14 and 15. Unknown ids do
		// nothing here, and every id still reaches super.handleMenuItem.
		switch (mi.getId()) {
			case 1507:
				AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
				break;
			case 1501:
			case 1502:
				AppHelper.toggleMusic(this);
				break;
			case 1504:
				AppHelper.openPageDialog(this, 2);
				break;
			case 1503:
				AppHelper.showContactDialog(this, false);
				break;
			case 1506:
				AppHelper.showLanguageDialog(this);
				break;
			case 1508:
				AppHelper.openPageDialog(this, 14);
				break;
			case 1509:
				AppHelper.openPageDialog(this, 15);
				break;
			case 1511:
				// targetClass is set before Xa_n opens, so this activity's class is recorded
				// first.
				AppHelper.targetClass = this.getClass();
				openActivity(Xa_n.class);
				break;
			default:
				break;
		}
		super.handleMenuItem(mi);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are assigned before super.onCreate, so they are already in place while it
		// runs.
		bannerBit = 2 * 1024 * 1024;
		adMode = AppHelper.singleAd;

		super.onCreate(savedInstanceState);
		// Every way back to the main menu logs the member out: the id goes, so the video cooldown,
		// the notices and the requests are single play's again.
		AppHelper.userId = 0;
		// With adMediationType 0 the method returns right after the logout, and no scene, music or
		// background work is set up.
		if (AppHelper.adMediationType == 0)
			return;

		// Everything below runs only on a fresh start. A recreated activity with saved state skips
		// the scene and the startup work.
		if (savedInstanceState == null) {
			handler = new MainHandler(this);
			Messenger messenger = new Messenger(handler);
			screen = new WelcomeScene(this, messenger);
			rootLayout.addView(screen, 0);
			initLayout();
			AppHelper.playMusic(this);

			// The update dialog cannot be dismissed by back or an outside tap. A forced update
			// gets only the OK button, which opens the store page. Any exception while showing the
			// dialog is logged, and startup continues.
			if (AppHelper.updateInfo.available) {
				try {
					AlertDialog.Builder dlg = new AlertDialog.Builder(this);
					dlg.setTitle(R.string.title_update);
					dlg.setIcon(R.drawable.ic_update);
					dlg.setMessage(AppHelper.updateInfo.message);
					dlg.setCancelable(false);
					dlg.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.playSound();
							AppHelper.openExternalUrl(MainMenuActivity.this, "https://play.google.com/store/apps/details?id=" + getPackageName());
						}
					});
					if (!AppHelper.updateInfo.forced)
						dlg.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppHelper.playSound();
							}
						});
					dlg.show();
				}
				catch (Exception e) {
					Log2.logException(e);
				}
			}

			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					DeviceStatus.refresh();
					return null;
				}
			}.execute();

			// The settings refresh runs only if more than 15 * 60 * 1000 = 900000 ms (15 minutes)
			// have passed since lastSaveTime. It increments the ad count and loads settings off
			// the main thread, then saves on the main thread even when loading failed and returned
			// null.
			if (System.currentTimeMillis() - AppHelper.lastSaveTime > 15 * 60 * 1000) {
				final Context activity = this;
				new AsyncTask<Void, Void, SettingsHandler>() {
					@Override
					protected SettingsHandler doInBackground(Void... params) {
						try {
							AppHelper.adCount = AppHelper.incrementAdCount(MainMenuActivity.this, false);
							return DeviceStatus.loadSettings();
						}
						catch (Exception e) {
							Log2.logException(e);
						}
						return null;
					}

					@Override
					protected void onPostExecute(SettingsHandler settings) {
						AppHelper.saveSettings(activity);
					}
				}.execute();
			}

			AppHelper.initialized = true;
			// A pending rate message is shown once, then cleared so the next creation does not
			// show it again.
			if (AppHelper.rateMessage.length() > 0) {
				AppHelper.showConfirmDialog(this);
				AppHelper.rateMessage = "";
			}
			// In debug builds the banner flags are all set and the banner URL is overridden.
			if (Log2.debugBuild) {
				AppHelper.bannerFlags |= 0xfffffff;
				AppHelper.bannerUrl = "http://beta.cardgames.example/Android/AD/AD.php";
			}
			// The promo appears 1000 ms after creation, and only when promoUrl is non-empty.
			if (!"".equals(AppHelper.promoUrl)) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showPromoWebView();
					}
				}, 1000);
			}
		}
	}

	@SuppressLint("NewApi")
	private void showPromoWebView() {
		final int w, h;
		// The view is sized as a fraction of the screen, scaled from a 1280x720 design. A
		// 1920x1080 screen gives w = 1920 / 1280 * 960 = 1440 and h = 1080 / 720 * 150 = 225.
		w = (int)(AppHelper.screenWidth / 1280f * 960f);
		h = (int)(AppHelper.screenHeight / 720f * 150f);
		promoWebView = AppHelper.createWebView(this);
		promoWebView.setWebViewClient(new WebViewClient() {
			protected boolean titleChecked = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				// Only the first finished page is checked. The view becomes visible only if that
				// page's title equals promoTitle; otherwise it stays invisible. Later pages never
				// change its visibility.
				if (!titleChecked) {
					titleChecked = true;
					String title = view.getTitle();
					if (title != null && title.compareTo(AppHelper.promoTitle) == 0) {
						view.setVisibility(View.VISIBLE);
						view.requestLayout();
					}
					else
						super.onPageFinished(view, url);
				}
				else
					super.onPageFinished(view, url);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// The request-based overload forwards the URL string, so both API paths follow the
				// same rules.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String itw = "itw:";
				// The "itw:" commands all clear promoUrl so no promo is scheduled on the next
				// creation. "none" leaves the view as it is, "close" removes it from the layout,
				// and the third shows an interstitial ad.
				if ((itw + "none").equals(url)) {
					AppHelper.promoUrl = "";
					return true;
				}
				if ((itw + "close").equals(url)) {
					AppHelper.promoUrl = "";
					rootLayout.removeView(view);
					return true;
				}
				if ((itw + "admob").equals(url)) {
					AppHelper.promoUrl = "";
					AppHelper.showInterstitialAd(MainMenuActivity.this, null);
					return true;
				}
				// URLs with "?stay=1" or "&stay=1" go to an external app.
				// Everything else returns false and loads inside the promo view.
				if (url.contains("?stay=1") || url.contains("&stay=1")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// A failure to start the external activity is only logged. The URL still
					// counts as handled, so the promo view does not load it.
					try {
						startActivity(intent);
					} catch (Exception e) {
						Log2.logException(e);
					}
					return true;
				}
				return false;
			}

		});
		promoWebView.setWebChromeClient(new WebChromeClient());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		promoWebView.setLayoutParams(lp);
		// The view starts invisible and is attached at the bottom centre of the root layout.
		// onPageFinished decides whether it ever becomes visible.
		promoWebView.setVisibility(View.INVISIBLE);
		promoWebView.loadUrl(AppHelper.buildUrl(AppHelper.promoUrl, 0, w, h, ""));
		rootLayout.addView(promoWebView);
	}

	/**
	 * Holds the activity through a WeakReference. If the activity is gone, every message falls
	 * through to the default Handler behaviour.
	 */
	static class MainHandler extends Handler {
		private final WeakReference<MainMenuActivity> activityRef;
		MainHandler(MainMenuActivity mainActivity) {
			activityRef = new WeakReference<MainMenuActivity>(mainActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainMenuActivity activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 0:
					AppHelper.showQuitDialog(activity, NotificationReceiver.class, Xa_py.class);
					return;
				// Codes match the tags of the scene buttons. Codes 0 and 901 both show the quit
				// dialog.
				case 1002:
					activity.openActivity(Xa_lg.class);
					return;
				case 1001:
					// openSingle stays true if singleTime cannot be parsed, since the exception is
					// only logged. Otherwise it is true only while the parsed yyyyMMdd'T'HHmmss
					// time is still in the future.
					boolean openSingle = true;
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTime(new SimpleDateFormat("yyyyMMdd\'T\'HHmmss", Locale.US).parse(AppHelper.singleTime));
						openSingle = cal.getTimeInMillis() > System.currentTimeMillis();
					}
					catch (Exception e) {
						Log2.logException(e);
					}
					// When single play is refused, the latched single button is released so it can
					// be tapped again, and page dialog 13 is shown instead.
					if (AppHelper.blockSingle || !openSingle) {
						((WelcomeScene)activity.screen).resetSingleButton();
						AppHelper.openPageDialog(activity, 13);
					}
					else
						activity.openActivity(Xa_sgl.class);
					return;
				case 901:
					AppHelper.showQuitDialog(activity, NotificationReceiver.class, Xa_py.class);
					return;
				case 1003:
					activity.shareApp();
					return;
				case 900:
					activity.showMenu(true);
					return;
				case 1004:
					AppHelper.openPageDialog(activity, 18);
					return;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The scene is drawn in 1280x720 design units. Its shared lock guards building, touch handling
	 * and release. The animation frames are kept in arrays so release can recycle them.
	 */
	protected class WelcomeScene extends BaseScreen {
		private final Bitmap[] anim1Frames = new Bitmap[4];
		private final Bitmap[] anim2Frames = new Bitmap[5];
		private int easterClickCount = 0;

		public WelcomeScene(BaseActivity activity, Messenger messenger) {
			super(activity, 1280, 720, messenger);
			// Building happens under the lock, so touch handling and release cannot run against a
			// half-built sprite tree.
			synchronized (lock) {
				buildScene();
			}
		}

		@Override
		protected void buildScene() {
			Layer animSprite;
			rootSprite = new Sprite();

			Sprite background = new Sprite(AppHelper.menuImages.loadBitmap("welcomebg.jpg", AppHelper.decodeOptions));
			// The scale reads the out sizes that the background load just above leaves in
			// decodeOptions, so the two lines must stay together. For example, a 640x360 image
			// gives a scale of 2 on both axes.
			background.setScaleAndPivot(1280f / AppHelper.decodeOptions.outWidth, 720f / AppHelper.decodeOptions.outHeight, 0, 0);
			background.setRecycleOnDestroy(true);
			background.setPosition(0, 0);
			rootSprite.addChild(background);

			ButtonSprite bs;
			bs = new ButtonSprite(
					AppHelper.menuImages.loadBitmap("welcome_loginbtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("welcome_loginbtn2.png", AppHelper.decodeOptions)
			);
			bs.setPivot(0, 0);
			bs.setPosition(100, 210);
			// Each button's tag is the message code that its tap listener sends to MainHandler.
			bs.setTag(1002L);
			bs.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot hotspot) {
					AppHelper.playSound();
					sendMessage(hotspot.getTag());
				}
			});
			rootSprite.addChild(bs, 100);
			addButton(bs);

			bs = new ButtonSprite(
					AppHelper.menuImages.loadBitmap("welcome_singlebtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("welcome_singlebtn2.png", AppHelper.decodeOptions)
			);
			bs.setPivot(1, 0);
			bs.setPosition(1180, 210);
			bs.setTag(1001L);
			bs.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot hotspot) {
					AppHelper.playSound();
					sendMessage(hotspot.getTag());
				}
			});
			rootSprite.addChild(bs, 100);
			addButton(bs);

			FrameSprite fs;
			fs = new FrameSprite(
					AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions)
			);
			fs.setPosition(0, 720);
			fs.setPivot(0, 1);
			fs.setTag(900L);
			fs.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot hotspot) {
					// The menu button posts a runnable to the activity handler and calls showMenu
					// directly, rather than sending its 900 tag.
					MainMenuActivity.this.handler.post(new Runnable() {
						@Override
						public void run() {
							AppHelper.playSound();
							MainMenuActivity.this.showMenu(true);
						}
					});
				}
			});
			rootSprite.addChild(fs, 100);
			addButton(fs);

			fs = new FrameSprite(
					AppHelper.menuImages.loadBitmap("sharebtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("sharebtn2.png", AppHelper.decodeOptions)
			);
			fs.setPosition(1280, 720);
			fs.setPivot(1, 1);
			fs.setTag(1003L);
			fs.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot hotspot) {
					// The share button posts to the handler first, and then sends its 1003 tag as
					// a message.
					MainMenuActivity.this.handler.post(new Runnable() {
						@Override
						public void run() {
							AppHelper.playSound();
							sendMessage(hotspot.getTag());
						}
					});
				}
			});
			rootSprite.addChild(fs, 100);
			addButton(fs);

			// The version label sits at the top-left corner, above the scene at z-order 100.
			String s = String.format(Locale.US, getString(R.string.welcome_version), AppHelper.appVersion, AppHelper.versionCode);
			TextLabel tl = new TextLabel(s);
			tl.setPivot(0, 0);
			tl.setTextColor(Color.WHITE);
			tl.setShadow(1, 0, 1, Color.BLACK);
			tl.setTextSize(28);
			tl.setPosition(0, 0);
			rootSprite.addChild(tl, 100);

			ArrayList<FrameAction.Keyframe> frames;

			frames = new ArrayList<FrameAction.Keyframe>(4);
			for (int i = 0; i < 4; ++i) {
				anim1Frames[i] = AppHelper.menuImages.loadBitmap(String.format(Locale.US, "anim1_%d.png", i+1), AppHelper.decodeOptions);
				// The first animation shows three frames for 150 ms each, then holds the last
				// frame for 1500 ms. One cycle is 150 * 3 + 1500 = 1950 ms, repeated with a count
				// of -1.
				frames.add(new FrameAction.Keyframe(anim1Frames[i], i == 3 ? 1500 : 150));
			}
			animSprite = new Sprite(anim1Frames[0]);
			animSprite.setPosition(229, 75);
			animSprite.setPivot(0, 0);
			animSprite.addAction(new RepeatAction(new FrameAction(frames), -1));
			background.addChild(animSprite);

			frames = new ArrayList<FrameAction.Keyframe>(4);
			for (int i = 0; i < 5; ++i) {
				anim2Frames[i] = AppHelper.menuImages.loadBitmap(String.format(Locale.US, "anim2_%d.png", i+1), AppHelper.decodeOptions);
				// The second animation shows five frames of 250 ms each, a 1250 ms cycle. The list
				// grows past its initial capacity of 4.
				frames.add(new FrameAction.Keyframe(anim2Frames[i], 250));
			}
			animSprite = new Sprite(anim2Frames[0]);
			animSprite.setPosition(0, 393);
			animSprite.setPivot(0, 0);
			animSprite.addAction(new RepeatAction(new FrameAction(frames), -1));
			background.addChild(animSprite);

			super.buildScene();
		}

		@Override
		public void release() {
			// The base release runs first. The frames are recycled under the lock and nulled, so a
			// second call skips them.
			super.release();
			synchronized (lock) {
				for (int i = 0; i < 4; ++i) {
					if (anim1Frames[i] != null) {
						anim1Frames[i].recycle();
						anim1Frames[i] = null;
					}
				}
				for (int i = 0; i < 5; ++i) {
					if (anim2Frames[i] != null) {
						anim2Frames[i].recycle();
						anim2Frames[i] = null;
					}
				}
			}
		}

		public void resetSingleButton() {
			synchronized (lock) {
				// Looks up the single-play button by its 1001 tag and unlatches it, if it exists.
				ButtonSprite bs = (ButtonSprite) rootSprite.findChildByTag(1001L);
				if (bs != null)
					bs.unlatch();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			synchronized (lock) {
				int action = e.getAction();
				int x = (int)e.getX(), y = (int)e.getY();
				// Repeated taps in the top-left corner reveal a hidden sprite
				if (action == MotionEvent.ACTION_DOWN && x / AppHelper.designScaleX < 50 && y / AppHelper.designScaleY < 50) {
					// The 11th tap adds the sprite. The 12th tap does nothing. Any tap from the
					// 13th on releases the sprite, if it is present, sends 1004 and resets the
					// count.
					if (++easterClickCount == 11) {
						Sprite sprite = new Sprite(AppHelper.menuImages.loadBitmap("r1_icon.png", AppHelper.decodeOptions));
						sprite.setRecycleOnDestroy(true);
						// With a bottom-centre pivot at y = 0, the sprite starts just above the
						// top edge, fully transparent.
						sprite.setPivot(0.5f, 1f);
						sprite.setPosition(640, 0);
						sprite.setTag(888L);
						sprite.setAlpha(0, false);
						rootSprite.addChild(sprite);

                        ArrayList<Action> actions = new ArrayList<Action>();
                        // In parallel, the sprite fades in over 1000 ms, drops to y = 720 over
                        // 1000 ms and tilts to -12 degrees over 200 ms. It then swings +12 and -12
                        // degrees every 400 ms with a repeat count of -1.
                        actions.add(new AlphaAction(255, 1000, false));
                        actions.add(new MoveAction(640, 720, 1000));
                        actions.add(new RotateAction(-12, 200));
						ArrayList<Action> swings = new ArrayList<Action>();
                        swings.add(new RotateByAction(12, 400));
                        swings.add(new RotateByAction(-12, 400));
						actions.add(new RepeatAction(new SequenceAction(swings), -1));
						sprite.addAction(new ParallelAction(actions));

						AppHelper.showShortToast(MainMenuActivity.this, getString(R.string.easter_found));
					}
					else if (easterClickCount >= 13) {
						Sprite sprite = (Sprite) rootSprite.findChildByTag(888L);
						if (sprite != null) {
							sprite.release();
							sendMessage(1004);
							easterClickCount = 0;
						}
					}
				}
			}
			return super.onTouchEvent(e);
		}
	}
}
