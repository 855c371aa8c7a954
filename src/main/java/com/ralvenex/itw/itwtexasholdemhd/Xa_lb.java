package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.anim.ButtonSprite;
import app.anim.Frame;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.TextLabel;
import app.core.AppHelper;
import app.poker.game.NetworkHub;
import app.util.Log2;
import app.game.MenuItem;
import app.player.ConnectionListener;
import app.player.EventListener;
import app.player.Player;
import net.ServerConnection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class Xa_lb extends BaseActivity implements ConnectionListener, EventListener {
	static class TableInfo {
		public int id;
		public long[] accounts = new long[8];
		public int[] seatStates = new int[8];
		public int seats;
		public int players;
		public String password = "";
		public String note = "";
		public boolean locked;
		public boolean active;
		public int rounds;
		public long stake;
		public int speed;
		public int[] bets = new int[4];	//BET
		public int[] stacks = new int[4];	//STACK
	}
	
	private static class NetworkThread extends Thread {
		protected Xa_lb context = null;
		
		public NetworkThread(Xa_lb lobby) {
			super("LobbyActivity Network");
			context = lobby;
		}

		@Override
		public void run() {
			while (context.running) {
				synchronized (NetworkHub.priorityQueueLow) {
					while(NetworkHub.priorityQueueLow.isEmpty()) {
						try {
							NetworkHub.priorityQueueLow.wait();
							NetworkHub.flushAcks();
							
						} catch (Exception e) {
							Log2.logException(e);
						}
						if (!context.running) {
							return;
						}
					}
					
					context.handler.postDelayed(context.processTask, 1000L);
				}
				
				try {
					Thread.sleep(30);
				} catch (Exception e) {
					Log2.logException(e);
				}
			}
		}
	}
	
	/***********************************************************
	 * 										FIELDS
	 **********************************************************/
	private final int[] seatIds = {R.id.seat1, R.id.seat2, R.id.seat3,
			R.id.seat4, R.id.seat5, R.id.seat6, R.id.seat7, R.id.seat8};
	private final Hashtable<Integer, TableInfo> tables = new Hashtable<Integer, TableInfo>();
	private boolean canOpenSession = false;
	public boolean running = false;
	private boolean sessionReady = false;
	private boolean joinPending = false;
	private ProgressDialog progressDialog = null;
	private final Runnable loseConnectionTask = new Runnable() {
		@Override
		public void run() {
			showLoseConnectionDialog();
		}
	};
	private final Runnable processTask = new Runnable() {
		@Override
		public void run() {
			processMessageQueue();
		}
	};
	private final Runnable resumeTimeoutTask = new Runnable() {
		@Override
		public void run() {
			returnToLogin();
		}
	};
	
	/***********************************************************
	 * 										INNER CLASSES
	 **********************************************************/	
	protected class TableScene extends BaseScreen {
		private Sprite playerInfo = null;
		
		public TableScene(BaseActivity context, Messenger messenger) {
			super(context, 1280, 720, messenger);
			synchronized (lock) {
				buildScene();
			}
		}
		
		@Override
		protected void buildScene() {
			int x, y;
			
			// at first, we create a root sprite as the root of the scene sprite tree.
			rootSprite = new Sprite();

			// now, we have a chance to add layers to our scene.
			Sprite background = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
			background.setScaleAndPivot(
					1280.0f / AppHelper.decodeOptions.outWidth,
					720.0f / AppHelper.decodeOptions.outHeight,
					0, 0);
			background.setRecycleOnDestroy(true);
			background.setPosition(0, 0); 	
			rootSprite.addChild(background);
			
			/*********************************************************
			 * 										CREATE BUTTONS
			 ********************************************************/
			// back
			FrameSprite backButton = new FrameSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
			backButton.setPosition(1280, 720);
			backButton.setPivot(1.0f, 1.0f);
			backButton.setTag(1003);
			backButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot sprite) {
					AppHelper.playSound();
					sendMessage(sprite.getTag());
				}
			});
			rootSprite.addChild(backButton, 100);
			addButton(backButton);
			
			x = 1280 - (AppHelper.decodeOptions.outWidth + 10);
			y = 720 - (AppHelper.decodeOptions.outHeight / 2);
			
			// open
			ButtonSprite openButton = new ButtonSprite(AppHelper.menuImages.loadBitmap("openbtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("openbtn2.png", AppHelper.decodeOptions));
			openButton.setPosition(x, y);
			openButton.setPivot(1.0f, 0.5f);
			openButton.setTag(1002);
			openButton.setVisible(!AppHelper.isFlagSet(6));
			openButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot sprite) {
					AppHelper.playSound();
					sendMessage(sprite.getTag());
				}
			});
			rootSprite.addChild(openButton, 100);
			addButton(openButton);
			
			x -= (AppHelper.decodeOptions.outWidth + 10);

			// auto
			ButtonSprite autoButton = new ButtonSprite(AppHelper.menuImages.loadBitmap("autobtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("autobtn2.png", AppHelper.decodeOptions));
			autoButton.setPosition(x, y);
			autoButton.setPivot(1.0f, 0.5f);
			autoButton.setTag(1001);
			autoButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot sprite) {
					AppHelper.playSound();
					sendMessage(sprite.getTag());
				}
			});
			rootSprite.addChild(autoButton, 100);
			addButton(autoButton);

			FrameSprite menuButton = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions),
					AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
			menuButton.setPosition(0, 720);
			menuButton.setPivot(0.0f, 1.0f);
			menuButton.setTag(900);
			menuButton.setListener(new SpriteTapListener() {
				@Override
				public void onTapped(Hotspot sprite) {
					Xa_lb.this.handler.post(new Runnable() {
						@Override
						public void run() {
							AppHelper.playSound();
							Xa_lb.this.showMenu(true);
						}});
				}
			});

			rootSprite.addChild(menuButton, 100);
			addButton(menuButton);
			
			/*********************************************************
			 * 										PLAYER INFO
			 ********************************************************/
			x = AppHelper.decodeOptions.outWidth;
			y = AppHelper.decodeOptions.outHeight;
			playerInfo = new Sprite(AppHelper.menuImages.loadBitmap("playerinfoframe.png", AppHelper.decodeOptions));
			playerInfo.setPivot(0.0f, 0.5f);
			playerInfo.setPosition(x - 5, 720 - y/2);
			playerInfo.setTag(1000);
			rootSprite.addChild(playerInfo);
			
			// avatar
			AppHelper.roleIcon = AppHelper.pickRandomValue(AppHelper.roleIcon);
			Sprite avatar = new Sprite(AppHelper.getRoleIconBitmap(AppHelper.roleIcon));
			avatar.setPivot(0.0f, 0.0f);
			avatar.setSize(62, 58);
			avatar.setPosition(42, 13);
			playerInfo.addChild(avatar);
			
			// frame
			Sprite avatarFrame = new Sprite(AppHelper.getFrameBitmap(AppHelper.level));
			avatarFrame.setPivot(0.0f, 0.0f);
			avatarFrame.setPosition(132, 15);
			playerInfo.addChild(avatarFrame);
			
			Frame rect = new Frame(185, 9, 174, 32);
			TextLabel userName = new TextLabel(AppHelper.account, rect.toRect());
			userName.setPivot(0.5f, 0.5f);
			userName.setPosition(rect.centerX(), rect.centerY());
			userName.setTextColor(0xff000000 | Color.WHITE);
			userName.setShadow(1.0f, 0, 1.0f, Color.GRAY);
			userName.setTextSize(32.0f);
			userName.setWrap(true, 12.0f);
			playerInfo.addChild(userName);

			rect = new Frame(185, 46, 174, 29);
			TextLabel chipCount = new TextLabel(String.format(Locale.US, "%d", NetworkHub.selfStats.getPoints()), rect.toRect());
			chipCount.setPivot(0.5f, 0.5f);
			chipCount.setTag(1000);
			chipCount.setPosition(rect.centerX(), rect.centerY());
			chipCount.setTextColor(0xff000000 | Color.WHITE);
			chipCount.setShadow(1.0f, 0, 1.0f, Color.GRAY);
			chipCount.setTextSize(30.0f);
			chipCount.setWrap(true, 12.0f);
			playerInfo.addChild(chipCount);
			
			super.buildScene();
		}
		
		/*********************************************************
		 * 										INNER METHODS
		 ********************************************************/
		public void hideOpenButton() {
			synchronized (lock) {
				FrameSprite openButton = (FrameSprite)rootSprite.findChildByTag(1002);
				if (openButton != null) {
					openButton.setVisible(false);
				}
			}
		}
		
		public void updateCoins() {
			synchronized (lock) {
				// coin
				if (playerInfo != null) {
					TextLabel coin = (TextLabel)playerInfo.findChildByTag(1000);
					if (coin != null) {
						coin.setText(String.format(Locale.US, "%d", NetworkHub.selfStats.getPoints()));
					}
				}
			}
		}

		public void disableButtons() {
			synchronized (lock) {
				ButtonSprite autoButton = (ButtonSprite)rootSprite.findChildByTag(1001);
				if (autoButton != null) {
					autoButton.reset();
				}
				ButtonSprite openButton = (ButtonSprite)rootSprite.findChildByTag(1002);
				if (openButton != null) {
					openButton.reset();
				}
			}
		}
	}
	
	static class LobbyHandler extends Handler {
		private final WeakReference<Xa_lb> ref;
		
		LobbyHandler(Xa_lb lobby) {
			ref = new WeakReference<Xa_lb>(lobby);
		}
		
		@Override
		public void handleMessage(Message msg) {
			long i;
			Xa_lb lobby = ref.get();
			if (lobby != null) {
				switch (msg.what) {
				case 1001:	// auto join
					i = System.currentTimeMillis();
					if ((i - NetworkHub.lastAutoJoinTime) < NetworkHub.autoJoinInterval) {
						i = ((NetworkHub.lastAutoJoinTime + NetworkHub.autoJoinInterval - i) / 1000);
						String s = String.format(lobby.getString(R.string.lobby_txt_autojoin), i);
						AlertDialog.Builder builder = new AlertDialog.Builder(lobby);
						builder.setIcon(R.drawable.logo_icon);
						builder.setTitle(R.string.app_name);
						builder.setMessage(s);
						builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}});
						try {
							builder.show();
						} catch (Exception e) {
							Log2.logException(e);
						}
						
						break;
					}
					
					NetworkHub.lastAutoJoinTime = i;
					lobby.requestOpenSession();
					break;
					
				case 10002:
					break;
					
				case 1002:	// open
					lobby.openSessionDialog();
					break;
					
				case 10004:	// menu
					lobby.showMenu(true);
					break;
					
				case 1003:	// back
					lobby.showExitDialog();
					break;
					
				default:
					super.handleMessage(msg);
					break;
				}
			}
			
			super.handleMessage(msg);
		}
	}
	
	/***********************************************************
	 * 										OVERRIDDEN METHODS
	 **********************************************************/
	@Override
	public void handleMenuItem(MenuItem mi) {
		switch (mi.getId()) {
		case 1501:	// music off
		case 1502:	// music on
			AppHelper.toggleMusic(this);
			break;
			
		case 1503:	// service
			AppHelper.showContactDialog(this, false);
			break;
			
		case 1506:
			AppHelper.showLanguageDialog(this);
			break;
			
		case 1507:	// quit
			AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
			break;
		}
		
		super.handleMenuItem(mi);
	}

	@Override
	protected boolean buildMenu(ArrayList<MenuItem> menuItems, int cols, int rows) {
		// music on/off
		MenuItem mi = new MenuItem();
		if (AppHelper.musicOn) {
			mi.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
			mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
			mi.setLabel(getString(R.string.menu_txt_musicoff));
			mi.setId(1501);
		} else {
			mi.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
			mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
			mi.setLabel(getString(R.string.menu_txt_musicon));
			mi.setId(1502);
		}
		menuItems.add(mi);
		
		// service
		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_service));
		mi.setId(1503);
		menuItems.add(mi);
		
		// quit
		mi = new MenuItem();
		mi.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
		mi.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
		mi.setLabel(getString(R.string.menu_txt_exit));
		mi.setId(1507);
		menuItems.add(mi);
		
		return super.buildMenu(menuItems, 4, 4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hasMenu = true;
		showTitle = false;
		keepScreenOn = false;
		bannerBit = 0;
		
		super.onCreate(savedInstanceState);
		
		if (AppHelper.adMediationType != 0 && savedInstanceState == null) {
			NetworkHub.serverListener = null;
			NetworkHub.connectionListener = this;
			NetworkHub.eventListener = this;
			sessionReady = false;
			
			tables.clear();
			if (!canOpenSession) {
				canOpenSession = AppHelper.isFlagSet(7);
			}
			
			handler = new LobbyHandler(this);
			Messenger messenger = new Messenger(handler);
			screen = new TableScene(this, messenger);
			rootLayout.addView(screen);
			
			initLayout();
			
			/*********************************************************
			 * 										TABLE SCROLLER
			 ********************************************************/
			ScrollView scroller = new ScrollView(this);
			LinearLayout scrollerLayout = new LinearLayout(this);
			scrollerLayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			scrollerLayout.setLayoutParams(layoutParams);
			scrollerLayout.setId(R.id.LOBBYSCROLLER);
			scrollerLayout.setVerticalScrollBarEnabled(true);
			scrollerLayout.setDividerPadding(5);
			scroller.addView(scrollerLayout);
			
			int scrollerHeight = (int)(520 * (AppHelper.screenHeight / 720.0f));
			FrameLayout.LayoutParams scrollerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					scrollerHeight);
			scrollerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			scrollerParams.leftMargin = 10;
			scrollerParams.rightMargin = 10;
			rootLayout.addView(scroller, scrollerParams);
			
			// welcome
			String msg = String.format(Locale.US, getString(R.string.lobby_txt_welcome), AppHelper.account, AppHelper.nickname, NetworkHub.selfStats.getPoints());
			AppHelper.showShortToast(this, msg);
			
			// send
			synchronized (NetworkHub.priorityQueueLow) {
				NetworkHub.priorityQueueLow.clear();
			}
			
			running = true;
			Thread thread = new NetworkThread(this);
			thread.setDaemon(true);	// quit automatically
			thread.start();
			sendCommand(ServerConnection.getMessage(2002L));
			
			long ticket = NetworkHub.selfStats.getPoints();
			if ((!AppHelper.freePointGiven && ticket == 0) ||
					(AppHelper.tapjoyRewardPending && !AppHelper.offersChecked)) {
				if (ticket == 0) {
					AppHelper.freePointGiven = true;
				}
				
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.alert_dlg_freepointtitle);
					builder.setMessage(R.string.alert_dlg_freepoint);
					builder.setIcon(R.drawable.logo_icon1);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.alert_dlg_tapjoy, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.playSound();
							AppHelper.tapjoyRewardPending = true;
							stopNetwork();
							openActivity(Xa_s.class);
						}});
				  builder.setNeutralButton(R.string.alert_dlg_payment, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.playSound();
							AppHelper.tapjoyRewardPending = false;
							stopNetwork();
							openActivity(Xa_py.class);
						}});
				  builder.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AppHelper.playSound();
							AppHelper.tapjoyRewardPending = false;
						}});
	  			builder.show();
				} catch (Exception e) {
					Log2.logException(e);
				}
			} else {
				AppHelper.tapjoyRewardPending = false;
			}
		}
	}
	
	/***********************************************************
	 * 										CALLBACKS
	 **********************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showMenu(false)) {
				return true;
			}
			
			showExitDialog();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu(true);
		}
		
		return true;
	}
	
	@Override
	protected void onPause() {
		if (handler != null) {
			if (!AppHelper.isFlagSet(19)) {
				handler.postDelayed(resumeTimeoutTask, 10000);
			}
		}
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (handler != null) {
			handler.removeCallbacks(resumeTimeoutTask);
		}
		
		super.onResume();
	}

	@Override
	public void onConnectionLost() {
		handler.removeCallbacks(processTask);
		
		if (running) {
			NetworkHub.lastMessage = getString(R.string.error_login_loseconnection);
			handler.postDelayed(loseConnectionTask, 300L);
		}
		
		stopNetwork();
	}

	@Override
	public void onSessionClosed() {
		stopNetwork();
		
		openActivity(MainMenuActivity.class);
	}

	@Override
	public void queueEvent(AppHelper.Notice msg) {
		AppHelper.pendingMessages.add(msg);
		
		if (handler != null) {
			handler.postDelayed(pendingDialogTask, 500L);
		}
	}

	private final Runnable pendingDialogTask = new Runnable() {
		@Override
		public void run() {
			AppHelper.Notice msg;
			if (AppHelper.pendingMessages.size() > 0) {
				msg = AppHelper.pendingMessages.remove(0);
				if (msg != null) {
					AppHelper.showAlertByFlags(msg.type, Xa_lb.this, handler, this, msg.title, msg.content, 1);
				}
			}
		}
	};

	/***********************************************************
	 * 										INTERNAL METHODS
	 **********************************************************/
	private void stopNetwork() {
		running = false;
		wakeNetworkThread();
		NetworkHub.connection.stop();
	}
	
	private void returnToLogin() {
		stopNetwork();
		openActivity(MainMenuActivity.class);
	}

	public void requestOpenSession() {
		ProgressDialog progress;
		
		if (canOpenSession) {
			openSessionDialog();
			
		} else if (joinPending) {
			((TableScene)screen).disableButtons();
			
		} else {
			joinPending = true;
			
			try {
				progress = ProgressDialog.show(this, "", getString(R.string.opensession_message), true);
				this.progressDialog = progress;
				progress.setCancelable(false);
			} catch (Exception e) {
				Log2.logException(e);
			}
	
			sendCommand(ServerConnection.getMessage(2023L));
		}
	}
	
	public void joinTable(int tableId) {
		ProgressDialog progress;
		
		if (canOpenSession) {
			openSessionDialog();
			return;
		}
		
		if (NetworkHub.watchOnly || joinPending) {
			return;
		}
		
		joinPending = true;
		
		TableInfo tableInfo = tables.get(tableId);
		if (tableInfo != null) {
			if (tableInfo.locked) {
				joinPending = false;
				return;
			}
			
			if (tableInfo.password.length() > 0) {
	  		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View dialogView = inflater.inflate(R.layout.password, null);
				
				final String password = tableInfo.password;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				dialogView.setLayoutParams(layoutParams);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setView(dialogView);
				builder.setIcon(R.drawable.logo_icon1);
				builder.setTitle(R.string.app_name);
				builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EditText editText = (EditText)dialogView.findViewById(R.id.password);
						String enteredPassword = editText.getText().toString().trim();
						if (password.compareTo(enteredPassword) != 0) {
							joinPending = false;
							return;
						}
						
						try {
							progressDialog = ProgressDialog.show(Xa_lb.this, "", getString(R.string.opensession_message), true);
							progressDialog.setCancelable(false);
						} catch (Exception e) {
							Log2.logException(e);
						}
						
						StringBuilder sb = new StringBuilder(1024);
						sb.append(ServerConnection.getMessage(2022L));
						sb.append("\u001f");
						sb.append(tableId);
						sendCommand(sb.toString());
					}});
				builder.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						joinPending = false;
					}});
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    			@Override
	    			public void onCancel(DialogInterface dialog) {
	    				joinPending = false;
	    			}}
        );
        
        try {
        	builder.show();
        } catch (Exception e) {
        	Log2.logException(e);
        }
        
        return;
			}
		}
		
		try {
			progress = ProgressDialog.show(this, "", getString(R.string.opensession_message), true);
			progressDialog = progress;
			progress.setCancelable(false);
		} catch (Exception e) {
			Log2.logException(e);
		}

		StringBuilder sb = new StringBuilder(1024);
		sb.append(ServerConnection.getMessage(2022L));
		sb.append("\u001f");
		sb.append(tableId);
		sendCommand(sb.toString());
	}
	
	protected void removeTableView(int tableId) {
		LinearLayout scroller = (LinearLayout)findViewById(R.id.LOBBYSCROLLER);
		View view = scroller.findViewById(tableId);
		if (view != null) {
			scroller.removeView(view);
		}
		
		stripeRows();
	}
	
	protected void rebuildLobby() {
		int count = 0;
		
		LinearLayout scroller = (LinearLayout)findViewById(R.id.LOBBYSCROLLER);
		scroller.removeAllViews();
		
		for (int tableId : tables.keySet()) {
			TableInfo tableInfo = tables.get(tableId);
			bindTable(tableInfo, scroller);
			count++;
		}
		
		stripeRows();
		
		if (count == 0) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.topMargin = 60;
			
			TextView textView = new TextView(this);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(28);
			textView.setId(R.id.LOBBYEMPTYTEXT);
			textView.setText(getString(R.string.lobby_txt_empty));
			textView.setTextColor(Color.YELLOW);
			scroller.addView(textView);
		}
	}
	
	protected void bindTable(TableInfo table, LinearLayout scroller) {
		View tableView = null;
		boolean exist = false;
		
		//info1
		int speed = table.speed;
		String speedText = getString(R.string.lobby_speed_txt_1);
		switch (speed) {
		case 1:
			speedText = getString(R.string.lobby_speed_txt_2);
			break;
			
		case 2:
			speedText = getString(R.string.lobby_speed_txt_3);
			break;
		}
		
		String rounds, info;
		if (table.rounds > 0) {
			rounds = String.format(getString(R.string.lobby_round_txt_2), table.rounds);
		} else {
			rounds = getString(R.string.lobby_round_txt_1);
		}
		
		info = String.format(getString(R.string.session_txt_info), table.stake, speedText, rounds);

		//info2
		boolean full = table.locked || !table.active;
		if (!full) {
			full = true;
			for (int i = 0; i < 8; i++) {
				if (NetworkHub.isZeroId(table.accounts[i])) {
					full = false;
					break;
				}
			}
		}
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		tableView = scroller.findViewById(table.id);
		if (tableView == null) {
			float density = AppHelper.screenDpi / 160.0f;
			if (AppHelper.screenWidth / density > 640) {
				tableView = inflater.inflate(R.layout.table800, null);
			} else if (AppHelper.screenWidth / density > 400) {
				tableView = inflater.inflate(R.layout.table480, null);
			} else {
				tableView = inflater.inflate(R.layout.table320, null);
			}
			
			tableView.setId(table.id);
		} else {
			exist = true;
		}
		
		TextView tableName = (TextView)tableView.findViewById(R.id.table);
		tableName.setText(String.valueOf(table.id));
		
		tableName = (TextView)tableView.findViewById(R.id.info1);
		tableName.setText(info);
		
		tableName = (TextView)tableView.findViewById(R.id.info2);
		info = "";
		if (!"".equals(table.note)) {
			info = String.format(getString(R.string.session_txt_info3), table.note);
		}
		
		if (!"".equals(table.password)) {
			if (info.length() > 0) {
				info += ", ";
			}
			
			info += getString(R.string.lobby_password_txt);
		}
		
		tableName.setText(info);
		
		int i, j;
		
		for (i = j = 0; i < 8; i++) {
			LinearLayout seat = (LinearLayout)tableView.findViewById(seatIds[i]);
			seat.removeAllViews();
			
			if (NetworkHub.isValidId(table.accounts[i])) {
				Player player = NetworkHub.findEntry(table.accounts[i]);
				LinearLayout chair = (LinearLayout)inflater.inflate(R.layout.chair, null);
				ImageView avatar = (ImageView)chair.findViewById(R.id.icon);
				avatar.setImageBitmap(AppHelper.getRoleIconBitmap((int)player.getAvatar()));
				TextView account = (TextView)chair.findViewById(R.id.account);
				account.setText(player.getNickname());
				
				seat.addView(chair);
				j++;
			}
		}
		
		final int tableId = table.id;
		Button joinButton = (Button)tableView.findViewById(R.id.join);
		joinButton.setEnabled(!full);
		if (exist) {
			return;
		}
		
		if (NetworkHub.watchOnly) {
			joinButton.setVisibility(View.INVISIBLE);
		}

		joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinTable(tableId);
			}
		});

		View emptyText = scroller.findViewById(R.id.LOBBYEMPTYTEXT);
		if (emptyText != null) {
			scroller.removeView(emptyText);
		}
		
		scroller.addView(tableView);
		stripeRows();
	}
	
	protected void stripeRows() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.LOBBYSCROLLER);
		if (layout == null) {
			return;
		}
		
		for (int i = 0, e = layout.getChildCount(); i < e; i++) {
			View view = layout.getChildAt(i);
			if (view.getId() == R.id.LOBBYEMPTYTEXT) {
				break;
			}
			
			if ((i % 2) == 0) {
				view.setBackgroundDrawable(Log2.context.getDrawable(R.drawable.tablebg1));
			} else {
				view.setBackgroundDrawable(Log2.context.getDrawable(R.drawable.tablebg2));
			}
		}
	}
	
	protected void refreshTable(TableInfo table) {
		if (table == null) {
			return;
		}
		
		LinearLayout scroller = (LinearLayout)findViewById(R.id.LOBBYSCROLLER);
		bindTable(table, scroller);
	}

	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_dlg_exittitle);
		builder.setMessage(R.string.alert_dlg_exitlobbymsg);
		builder.setIcon(R.drawable.logo_icon);
		builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopNetwork();
				
				openActivity(Xa_s.class);
			}});
		builder.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}});
		
		try {
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	public void openSessionDialog() {
		if (!sessionReady || joinPending) {
			((TableScene)screen).disableButtons();
			return;
		}
		
		joinPending = true;
		
		try {
  		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = inflater.inflate(R.layout.opensession, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			dialogView.setLayoutParams(layoutParams);
			
			Spinner spinner = null;
			EditText editText = null;
			if (NetworkHub.manualBet) {	// manual bet input
				spinner = (Spinner)dialogView.findViewById(R.id.bet2);
				spinner.setVisibility(View.GONE);
				editText = (EditText)dialogView.findViewById(R.id.bet1);
				editText.setVisibility(View.VISIBLE);
				editText.setText(String.valueOf(NetworkHub.defaultBet));
				
			} else {
				editText = (EditText)dialogView.findViewById(R.id.bet1);
				editText.setVisibility(View.GONE);
				
				int selected = 0;
				int size = NetworkHub.betRates.size();
				String[] rates = new String[size];
				for (int i = 0; i < size; i++) {
					int value = NetworkHub.betRates.get(i);
					rates[i] = String.format(Locale.US, getString(R.string.sessioninfo_txt_info), value);

					if (value <= NetworkHub.defaultBet) {
						selected = i;
					}
				}
				
				spinner = (Spinner)dialogView.findViewById(R.id.bet2);
				spinner.setVisibility(View.VISIBLE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, rates);
				spinner.setAdapter(adapter);
				spinner.setSelection(selected);
			}
			
			String[] speeds = {
					getString(R.string.lobby_speed_txt_1),
					getString(R.string.lobby_speed_txt_2),
					getString(R.string.lobby_speed_txt_3)};
			spinner = (Spinner)dialogView.findViewById(R.id.speed);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, speeds);
			spinner.setAdapter(adapter);
			spinner.setSelection(NetworkHub.defaultSpeed);
			if (NetworkHub.speedLocked) {	//forbid
				spinner.setEnabled(false);	
			}
			
			if (NetworkHub.noteLocked) {	//forbid
				editText = (EditText)dialogView.findViewById(R.id.note);
				editText.setEnabled(false);
			}
			
			if (NetworkHub.passwordLocked) {	//forbid
				editText = (EditText)dialogView.findViewById(R.id.pass);
				editText.setEnabled(false);
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setView(dialogView);
			builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int bet = NetworkHub.defaultBet;
					if (NetworkHub.manualBet) {
						EditText editText = (EditText)dialogView.findViewById(R.id.bet1);
						try {
							bet = Integer.parseInt(editText.getText().toString().trim());
						} catch (NumberFormatException e) {
							// keep the default bet
						}
					} else {
						Spinner spinner = (Spinner)dialogView.findViewById(R.id.bet2);
						int select_idx = spinner.getSelectedItemPosition();
						if (select_idx < NetworkHub.betRates.size() && select_idx > -1) {
							bet = NetworkHub.betRates.get(select_idx);
						}
					}

					int speed = NetworkHub.defaultSpeed;
					if (!NetworkHub.speedLocked) {
						Spinner spinner = (Spinner)dialogView.findViewById(R.id.speed);
						speed = spinner.getSelectedItemPosition();
						if (speed >= 3 || speed < 0) {
							speed = NetworkHub.defaultSpeed;
						}
					}

					String notice="";
					if (!NetworkHub.noteLocked) {
						EditText editText = (EditText)dialogView.findViewById(R.id.note);
						notice = editText.getText().toString().trim();
					}
					
					String password = "";
					if (!NetworkHub.passwordLocked) {
						EditText editText = (EditText)dialogView.findViewById(R.id.pass);
						password = editText.getText().toString().trim();
					}
					
					NetworkHub.playerToken = password;
					NetworkHub.playerName = notice;
					
					try {
						progressDialog = ProgressDialog.show(Xa_lb.this, "", getString(R.string.opensession_message), true);
						progressDialog.setCancelable(false);
					} catch (Exception e) {
						Log2.logException(e);
					}
					
					sendOpenSession(bet, speed, password, notice);
				}});
	  	builder.setNegativeButton(R.string.alert_dlg_cancel, new DialogInterface.OnClickListener() {
	  		@Override
				public void onClick(DialogInterface dialog, int which) {
	  			joinPending = false;
	  			((TableScene)screen).disableButtons();
				}});
	  
	  	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	  		@Override
				public void onCancel(DialogInterface dialog) {
	  			joinPending = false;
	  			((TableScene)screen).disableButtons();
				}});

    	AlertDialog dialog = builder.create();
	  	dialog.show();
	  	Window window = dialog.getWindow();
	  	window.setLayout((int)(400 * AppHelper.density),
	  			(int)(300 * AppHelper.density));
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	public void showLoseConnectionDialog() {
		String message = NetworkHub.lastMessage;
		if (message == null || message.length() == 0) {
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.logo_icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(NetworkHub.lastMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!running) {
					openActivity(MainMenuActivity.class);
				}
			}});
    
		try {
    	builder.show();
    } catch (Exception e) {
    	Log2.logException(e);
    }
	}
	
	public void returnToGateway() {
		running = false;
		wakeNetworkThread();
		openActivity(Xa_gnet.class);
	}
	
	/***********************************************************
	 * 									 NETWORK PROTOCOL METHODS
	 **********************************************************/
  public void processMessageQueue() {
  	NetworkHub.flushAcks();
  	
  	if (!running) {
  		return;
  	}
  	
  	String[] message;
  	synchronized (NetworkHub.priorityQueueLow) {
  		if (NetworkHub.priorityQueueLow.size() <= 0) {
  			return;
  		}
  		
  		message = NetworkHub.priorityQueueLow.removeFirst();
		}
  	
  	int command = (int)ServerConnection.parseCode(message[0]);
  	if (!sessionReady && command != 2002) return;
  	switch (command) {
		case 2002:
			loadLobby(message[1]);
			break;
			
		case 2003:
			updateTable(message[1]);
			break;
			
		case 2004:
			updateTableInfo(message[1]);
			break;
			
		case 2005:
			updateSeatStatus(message[1]);
			break;
			
		case 2006:
			updateTableLock(message[1]);
			break;
			
		case 2008:
			refreshTableStatus(message[1]);
			break;
			
		case 2010:	// new table info
			addTable(message[1]);
			break;
			
		case 2011:
			seatJoin(message[1]);
			break;
			
		case 2012:
			seatLeave(message[1]);
			break;

		case 2013:	// close or delete
			removeTable(message[1]);
			break;
			
		case 2014:
			handleSessionResult(message[1]);
			break;
			
		case 2015:
			markTableLocked(message[1]);
			break;
			
		case 2016:
			returnToGateway();
			break;
			
		case 2017:
			updateTableTimer(message[1]);
			break;
			
		case 2021:
			updateSeatAccounts(message[1]);
			break;
  	}
  	
  	// check if more
  	synchronized (NetworkHub.priorityQueueLow) {
      if (NetworkHub.priorityQueueLow.size() > 0) {
        handler.postDelayed(processTask, 200);
      }
		}
  }

	public void loadLobby(String payload) {
		int i;

		NetworkHub.reset();
		
		String[] args = payload.split("\u0003", -1);
		NetworkHub.channel = Integer.parseInt(args[0]);
		
		long flags = Long.parseLong(args[1]);
		NetworkHub.noteLocked = (flags & 0x01) > 0;
		NetworkHub.passwordLocked = ((flags >> 1) & 0x01) > 0;
		NetworkHub.watchOnly = ((flags >> 2) & 0x01) > 0;
		NetworkHub.flagBit4 = ((flags >> 4) & 0x01) > 0;
		NetworkHub.speedLocked = ((flags >> 5) & 0x01) > 0;
		NetworkHub.flagBit6 = ((flags >> 6) & 0x01) > 0;
		NetworkHub.flagBit7 = ((flags >> 7) & 0x01) > 0;
		NetworkHub.flagBit10 = ((flags >> 10) & 0x01) > 0;
		
    NetworkHub.minPoint = Integer.parseInt(args[2]);
    NetworkHub.maxPoint = Integer.parseInt(args[3]);
    NetworkHub.defaultBet = Integer.parseInt(args[4]);
    NetworkHub.defaultSpeed = Integer.parseInt(args[5]);
    NetworkHub.maxBet = Integer.parseInt(args[6]);
    NetworkHub.seatLimit = Integer.parseInt(args[7]);
    NetworkHub.lobbyTimeout = Integer.parseInt(args[8]) * 60;	// minutes to seconds
    AppHelper.nickname = args[9];
    NetworkHub.selfStats.balance = Long.parseLong(args[10]);
    screen.invalidate();
    
    NetworkHub.manualBet = !"0".equals(args[11]);	//if true, manual input
    NetworkHub.betRates.clear();
    String[] rates = args[12].split("\u0002", -1);
    for (i = 0; i < 10; i++) {
    	if (!"4294967295".equals(rates[i])) {
	    	NetworkHub.betRates.add(Integer.parseInt(rates[i]));
    	}
    }
    
    NetworkHub.roomFlag = (Long.parseLong(args[13]) & 0x01) > 0;
    int tableCount = Integer.parseInt(args[14]);
    for (i = 0; i < tableCount; i++) {
    	String[] tableArgs = args[i + 15].split("\u0002", -1);
    	
    	TableInfo table = new TableInfo();
    	int tableId = table.id = Integer.parseInt(tableArgs[0]);
    	Integer.parseInt(tableArgs[1]);	//UNUSED
    	table.seats = Integer.parseInt(tableArgs[2]);
    	table.players = Integer.parseInt(tableArgs[3]);
    	
    	String[] subArgs = tableArgs[4].split("\u0001", -1);
    	for (int j = 0; j < 8; j++) {
    		table.accounts[j] = Long.parseLong(subArgs[j]);
    	}
    	
    	subArgs = tableArgs[5].split("\u0001", -1);
    	for (int j = 0; j < 8; j++) {
    		table.seatStates[j] = Integer.parseInt(subArgs[j]);
    	}
    	
    	Long.parseLong(tableArgs[6]);			//UNUSED
    	Integer.parseInt(tableArgs[7]);						//UNUSED
    	Integer.parseInt(tableArgs[8]);						//UNUSED
    	table.rounds = Integer.parseInt(tableArgs[9]);
    	table.stake = Long.parseLong(tableArgs[10]);
    	table.speed = Integer.parseInt(tableArgs[11]);

    	table.active = !"0".equals(tableArgs[12]);
    	table.locked = !"0".equals(tableArgs[13]);
    	
    	subArgs = tableArgs[14].split("\u0001", -1);
    	table.password = subArgs[0];
    	table.note = subArgs[1];

    	tables.put(tableId, table);
    }
    
    rebuildLobby();
    sessionReady = true;
    
	  ((TableScene)screen).updateCoins();
		if (NetworkHub.watchOnly) {
			((TableScene)screen).hideOpenButton();
		}
	}
	
	public void sendOpenSession(int bet, int speedLevel, String password, String notice) {
		StringBuilder sb = new StringBuilder(1024);
		sb.append(ServerConnection.getMessage(2022L));
		sb.append("\u001f");
		sb.append(NetworkHub.localPlayerId);
		sb.append("\u0002");
		sb.append(bet);
		sb.append("\u0002");
		sb.append(speedLevel);
		sb.append("\u0002");
		sb.append(password);
		sb.append("\u0001");
		sb.append(notice);
		sendCommand(sb.toString());
	}
	
	public void handleSessionResult(String payload) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String[] args = payload.split("\u0002", -1);
		int code = Integer.parseInt(args[0]);
		
		NetworkHub.selfStats.winPoints = 0;
		NetworkHub.selfStats.betPoints = 0;
		NetworkHub.selfStats.balance = Long.parseLong(args[2]);
		screen.invalidate();

		int i, j;
		if (code < 3) {	// ok
			NetworkHub.entryBuckets.resetAll();
    	int tableId = Integer.parseInt(args[3]);
    	NetworkHub.localSeat = Integer.parseInt(args[4]);
    	NetworkHub.roomId = tableId;
    	NetworkHub.entryBuckets.slots[NetworkHub.localSeat] = NetworkHub.localPlayerId;
    	NetworkHub.entryBuckets.count = Integer.parseInt(args[5]);
    	NetworkHub.hostId = Long.parseLong(args[6]);
    	NetworkHub.isHost = (NetworkHub.hostId == NetworkHub.localPlayerId);
			
			j = 7;
			String[] subArgs = args[j].split("\u0001", -1);
			for (i = 0; i < 8; i++) {
				NetworkHub.entryBuckets.slots[i] = Long.parseLong(subArgs[i]);
			}
			
			subArgs = args[j + 1].split("\u0001", -1);
			for (i = 0; i < 8; i++) {
				NetworkHub.entryBuckets.values[i] = Long.parseLong(subArgs[i]);
			}
			
			subArgs = args[j + 2].split("\u0001", -1);
			for (i = 0; i < 4; i++) {
				NetworkHub.entryBuckets.tmpA[i] = Integer.parseInt(subArgs[i]);
			}
			
			subArgs = args[j + 3].split("\u0001", -1);
			for (i = 0; i < 4; i++) {
				NetworkHub.entryBuckets.tmpB[i] = Integer.parseInt(subArgs[i]);
			}
			
			NetworkHub.manualBet = !"0".equals(args[j + 5]);
			NetworkHub.betRates.clear();
			subArgs = args[j + 6].split("\u0001", -1);
			for (i = 0; i < 10; i++) {
				if (!"4294967295".equals(subArgs[i])) {
					NetworkHub.betRates.add(Integer.parseInt(subArgs[i]));
				}
			}
			
			NetworkHub.tableSpeed = Integer.parseInt(args[j + 7]);
			NetworkHub.sessionMode = Integer.parseInt(args[j + 8]);
			NetworkHub.sessionTimeout = Integer.parseInt(args[j + 10]) * 60;
			NetworkHub.autoStart = !"0".equals(args[j + 11]);
			NetworkHub.autoFold = !"0".equals(args[j + 12]);
			NetworkHub.blindLevel = Integer.parseInt(args[j + 13]);
			NetworkHub.blindIncrease = Integer.parseInt(args[j + 14]);
			NetworkHub.blindInterval = Integer.parseInt(args[j + 15]);
			NetworkHub.entryBuckets.total = Long.parseLong(args[j + 16]) * 1000;
			NetworkHub.minBuyIn = Integer.parseInt(args[j + 17]);
			NetworkHub.maxBuyIn = Integer.parseInt(args[j + 18]);

			if (NetworkHub.sessionMode >= 4) {
				NetworkHub.sessionMode = 3;
			}
			if (NetworkHub.tableSpeed >= 3) {
				NetworkHub.tableSpeed = 2;
			}
			if (NetworkHub.roundCount > 99) {
				NetworkHub.roundCount = 99;
			}
			if (NetworkHub.selfStats.rank >= 21) {
				NetworkHub.selfStats.rank = 20;
			}
			
			NetworkHub.roomId = tableId;
			NetworkHub.entryBuckets.values[NetworkHub.localSeat] = NetworkHub.selfStats.balance;
			
		} else {
			joinPending = false;

			String msg = null;
			switch (code) {
			case 4:
				msg = getString(R.string.error_session_maintenance);
				break;
				
			case 5:
				msg = getString(R.string.error_session_multijoin);
				break;
				
			case 6:
				msg = getString(R.string.error_session_banjoin);
				break;
				
			case 7:
				msg = getString(R.string.error_session_neariprange);
				break;
				
			case 8:
				msg = getString(R.string.error_session_banjoinother);
				break;
				
			case 9:
				msg = getString(R.string.error_session_pointnoenought);
				msg = String.format(msg, args[1]);
				break;
				
			case 10:
				msg = getString(R.string.error_session_sameseat);
				break;
				
			case 11:
				msg = getString(R.string.error_session_lock);
				break;
				
			case 12:
				msg = getString(R.string.error_session_full);
				break;
				
			case 13:
				msg = getString(R.string.error_session_disablesession);
				break;
				
			case 14:
				msg = getString(R.string.error_session_banopen);
				break;
				
			case 16:
				msg = getString(R.string.error_session_limitjoinfornsecs);
				msg = String.format(msg, args[1]);
				break;
				
			default:
				msg = getString(R.string.error_session_other);
				break;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.logo_icon);
			builder.setTitle(R.string.app_name);
			builder.setMessage(msg);
			builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}});
			
			try {
				builder.show();
			} catch (Exception e) {
				Log2.logException(e);
			}
		}
	}
	
	public void removeTable(String payload) {
		int idx;
		Player player;

		int tableId = Integer.parseInt(payload);
		
		// remove table in memory
		TableInfo table = tables.remove(tableId);
		
		// remove table view
		removeTableView(tableId);
		
		// remove players in memory
		if (table != null) {
			for (idx = 0; idx < 8; idx++) {
				if (NetworkHub.isValidId(table.accounts[idx])) {
					player = NetworkHub.findEntry(table.accounts[idx]);
					if (player != null) {
						player.status = 0;
					}
				}
			}
		}

		// show the empty text when no table is left
		if (tables.isEmpty()) {
			LinearLayout scroller = (LinearLayout)findViewById(R.id.LOBBYSCROLLER);
			scroller.removeAllViews();
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.topMargin = 60;
			
			TextView textView = new TextView(this);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(28);
			textView.setId(R.id.LOBBYEMPTYTEXT);
			textView.setText(getString(R.string.lobby_txt_empty));
			textView.setTextColor(Color.YELLOW);
			scroller.addView(textView);
		}
	}
	
	public void addTable(String payload) {
		int i;
		
		String[] args = payload.split("\u0003", -1);
		args = args[1].split("\u0002", -1);
		
  	TableInfo table = new TableInfo();
  	int tableId = table.id = Integer.parseInt(args[0]);
	  Integer.parseInt(args[1]);	//UNUSED
	  table.seats = Integer.parseInt(args[2]);
	  table.players = Integer.parseInt(args[3]);
	  
	  String[] subArgs = args[4].split("\u0001", -1);
	  for (i = 0; i < 8; i++) {
		table.accounts[i] = Long.parseLong(subArgs[i]);
	  }
	  
	  subArgs = args[5].split("\u0001", -1);
	  for (i = 0; i < 8; i++) {
			table.seatStates[i] = Integer.parseInt(subArgs[i]);
	  }
	  Long.parseLong(args[6]);		//UNUSED
	  Integer.parseInt(args[7]);  	//UNUSED
	  Integer.parseInt(args[8]);		//UNUSED
	  table.stake = Long.parseLong(args[9]);
	  table.speed = Integer.parseInt(args[10]);
	  table.active = !"0".equals(args[11]);
	  table.locked = !"0".equals(args[12]);
	  
	  subArgs = args[13].split("\u0001", -1);
	  table.password = subArgs[0];
	  table.note = subArgs[1];
	  
		System.currentTimeMillis();
	  
	  tables.put(tableId, table);
	  refreshTable(table);
	}
	
	public void seatJoin(String payload) {
	  String[] args = payload.split("\u0001", -1);
		
	  int tableId = Integer.parseInt(args[0]);
	  long account = Long.parseLong(args[1]);
	  int idx = Integer.parseInt(args[2]);
	  int count = Integer.parseInt(args[3]);
	  long chips = Long.parseLong(args[4]);
		
	  TableInfo table = tables.get(tableId);
	  if (table != null && idx >= 0 && idx < table.accounts.length) {
			table.accounts[idx] = account;
			table.players = count;
			if (table.players >= 4) {
				table.players = 3;
			}
			
			Player player = NetworkHub.findEntry(account);
			if (player != null) {
				player.status = tableId;
			}
			
			if (tableId == NetworkHub.roomId) {
				if (NetworkHub.isValidId(account)) {
					NetworkHub.entryBuckets.count++;
				}
				NetworkHub.entryBuckets.slots[idx] = account;
				NetworkHub.entryBuckets.values[idx] = chips;					
			}
			
			refreshTable(table);
	  }
	}

	public void seatLeave(String payload) {
	  String[] args = payload.split("\u0001", -1);
		
	  int tableId = Integer.parseInt(args[0]);
	  long account = Long.parseLong(args[1]);
	  int idx = Integer.parseInt(args[2]);
	  int count = Integer.parseInt(args[3]);

		TableInfo table = tables.get(tableId);
		if (table != null && idx >= 0 && idx < table.accounts.length) {
			table.accounts[idx] = 0;
			table.players = count;
			if (table.players >= 4) {
				table.players = 3;
			}
			
			Player player = NetworkHub.findEntry(account);
			if (player != null) {
				player.status = 0;
			}
			
			if (tableId == NetworkHub.roomId) {
				if (NetworkHub.isValidId(account)) {
					NetworkHub.entryBuckets.count--;
				}
				NetworkHub.entryBuckets.slots[idx] = 0;
				NetworkHub.entryBuckets.values[idx] = 0;					
			}

			if (account == NetworkHub.localPlayerId) {
				NetworkHub.roomId = 0;
				NetworkHub.entryBuckets.resetAll();
			}
			
			refreshTable(table);
		}
	}
	
	public void markTableLocked(String payload) {
		int tableId = Integer.parseInt(payload);
		
		TableInfo table = tables.get(tableId);
		if (table != null) {
			table.active = true;
			table.locked = true;
			refreshTable(table);
		}
	}

	public void updateTableLock(String payload) {
	  String[] args = payload.split("\u0001", -1);
	  
	  int tableId = Integer.parseInt(args[0]);
		TableInfo table = tables.get(tableId);
		if (table != null) {
		  Integer.parseInt(args[1]);	//UNUSED
		  table.locked = !"0".equals(args[2]);
		  refreshTable(table);
		}
	}
	
	public void updateTableInfo(String payload) {
	  String[] args = payload.split("\u0001", -1);

		int tableId = Integer.parseInt(args[0]);
		TableInfo table = tables.get(tableId);
		if (table != null) {
			table.password = args[1];	//password
			table.note = args[2];	//note
			refreshTable(table);
		}
	}

	public void updateSeatStatus(String payload) {
	  String[] args = payload.split("\u0002", -1);
		
	  int tableId = Integer.parseInt(args[0]);
		TableInfo table = tables.get(tableId);
		if (table != null) {
		  String[] subArgs = args[1].split("\u0001", -1);
		  for (int i = 0; i < 8; i++) {
		  	table.seatStates[i] = Integer.parseInt(subArgs[i]);
			}
		  refreshTable(table);
		}
	}
	
	public void refreshTableStatus(String payload) {
	  String[] args = payload.split("\u0001", -1);
		
	  int tableId = Integer.parseInt(args[0]);
		TableInfo table = tables.get(tableId);
		if (table != null) {
			Integer.parseInt(args[1]);	//UNUSED
			Integer.parseInt(args[2]);	//UNUSED
			System.currentTimeMillis();
			refreshTable(table);
		}
	}
	
	public void updateTableTimer(String payload) {
	  String[] args = payload.split("\u0001", -1);
		
	  int tableId = Integer.parseInt(args[0]);
		TableInfo table = tables.get(tableId);
		if (table != null) {
			Long.parseLong(args[1]);
			refreshTable(table);
		}
	}
	
	public void updateTable(String payload) {
		int i;
		
		String[] args = payload.split("\u0001", -1);
		
		int tableId = Integer.parseInt(args[0]);
		TableInfo table = tables.get(tableId);
		if (table != null) {
	  	table.bets[0] = Integer.parseInt(args[1]);
	  	table.bets[1] = Integer.parseInt(args[2]);
	  	table.bets[2] = Integer.parseInt(args[3]);
	  	table.bets[3] = Integer.parseInt(args[4]);
	  	table.stacks[0] = Integer.parseInt(args[5]);
	  	table.stacks[1] = Integer.parseInt(args[6]);
	  	table.stacks[2] = Integer.parseInt(args[7]);
	  	table.stacks[3] = Integer.parseInt(args[8]);
	  	table.stake = Long.parseLong(args[9]);
	  	table.speed = Integer.parseInt(args[10]);	
	  	
	  	if (tableId == NetworkHub.roomId) {
		  	NetworkHub.entryBuckets.total = Long.parseLong(args[11]) * 1000;
	  		NetworkHub.tableSpeed = table.speed;
	  		
	  	  for (i = 0; i < 4; i++) {
	    		NetworkHub.entryBuckets.tmpA[i] = table.bets[i];	//bet
	  	  }
	  	  for (i = 0; i < 4; i++) {
	    		NetworkHub.entryBuckets.tmpB[i] = table.stacks[i];	//stack
	  	  }
	  	  
	    	NetworkHub.tableStake = NetworkHub.entryBuckets.extra = table.stake;
	  	}
	  	
	  	table.seats = Integer.parseInt(args[12]);	//seat
		
	  	if (table.players >= 4) {
	  		table.players = 3;
	  	}
	  	if (table.speed >= 3) {
	  		table.speed = 2;
	  	}
	  	if (table.seats >= 7) {
	  		table.seats = 6;
	  	}
	  	if (table.rounds > 99) {
	  		table.rounds = 99;
	  	}

	  	refreshTable(table);
		}
	}
	
	public void updateSeatAccounts(String payload) {
		String[] args = payload.split("\u0002", -1);
		
		int tableId = Integer.parseInt(args[0]);
		TableInfo table = tables.get(tableId);
		if (table != null) {
			String[] subArgs = args[1].split("\u0001", -1);
			for (int i = 0; i < 8; i++) {
				table.accounts[i] = Long.parseLong(subArgs[i]);
			}
			refreshTable(table);
		}
	}

	public void wakeNetworkThread() {
		synchronized (NetworkHub.priorityQueueLow) {
			NetworkHub.priorityQueueLow.notify();
		}
	}
	
	public void sendCommand(String cmdMsg) {
		NetworkHub.connection.send(cmdMsg);
		NetworkHub.sendTime = System.currentTimeMillis();
	}
}
