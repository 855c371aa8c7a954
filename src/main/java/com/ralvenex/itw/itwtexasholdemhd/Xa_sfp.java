/*
 * Runs a free-points screen where the player can watch a rewarded video for points. onCreate
 * builds a FreePointScene and a RewardAdManager, and routes scene taps and ad callbacks through
 * ActivityHandler on the thread that created it. The flow is: a tap on button 1006 leads to
 * showRewardDialog, the dialog's OK shows the ad, and onRewardClosed posts message 1102 to
 * onRewardResult. onRewardResult fetches points after a delay and writes them back to preferences
 * and the label. rewardAvailable, screen, messenger and freePointImages are shared by the
 * activity, its listener and the scene.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.util.Log2;

import app.anim.Frame;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.TextLabel;
import app.core.AppHelper;
import app.game.MenuItem;
import app.xml.DeviceStatus;
import app.xml.PointsHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Xa_sfp extends BaseActivity
{
	private RewardAdManager rewardAd;
	private boolean rewardAvailable = false;
	private Messenger messenger;

	/**
	 * Indices 0 to 2 hold the button's frames and index 3 holds the tag image. They are loaded in
	 * onCreate and recycled in onDestroy, and the scene's sprites are set not to recycle them.
	 */
	private final Bitmap[] freePointImages = new Bitmap[4];

	/**
	 * Holds the activity weakly, so a queued message does not keep a destroyed activity reachable.
	 * If the activity is gone, the message falls through to the default handling.
	 */
	static class ActivityHandler extends Handler
	{
		private final WeakReference<Xa_sfp> activityRef;

		ActivityHandler(Xa_sfp activity)
		{
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Xa_sfp activity = activityRef.get();
			if (activity != null)
			{
				switch (msg.what)
				{
				case 0:
					activity.openActivity(Xa_sgl.class);
					break;
				case 1006:
					// 1006 - 1000 gives 6, the same index onCreate passes to checkAdCooldown, and
					// 1000 + 6 is the button tag again.
					activity.showRewardDialog(msg.what - 1000);
					break;
				case 1102:
					// arg1 and arg2 carry the rewarded and clicked flags that onRewardClosed
					// encodes as 1 or 0.
					activity.onRewardResult(msg.arg1 > 0, msg.arg2 > 0);
					break;
				case 900:
					activity.showMenu(true);
					break;
				case 901:
					activity.openActivity(Xa_sgl.class);
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			} else
			{
				super.handleMessage(msg);
			}
		}

	}

	private final RewardAdManager.RewardAdListener rewardListener = new RewardAdManager.RewardAdListener()
	{

		@Override
		public void onRewardReady(int rewardIndex, boolean videoLoaded)
		{
			// screen is null when onCreate skipped building the scene, so there is no button to
			// update.
			if (screen == null)
				return;

			// The button is enabled only when the cooldown allows a reward and a video has loaded.
			// For index 6 this targets tag 1006.
			rewardAvailable = AppHelper.checkAdCooldown(Xa_sfp.this, rewardIndex, false);
			((FreePointScene)screen).setButtonEnabled(1000 + rewardIndex, rewardAvailable && videoLoaded);
		}

		@Override
		public void onRewardClosed(int rewardIndex, boolean rewarded, boolean clicked)
		{
			if (messenger == null)
				return;

			// The cooldown is rechecked with true only after a reward. Otherwise rewardAvailable
			// keeps its last value.
			if (rewarded)
			{
				rewardAvailable = AppHelper.checkAdCooldown(Xa_sfp.this, rewardIndex, true);
			}
			if (!rewardAvailable)
			{
				((FreePointScene)screen).setButtonEnabled(1000 + rewardIndex, false);
			}

			try
			{
				// Posts the outcome through the messenger instead of calling onRewardResult
				// directly, so it runs on the handler's thread.
				messenger.send(Message.obtain(null, 1102, rewarded ? 1 : 0, clicked ? 1 : 0));
			} catch (Exception e)
			{
				Log2.logException(e);
			}
		}
	};

	protected class FreePointScene extends BaseScreen
	{
		public FreePointScene(BaseActivity activity, Messenger messenger)
		{
			super(activity, 1280, 720, messenger);

			synchronized (lock)
			{
				buildScene();
			}
		}

		@Override
		protected void buildScene()
		{
			Sprite sprite;
			Frame frame;
			FrameSprite button;
			rootSprite = new Sprite();
			sprite = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
			// Stretches the background to the 1280x720 design size using the decoded width and
			// height, so a 640x360 image gets a scale of 2.0 on both axes.
			sprite.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth, 720.0f / AppHelper.decodeOptions.outHeight, 0, 0);
			sprite.setRecycleOnDestroy(true);
			sprite.setPosition(0, 0);
			rootSprite.addChild(sprite);

			frame = new Frame(240, 130, 800, 100);
			TextLabel infoLabel = new TextLabel("", frame.toRect());
			infoLabel.setPivot(0.5f, 0.5f);
			infoLabel.setPosition(frame.centerX(), frame.centerY());
			// Tag 4000 is how setPoints finds this label later.
			infoLabel.setTag(4000);
			infoLabel.setTextColor(Color.WHITE);
			infoLabel.setShadow(1, 0f, 1f, 0xff888888);
			infoLabel.setTextSize(40f);
			infoLabel.setWrap(true, 12f);
			rootSprite.addChild(infoLabel);

			// A negative value makes setPoints read the stored total instead.
			setPoints(-1);

			// The ad button exists only if the cooldown allowed a reward when the scene was built.
			// Without it, setButtonEnabled(1006, …) finds no child and does nothing.
			if (rewardAvailable)
			{
				button = new FrameSprite(freePointImages[0], freePointImages[1], freePointImages[2]);
				button.setPosition(640, 370);
				button.setPivot(0.5f, 0.5f);
				button.setRecycleOnDestroy(false);
				button.setTag(1006);
				// Starts disabled and is enabled only by onRewardReady once a video is
				// loaded.
				button.setEnabled(false);
				button.setUniformScale(1.6f);
				button.setListener(new SpriteTapListener()
				{
					// Per-button timestamp starting at 0, so the first tap always passes.
					long lastTap = 0;
					@Override
					public void onTapped(Hotspot hotspot)
					{
						// ignore repeated taps within five seconds
						if (System.currentTimeMillis()  - lastTap > 1000 * 5)
						{
							lastTap = System.currentTimeMillis();
							AppHelper.playSound();
							sendMessage(hotspot.getTag());
						} else
							AppHelper.showShortToast(Xa_sfp.this, getString(R.string.progress_update));
					}
				});
				rootSprite.addChild(button, 100);
				addButton(button);

				sprite = new Sprite(freePointImages[3]);
				sprite.setRecycleOnDestroy(false);
				sprite.setPivot(0.5f, 0.4f);
				// Places the tag image on the button's bottom edge, horizontally centred.
				sprite.setPosition(button.getWidth() / 2, button.getHeight());
				button.addChild(sprite);

				// Reuses frame to size the title label to the tag sprite.
				frame.set(0, 0, sprite.getWidth(), sprite.getHeight());
				infoLabel = new TextLabel(activity.getString(R.string.alert_dlg_freepointtitle), frame.toRect());
				infoLabel.setPivot(0.5f, 0.5f);
				infoLabel.setPosition(frame.centerX(), frame.centerY());
				infoLabel.setTextColor(Color.BLACK);
				infoLabel.setShadow(1, 0f, 1f, 0xffcccccc);
				infoLabel.setTextHeightRatio(.7f);
				sprite.addChild(infoLabel);
			}

			button = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
			button.setPosition(0, 720);
			button.setPivot(0.0f, 1.0f);
			button.setTag(900);
			button.setListener(new SpriteTapListener()
			{
				@Override
				public void onTapped(Hotspot hotspot)
				{
					// Unlike the other buttons, this one posts a Runnable to the activity's
					// handler instead of passing its tag on. showMenu therefore runs on the
					// handler's thread.
					Xa_sfp.this.handler.post(new Runnable(){public void run()
					{AppHelper.playSound(); Xa_sfp.this.showMenu(true);
					}});
				}
			});
			rootSprite.addChild(button, 100);
			addButton(button);

			button = new FrameSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
			button.setPosition(1280, 720);
			button.setPivot(1.0f, 1.0f);
			button.setTag(901);
			button.setListener(new SpriteTapListener()
			{
				@Override
				public void onTapped(Hotspot hotspot)
				{
					AppHelper.playSound(); sendMessage(hotspot.getTag());
				}
			});
			rootSprite.addChild(button, 100);
			addButton(button);

			// Particles spawn only in the band from y 160 to 620, between the info label and the
			// bottom buttons.
			AppHelper.spawnParticles(rootSprite, AppHelper.particleBitmap, 8, new Rect(0, 160, 1280, 620), null);

			// Called after every child has been added.
			super.buildScene();
		}

		/**
		 * Runs under the scene lock. A tag with no matching child is silently ignored.
		 */
		public void setButtonEnabled(int tag, boolean enabled)
		{
			synchronized (lock)
			{
				FrameSprite button = (FrameSprite) rootSprite.findChildByTag(tag);
				if (button != null)
				{
					button.setEnabled(enabled);
				}
			}
		}

		/**
		 * Points are stored as an encoded string, and a missing key defaults to encodeId(10000).
		 * If decoding throws, points stays negative and is shown as is.
		 */
		public void setPoints(long points)
		{
			//update points
			if (points < 0)
			{
				try
				{
					SharedPreferences prefs = getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
					points = AppHelper.decodeId(prefs.getString("Record_Point", AppHelper.encodeId(10000)));
				} catch (Exception e)
				{
					Log2.logException(e);
				}
			}

			synchronized (lock)
			{
				TextLabel label = (TextLabel) rootSprite.findChildByTag(4000);
				if (label != null)
				{
					label.setText(String.format(Locale.US, activity.getString(R.string.singleplayinfo), AppHelper.nickname, points));
				}
			}
		}
	}

	private void showRewardDialog(int index)
	{
		// The cooldown is rechecked at tap time because it may have run out since the button was
		// enabled. When it has, the button is disabled and no dialog appears.
		rewardAvailable = AppHelper.checkAdCooldown(this, index, false);
		if (!rewardAvailable)
		{
			((FreePointScene)screen).setButtonEnabled(1000 + index, false);
			return;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.app_name);

		builder.setMessage(R.string.rewardnotice);
		builder.setNegativeButton(getString(R.string.alert_dlg_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
			}
		});
		// Only confirming shows the ad; cancel just closes the dialog.
		builder.setPositiveButton(getString(R.string.alert_dlg_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				rewardAd.show();
			}
		});
		try
		{
			builder.show();
		} catch (Exception e)
		{
			Log2.logException(e);
		}
	}

	@Override
	public void handleMenuItem(MenuItem item)
	{
		// Both 1501 and 1502 toggle music, because buildMenu gives the music item one id or the
		// other depending on the current state.
		switch (item.getId())
		{
			case 1501:
			case 1502:
				AppHelper.toggleMusic(this);
				break;
			case 1503:
				AppHelper.showContactDialog(this, false);
				break;
			case 1511:
				// Records this class before opening Xa_n.
				AppHelper.targetClass = this.getClass();
				openActivity(Xa_n.class);
				break;
			case 1507:
				AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
				break;
			case 1506:
				AppHelper.showLanguageDialog(this);
				break;
			default:
				break;
		}

		// Every item, handled here or not, is also passed to the base class.
		super.handleMenuItem(item);
	}

	@Override
	protected boolean buildMenu(ArrayList<MenuItem> items, int cols, int rows)
	{
		MenuItem menuItem;

		menuItem = new MenuItem();
		// When music is on, the item offers to turn it off (id 1501), and otherwise to turn it on
		// (id 1502).
		if (AppHelper.musicOn)
		{
			menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			menuItem.setLabel(getString(R.string.menu_txt_musicoff));
			menuItem.setId(1501);
		} else{
			menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
			menuItem.setLabel(getString(R.string.menu_txt_musicon));
			menuItem.setId(1502);
		}

		items.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_service));
		menuItem.setId(1503);
		items.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_notice));
		menuItem.setId(1511);
		items.add(menuItem);

		menuItem = new MenuItem();
		menuItem.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		menuItem.setLabel(getString(R.string.menu_txt_exit));
		menuItem.setId(1507);
		items.add(menuItem);

		// Passes a fixed 5 by 5 grid regardless of the cols and rows received.
		return super.buildMenu(items, 5, 5);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		hasMenu = true;
		playMusic = true;
		bannerEnabled = false;

		bannerBit = 8192L;
		adMode = AppHelper.singleAd;
		super.onCreate(savedInstanceState);

		// The scene, handler, messenger and ad are created only when ad mediation is active and
		// the activity is not being restored. Otherwise screen and rewardAd stay null.
		if (AppHelper.adMediationType != 0 && savedInstanceState == null)
		{
			for (int i = 0; i < 3; i++)
			{
				// Images and rewardAvailable must be ready before the scene is created, because
				// buildScene reads both.
				freePointImages[i] = AppHelper.menuImages.loadBitmap(String.format(Locale.US, "freepointbtn%d.png", i), AppHelper.decodeOptions);
			}
			freePointImages[3] = AppHelper.menuImages.loadBitmap("freepointtag.png", AppHelper.decodeOptions);

			rewardAvailable = AppHelper.checkAdCooldown(this, 6, false);

			// The messenger wraps this handler and is passed to the scene, so scene messages and
			// ad results arrive at ActivityHandler.
			handler = new ActivityHandler(this);
			messenger = new Messenger(handler);

			screen = new FreePointScene(this, messenger);
			rootLayout.addView(screen, 0);
			initLayout();

			// The ad key joins userKey and deviceIdentifier with '@', followed by "_0_", the
			// mediation type, '_' and userId.
			String adUnit = String.format(Locale.US, "%s@%s_0_%d_%s", AppHelper.userKey, AppHelper.deviceIdentifier, AppHelper.adMediationType, AppHelper.userId);
			rewardAd = new RewardAdManager(this, adUnit, rewardListener);
			rewardAd.load();

			if (rewardAvailable)
			{
				AppHelper.showShortToast(this, getString(R.string.freepoint));
			}
			else
			{
				AppHelper.showShortToast(this, getString(R.string.no_rewardvideo));
				// With no reward available, message 901 sends the player straight on to Xa_sgl.
				Log2.sendMessage(messenger, 901, 0, 0);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// rewardAd is null when onCreate skipped setup.
		if (rewardAd != null)
			rewardAd.destroy();
		// Images are recycled here because the scene's sprites were told not to recycle them.
		for (int i = 0; i < 4; i++)
		{
			if (freePointImages[i] != null)
			{
				freePointImages[i].recycle();
				freePointImages[i] = null;
			}
		}

		super.onDestroy();
	}

	/**
	 * Nothing happens unless the ad was rewarded. A reward without a click only shows a toast. A
	 * reward with a click also increments the Record_Free counter.
	 */
	protected void onRewardResult(boolean rewarded, boolean clicked)
	{
		if (rewarded)
		{
			if (!clicked)
			{
				AppHelper.showShortToast(this, getString(R.string.noclickpoint));
			} else
			{
				AppHelper.showShortToast(this, getString(R.string.delaypoint));
				try
				{
					SharedPreferences prefs = getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					int number = prefs.getInt("Record_Free", 0) + 1;
					editor.putInt("Record_Free", number);
					editor.apply();
				} catch (Exception e)
				{
					Log2.logException(e);
				}
			}

			// In both rewarded cases, the server is asked for points on the main looper after 5000
			// ms. The fetch itself runs in the background.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					AsyncTask<Void, Void, PointsHandler> task = new AsyncTask<Void, Void, PointsHandler>()
					{
						@Override
						protected PointsHandler doInBackground(Void... voids)
						{
							PointsHandler ph = null;
							try
							{
								ph = DeviceStatus.fetchPoints(AppHelper.userId);
							} catch (Exception e)
							{
								Log2.logException(e);
							}
							return ph;
						}

						@Override
						protected void onPostExecute(final PointsHandler ph)
						{
							// A failed fetch leaves Record_Free and Record_Point unchanged.
							if (ph == null)
								return;

							if (ph.message.length() > 0)
							{
								AppHelper.showShortToast(Xa_sfp.this, ph.message);
							}

							try
							{
								SharedPreferences prefs = getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								// Only a positive amount is added. For example, a stored 10000
								// plus 500 fetched is written back encoded as 10500, and the label
								// shows 10500.
								if (0 < ph.points)
								{
									long points = AppHelper.decodeId(prefs.getString("Record_Point", AppHelper.encodeId(10000)));
									points += ph.points;
									editor.putString("Record_Point", AppHelper.encodeId(points));
									((FreePointScene)screen).setPoints(points);
									AppHelper.showShortToast(Xa_sfp.this, getString(R.string.pointincome));
								}
								// Record_Free is reset whenever a fetch returns, even if it
								// granted no points.
								editor.putInt("Record_Free", 0);
								editor.apply();
							} catch (Exception e)
							{
								Log2.logException(e);
							}
						}
					};
					task.execute();
				}
			}, 5000);
		}
	}
}
