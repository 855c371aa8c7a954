/*
 * Shows the game servers as a swipeable carousel and logs in to the one the user picks. On a fresh
 * start, onCreate builds a ServerView, then fetches the server list in the background and passes
 * it to handleServerList, which fills the carousel through updateServerList. A pick reaches
 * MessageHandler as message 1001 through the shared Messenger and calls startLogin. startLogin
 * records the server in AppHelper's static fields and connects on a background task. A failure
 * sets AppHelper.loginError and schedules showLoginError. The login flags, the single
 * progressDialog slot and NetworkHub's static listener fields are shared by these steps and by the
 * ServerListener and EventListener callbacks.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.anim.ButtonSprite;
import app.anim.CarouselView;
import app.anim.Frame;
import app.anim.FrameSprite;
import app.anim.Hotspot;
import app.anim.Layer;
import app.anim.Sprite;
import app.anim.SpriteTapListener;
import app.anim.TextLabel;
import app.core.AppHelper;
import app.game.InfoSprite;
import app.game.MenuItem;
import app.player.EventListener;
import app.player.ServerListener;
import net.ServerConnection;
import app.poker.game.NetworkHub;
import app.util.ImagePackage;
import app.util.Log2;
import app.xml.DeviceStatus;
import app.xml.ServerListParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class Xa_svr extends BaseActivity implements ServerListener, EventListener {
    /**
     * Guards startLogin against a second start. It is cleared when the server is full, the id is
     * not found, the connect fails, the dialog is cancelled, or resetLoginState runs. After a
     * successful connect it stays set.
     */
    private boolean loginInProgress = false;
    /**
     * The one slot for whichever progress dialog is up, either the list update or the login.
     * startLogin refuses to run while it is non-null, and both dismiss helpers set it back to
     * null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Image package for the server screen. It is created in ServerView.buildScene and later
     * supplies the frame, the info panel and the per-server icons.
     */
    private ImagePackage resourceLoader = null;
    /**
     * Wraps handler. ServerView and its CarouselView both get this Messenger, so their messages
     * land in MessageHandler.handleMessage.
     */
    private Messenger messenger;

    /**
     * Set true when a login starts and cleared by the connect-failure path, by showLoginError and
     * by resetLoginState. Cancelling the login dialog leaves it unchanged.
     */
    public boolean loginActive = false;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished screen in memory.
     * If the activity has been collected, or the code is not one listed here, the message goes to
     * Handler's default handling.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<Xa_svr> activityRef;

        MessageHandler(Xa_svr activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Xa_svr activity = activityRef.get();
            if (activity != null) {
                int what = msg.what;
                // Codes 0 and 901 both open Xa_s. 901 is what the back button sends through
                // ServerView.sendMessage.
                if (what == 0) {
                    activity.openActivity(Xa_s.class);
                    return;
                }
                // A server was picked in the carousel; arg1 carries its id
                if (what == 1001) {
                    activity.startLogin(msg.arg1);
                    return;
                }
                // 900 matches the menu button's tag. The button's own tap listener also calls
                // showMenu(true), by posting a Runnable instead of a message.
                if (what == 900) {
                    activity.showMenu(true);
                    return;
                }
                if (what == 901) {
                    activity.openActivity(Xa_s.class);
                    return;
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void openLobby() {
        // Listener callback. It moves on to Xa_lb once the login has gone through.
        openActivity(Xa_lb.class);
    }

    @Override
    public void resetLoginState() {
        // Dismisses whichever progress dialog is in the slot and clears both login flags, so the
        // user can start another login.
        dismissProgress();
        if (this.loginActive) {
            this.loginActive = false;
        }
        this.loginInProgress = false;
    }

    @Override
    public void scheduleErrorDialog() {
        // Delays the error dialog by 300 ms through handler. showLoginError then runs on the
        // thread that built handler in onCreate.
        this.handler.postDelayed(this.showErrorRunnable, 300);
    }

    /**
     * The game server ended the line while logging in: the login error 11024 (connection lost).
     */
    @Override
    public void onConnectionLost() {
        // The order matters. The progress dialog is removed first, and loginError is set before
        // the post so the delayed showLoginError reads 11024.
        resetLoginState();
        AppHelper.loginError = 11024;
        scheduleErrorDialog();
    }

    @Override
    public void dismissProgress() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Same steps as dismissProgress. The AsyncTask callbacks in this class use this private copy.
     */
    private void dismissLoginProgress() {
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Called with the id the carousel reported. It returns at once while a login or any progress
     * dialog is active. It looks the id up in AppHelper.serverList and stops if the server is full
     * or the id is absent. Otherwise it stores the server's name, host, port and id in AppHelper
     * and connects in the background.
     */
    private void startLogin(int selectedId) {
        if (this.loginInProgress) {
            return;
        }
        if (this.progressDialog != null) {
            return;
        }
        this.loginInProgress = true;
        this.loginActive = true;
        // Registers this activity for login events and starts the network threads before the list
        // lookup.
        NetworkHub.eventListener = this;
        NetworkHub.startThreads();
        final int count = AppHelper.serverList.size();
        int i = 0;
        // A break leaves i below count. If no record matches, the loop ends with i equal to count,
        // which the check after the loop treats as not found.
        for (; i < count; i++) {
            AppHelper.ServerInfo record = AppHelper.serverList.get(i);
            if (record.id == selectedId) {
                // Counts as full when players reaches maxPlayers. For example, 100 of 100 is full.
                // A record with 0 of 0 also counts as full.
                if (record.players >= record.maxPlayers) {
                    ((ServerView) this.screen).stopSlider();
                    this.loginInProgress = false;
                    AppHelper.showMessageDialog(this, getString(R.string.title_login), getString(R.string.server_full));
                    return;
                }
                // doInBackground reads the host and port from these static fields, not from
                // record.
                AppHelper.selectedName = record.name;
                AppHelper.selectedHost = record.host;
                AppHelper.selectedPort = record.port;
                AppHelper.selectedId = record.id;
                break;
            }
        }
        // The selected server is not in the list
        if (i >= count) {
            this.loginInProgress = false;
            return;
        }
        // onPreExecute runs on the UI thread and shows the login dialog before doInBackground
        // attempts the connect.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ServerConnection conn = NetworkHub.connection;
                // On a failed connect, it sets error 11001, which has no case in showLoginError,
                // so the user sees error_login_connectfailed. It then closes the connection and
                // stops dispatch. On success this task does nothing more. The dialog stays until
                // resetLoginState runs or the user cancels it.
                if (!conn.connect(AppHelper.selectedHost, AppHelper.selectedPort, true)) {
                    Xa_svr.this.dismissLoginProgress();
                    Xa_svr.this.loginInProgress = false;
                    AppHelper.loginError = 11001;
                    Xa_svr.this.handler.postDelayed(Xa_svr.this.showErrorRunnable, 300);
                    Xa_svr.this.loginActive = false;
                    conn.close();
                    NetworkHub.stopDispatch();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                try {
                    // Empties the dialog slot before filling it, so only one dialog reference is
                    // ever held.
                    Xa_svr.this.dismissLoginProgress();
                    // The dialog is indeterminate and cancelable. Cancelling closes the connection and
                    // clears loginInProgress so the user can pick again.
                    Xa_svr.this.progressDialog = ProgressDialog.show(Xa_svr.this, "", Xa_svr.this.getString(R.string.progress_login), true, true);
                    Xa_svr.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Xa_svr.this.dismissLoginProgress();
                            // Cancelling drops the connection and resets the carousel. loginActive
                            // is left as it was.
                            NetworkHub.connection.close();
                            ((ServerView) Xa_svr.this.screen).stopSlider();
                            Xa_svr.this.loginInProgress = false;
                        }
                    });
                } catch (Exception e) {
                    // An exception while showing the dialog is only logged. The connect in
                    // doInBackground still runs.
                    Log2.logException(e);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * result.resultCode must be numeric text, since parseInt throws otherwise. A null result reads as
     * code 0 and changes nothing; -1 leaves for MainMenuActivity, 100 refreshes the carousel, and other codes
     * are ignored.
     */
    private void handleServerList(ServerListParser result) {
        int code = 0;
        if (result != null) {
            code = Integer.parseInt(result.resultCode);
        }
        if (code == -1) {
            openActivity(MainMenuActivity.class);
        } else if (code == 100) {
            // On code 100 with an empty list, it adds one default entry so the carousel is never
            // empty: host AppHelper.defaultHost, port 2104, id 1, capacity 100. Its iconNumber of
            // 53 makes updateServerList load "52.png".
            if (AppHelper.serverList.size() == 0) {
                AppHelper.ServerInfo record = new AppHelper.ServerInfo();
                record.name = getString(R.string.server_default);
                record.host = AppHelper.defaultHost;
                record.port = 2104;
                record.players = 0;
                record.maxPlayers = 100;
                record.id = 1;
                record.iconNumber = 53;
                AppHelper.serverList.add(record);
            }
            ((ServerView) this.screen).updateServerList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, so they are already in place for
        // anything the base class does there.
        this.fullScreen = true;
        this.hasMenu = true;
        this.allowRotate = true;
        this.bannerBit = 32;
        super.onCreate(savedInstanceState);
        // The screen, handler, messenger and list fetch are built only when adMediationType is
        // non-zero and there is no saved state. Otherwise none of them is created here.
        if (AppHelper.adMediationType != 0 && savedInstanceState == null) {
            // Clears any earlier server message, so showLoginError falls back to the error code
            // unless a new message arrives.
            NetworkHub.lastMessage = "";
            NetworkHub.serverListener = this;
            // The order is required. The ServerView constructor runs buildScene, which builds the
            // CarouselView from Xa_svr.this.messenger, so handler and messenger must exist first.
            this.handler = new MessageHandler(this);
            this.messenger = new Messenger(this.handler);
            this.screen = new ServerView(this, this.messenger);
            // Index 0 places the game screen beneath any other views already in rootLayout.
            this.rootLayout.addView(this.screen, 0);
            initLayout();
            new AsyncTask<Void, Void, ServerListParser>() {
                @Override
                protected ServerListParser doInBackground(Void... params) {
                    try {
                        // Any exception is logged and turned into null. handleServerList reads
                        // null as code 0 and leaves the screen unchanged.
                        return DeviceStatus.fetchServerList();
                    } catch (Exception e) {
                        Log2.logException(e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(ServerListParser result) {
                    // The update dialog goes away before the result is handled, including the -1
                    // case that leaves the screen.
                    Xa_svr.this.dismissLoginProgress();
                    Xa_svr.this.handleServerList(result);
                }

                @Override
                protected void onPreExecute() {
                    try {
                        // The last argument, false, makes the update dialog non-cancelable, so the
                        // user waits for the list.
                        Xa_svr.this.progressDialog = ProgressDialog.show(Xa_svr.this, "", Xa_svr.this.getString(R.string.progress_update), true, false);
                    } catch (Exception e) {
                        Log2.logException(e);
                    }
                }
            }.execute(new Void[0]);
        }
    }

    @Override
    public void handleMenuItem(MenuItem item) {
        // 1501 and 1502 are the two states of the one music item. Both toggle music. Every item,
        // handled here or not, is also passed to the base class afterwards.
        switch (item.getId()) {
            case 1506:
                AppHelper.showLanguageDialog(this);
                break;
            case 1507:
                AppHelper.showQuitDialog(this, NotificationReceiver.class, Xa_py.class);
                break;
            case 1511:
                AppHelper.targetClass = getClass();
                openActivity(Xa_n.class);
                break;
            case 1503:
                AppHelper.showContactDialog(this, false);
                break;
            case 1501:
            case 1502:
                AppHelper.toggleMusic(this);
                break;
        }
        super.handleMenuItem(item);
    }

    @Override
    protected boolean buildMenu(ArrayList<MenuItem> items, int cols, int rows) {
        MenuItem menuMusic = new MenuItem();
        // The item offers the opposite of the current state. With music on it shows the "music
        // off" icons and label and uses id 1501, and with music off it uses id 1502.
        if (AppHelper.musicOn) {
            menuMusic.setIcon(AppHelper.menuImages.loadBitmap("menu_musicoff.png", AppHelper.decodeOptions));
            menuMusic.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicoff2.png", AppHelper.decodeOptions));
            menuMusic.setLabel(getString(R.string.menu_txt_musicoff));
            menuMusic.setId(1501);
        } else {
            menuMusic.setIcon(AppHelper.menuImages.loadBitmap("menu_musicon.png", AppHelper.decodeOptions));
            menuMusic.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_musicon2.png", AppHelper.decodeOptions));
            menuMusic.setLabel(getString(R.string.menu_txt_musicon));
            menuMusic.setId(1502);
        }
        items.add(menuMusic);
        MenuItem menuService = new MenuItem();
        menuService.setIcon(AppHelper.menuImages.loadBitmap("menu_service.png", AppHelper.decodeOptions));
        menuService.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_service2.png", AppHelper.decodeOptions));
        menuService.setLabel(getString(R.string.menu_txt_service));
        menuService.setId(1503);
        items.add(menuService);
        MenuItem menuNotice = new MenuItem();
        menuNotice.setIcon(AppHelper.menuImages.loadBitmap("menu_notice.png", AppHelper.decodeOptions));
        menuNotice.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_notice2.png", AppHelper.decodeOptions));
        menuNotice.setLabel(getString(R.string.menu_txt_notice));
        menuNotice.setId(1511);
        items.add(menuNotice);
        MenuItem menuExit = new MenuItem();
        menuExit.setIcon(AppHelper.menuImages.loadBitmap("menu_exit.png", AppHelper.decodeOptions));
        menuExit.setPressedIcon(AppHelper.menuImages.loadBitmap("menu_exit2.png", AppHelper.decodeOptions));
        menuExit.setLabel(getString(R.string.menu_txt_exit));
        menuExit.setId(1507);
        items.add(menuExit);
        // Passes 5 and 5 in place of the cols and rows received.
        return super.buildMenu(items, 5, 5);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        BaseScreen screen = this.screen;
        // Keys go to the carousel first. The cast assumes screen is a ServerView. When screen is
        // null, or the key is not consumed, the base class handles it.
        if (screen != null && ((ServerView) screen).handleKey(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A single Runnable instance, shared by scheduleErrorDialog and the connect-failure path, so
     * both post the same dialog action.
     */
    private final Runnable showErrorRunnable = new Runnable() {
        @Override
        public void run() {
            Xa_svr.this.showLoginError();
        }
    };

    /**
     * Shows the login failure as an alert, closes the connection and clears loginActive. A non-empty
     * server message wins over loginError; that dialog is not cancelable and never leaves the
     * screen.
     */
    protected void showLoginError() {
        String errorMessage;
        AlertDialog.Builder builder;
        ((ServerView) this.screen).stopSlider();
        // A message from the server takes precedence over the error code
        if (NetworkHub.lastMessage != null && NetworkHub.lastMessage.length() > 0) {
            builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.exclamation);
            builder.setTitle(R.string.logintitle);
            builder.setMessage(NetworkHub.lastMessage);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            try {
                builder.show();
            } catch (Exception e) {
                Log2.logException(e);
            }
            this.loginActive = false;
            NetworkHub.connection.close();
            return;
        }
        // The cases are spread over four nested switches. A code falls through each default level
        // until it finds its case. Any unlisted value, such as 11001 from a failed connect, ends
        // at error_login_connectfailed.
        switch (AppHelper.loginError) {
            case 11015:
                errorMessage = getString(R.string.error_login_databaseerror);
                break;
            case 11024:
                errorMessage = getString(R.string.error_login_loseconnection);
                break;
            case 11003:
                errorMessage = getString(R.string.error_login_accounterror);
                break;
            case 11013:
                errorMessage = getString(R.string.error_login_noenoughtpoint);
                break;
            case 11004:
                errorMessage = getString(R.string.error_login_passworderror);
                break;
            case 11023:
                errorMessage = getString(R.string.error_login_wronglogindata);
                break;
            case 11021:
                errorMessage = getString(R.string.error_login_wronggame);
                break;
            case 11022:
                errorMessage = getString(R.string.error_login_wrongloginkey);
                break;
            default:
                switch (AppHelper.loginError) {
                    case 11019:
                        errorMessage = getString(R.string.error_login_aukban);
                        break;
                    case 11016:
                        errorMessage = getString(R.string.error_login_connectcancel);
                        break;
                    case 11017:
                        errorMessage = getString(R.string.error_login_timeout);
                        break;
                    case 11009:
                        errorMessage = getString(R.string.error_login_ipban);
                        break;
                    case 11007:
                        errorMessage = getString(R.string.error_login_macban);
                        break;
                    case 11010:
                        errorMessage = getString(R.string.error_login_multilogin);
                        break;
                    case 11006:
                        errorMessage = getString(R.string.error_login_virtualip);
                        break;
                    case 11011:
                        errorMessage = getString(R.string.error_login_userfull);
                        break;
                    case 11014:
                        errorMessage = getString(R.string.error_login_waitlogin);
                        break;
                    case 11018:
                        errorMessage = getString(R.string.error_login_versionnotsupport);
                        break;
                    case 11008:
                        errorMessage = getString(R.string.error_login_avectorkey);
                        break;
                    default:
                        switch (AppHelper.loginError) {
                            case 11005:
                                errorMessage = getString(R.string.error_login_accountban);
                                break;
                            case 11012:
                                errorMessage = getString(R.string.error_login_serverclose);
                                break;
                            case 11020:
                                errorMessage = getString(R.string.error_login_undefine);
                                break;
                            default:
                                switch (AppHelper.loginError) {
                                    case 11002:
                                        errorMessage = getString(R.string.error_login_fatalfailed);
                                        break;
                                    default:
                                        errorMessage = getString(R.string.error_login_connectfailed);
                                        break;
                                }
                        }
                }
        }
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.exclamation);
        builder.setTitle(R.string.logintitle);
        builder.setMessage(errorMessage);
        builder.setPositiveButton(R.string.alert_dlg_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
            Log2.logException(e);
        }
        // Closes the connection whichever message was shown.
        this.loginActive = false;
        NetworkHub.connection.close();
        // Only 11022 also leaves for MainMenuActivity, after the dialog is shown.
        if (AppHelper.loginError == 11022) {
            openActivity(MainMenuActivity.class);
        }
    }

    /**
     * The server screen, laid out in 1280 by 720 scene coordinates. The constructor, release,
     * updateServerList, stopSlider, handleKey and onTouchEvent each do their work under this.lock.
     */
    protected class ServerView extends BaseScreen {
        private Bitmap fullBitmap;
        private Bitmap indexCurrentBitmap;
        private Bitmap indexNormalBitmap;
        private Bitmap infoBitmap;
        /**
         * Set by the left and right d-pad keys. While it is set, the next Enter or Space picks the
         * current server, and the next Back is consumed instead of leaving the screen.
         */
        private boolean navigating;
        private CarouselView slider;
        private Bitmap frameBitmap = null;

        public ServerView(BaseActivity activity, Messenger messenger) {
            super(activity, 1280, 720, messenger);
            this.slider = null;
            this.fullBitmap = null;
            this.infoBitmap = null;
            this.indexNormalBitmap = null;
            this.indexCurrentBitmap = null;
            this.navigating = false;
            synchronized (this.lock) {
                // buildScene runs under the lock, so the scene is complete before any locked touch
                // or key handling reaches it.
                buildScene();
            }
        }

        @Override
        public void drawFrame(Canvas c) {
            // Advances the scroll before drawing, so each frame shows the current carousel
            // position.
            this.slider.updateScroll();
            this.slider.draw(c, this.paint, this.matrix);
        }

        @Override
        protected void buildScene() {
            // The image package is created here. updateServerList relies on it, so the list can
            // only be filled after this view exists.
            Xa_svr.this.resourceLoader = new ImagePackage();
            Xa_svr.this.resourceLoader.setPlaceholder(R.drawable.empty);
            Xa_svr.this.resourceLoader.loadPackage("server.pkg");
            this.frameBitmap = Xa_svr.this.resourceLoader.loadBitmap("serverframe.png", AppHelper.decodeOptions);
            this.fullBitmap = AppHelper.menuImages.loadBitmap("serverfull.png", AppHelper.decodeOptions);
            this.infoBitmap = Xa_svr.this.resourceLoader.loadBitmap("serverinfo.png", AppHelper.decodeOptions);
            this.rootSprite = new Sprite();
            Sprite scene = new Sprite(AppHelper.menuImages.loadBitmap("common.jpg", AppHelper.decodeOptions));
            // Reads decodeOptions right after loading common.jpg, so the values are that image's
            // size. For example, a 640 by 360 image gets scale 2.0 by 2.0 and fills 1280 by 720.
            scene.setScaleAndPivot(1280.0f / AppHelper.decodeOptions.outWidth, 720.0f / AppHelper.decodeOptions.outHeight, 0.0f, 0.0f);
            scene.setVisible(true);
            scene.setPosition(0, 0);
            this.rootSprite.addChild(scene);
            InfoSprite infoBox = new InfoSprite(AppHelper.menuImages.loadBitmap("infobg.png", AppHelper.decodeOptions));
            infoBox.refresh();
            this.rootSprite.addChild(infoBox);
            FrameSprite menuBtn = new FrameSprite(AppHelper.menuImages.loadBitmap("menubtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("menubtn2.png", AppHelper.decodeOptions));
            // A pivot of (0, 1) at (0, 720) anchors the button's bottom-left corner to the scene's
            // bottom-left corner.
            menuBtn.setPosition(0, 720);
            menuBtn.setPivot(0.0f, 1.0f);
            menuBtn.setTag(900L);
            menuBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(final Hotspot spot) {
                    // Posts through handler so the sound and showMenu run on the handler's thread,
                    // not inside the tap callback.
                    Xa_svr.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.playSound();
                            Xa_svr.this.showMenu(true);
                        }
                    });
                }
            });
            // Layer 100 keeps the button drawn above the background and the carousel items.
            this.rootSprite.addChild(menuBtn, 100);
            addButton(menuBtn);
            ButtonSprite backBtn = new ButtonSprite(AppHelper.menuImages.loadBitmap("backbtn.png", AppHelper.decodeOptions), AppHelper.menuImages.loadBitmap("backbtn2.png", AppHelper.decodeOptions));
            // A pivot of (1, 1) at (1280, 720) anchors the back button to the bottom-right corner.
            backBtn.setPosition(1280, 720);
            backBtn.setPivot(1.0f, 1.0f);
            backBtn.setTag(901L);
            backBtn.setListener(new SpriteTapListener() {
                @Override
                public void onTapped(Hotspot spot) {
                    AppHelper.playSound();
                    // Reaches MessageHandler as code 901, which opens Xa_s.
                    ServerView.this.sendMessage(901);
                }
            });
            this.rootSprite.addChild(backBtn, 100);
            addButton(backBtn);
            this.indexNormalBitmap = AppHelper.menuImages.loadBitmap("slidableviewindexnormal.png", AppHelper.decodeOptions);
            this.indexCurrentBitmap = AppHelper.menuImages.loadBitmap("slidableviewindexcurrent.png", AppHelper.decodeOptions);
            // The carousel sends code 1001 through the activity's messenger when an item is
            // picked. MessageHandler turns that into startLogin.
            this.slider = new CarouselView(1280, 720, Xa_svr.this.messenger, 1001);
            // The indicator rectangle uses decodeOptions just after slidableviewindexcurrent.png
            // is loaded, so it takes that bitmap's size.
            this.slider.setIndicator(this.indexNormalBitmap, this.indexCurrentBitmap, new Rect(0, 0, AppHelper.decodeOptions.outWidth, AppHelper.decodeOptions.outHeight), 1, 600);
            this.slider.setPinY(400);
            this.slider.setScale(0.5f);
            super.buildScene();
        }

        @Override
        public void release() {
            synchronized (this.lock) {
                // Items are recycled first, then each owned bitmap is recycled and nulled under
                // the lock, so locked methods never see a recycled bitmap still assigned.
                this.slider.recycleItems();
                if (this.frameBitmap != null) {
                    this.frameBitmap.recycle();
                    this.frameBitmap = null;
                }
                if (this.fullBitmap != null) {
                    this.fullBitmap.recycle();
                    this.fullBitmap = null;
                }
                if (this.infoBitmap != null) {
                    this.infoBitmap.recycle();
                    this.infoBitmap = null;
                }
                if (this.indexNormalBitmap != null) {
                    this.indexNormalBitmap.recycle();
                    this.indexNormalBitmap = null;
                }
                if (this.indexCurrentBitmap != null) {
                    this.indexCurrentBitmap.recycle();
                    this.indexCurrentBitmap = null;
                }
            }
            super.release();
        }

        public void updateServerList() {
            synchronized (this.lock) {
                // Replaces all items with one per record, keeping the order of
                // AppHelper.serverList.
                this.slider.clear();
                for (int i = 0; i < AppHelper.serverList.size(); i++) {
                    AppHelper.ServerInfo record = AppHelper.serverList.get(i);
                    // The file name is iconNumber minus one, padded to two digits. For example,
                    // iconNumber 7 gives "06.png". If that image does not load, "53.png" is used
                    // instead.
                    String icon = String.format(Locale.US, "%02d.png", Integer.valueOf(record.iconNumber - 1));
                    Bitmap bitmap = Xa_svr.this.resourceLoader.loadBitmap(icon, AppHelper.decodeOptions);
                    if (bitmap == null) {
                        bitmap = Xa_svr.this.resourceLoader.loadBitmap("53.png", AppHelper.decodeOptions);
                    }
                    ServerItem item = new ServerItem();
                    item.bindServerItem(record, bitmap);
                    this.slider.addItem(item);
                }
            }
        }

        public void stopSlider() {
            synchronized (this.lock) {
                this.slider.resetItems();
            }
        }

        // D-pad: left/right scroll, space/enter picks the current server
        public boolean handleKey(int keyCode, KeyEvent event) {
            synchronized (this.lock) {
                switch (keyCode) {
                    // Back is consumed only while navigating, and only to end navigating.
                    // Otherwise it returns false, so the activity's own Back handling runs.
                    case KeyEvent.KEYCODE_BACK:
                        if (this.navigating) {
                            this.navigating = false;
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        this.navigating = true;
                        this.slider.scrollPrevious();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        this.navigating = true;
                        this.slider.scrollNext();
                        return true;
                    case KeyEvent.KEYCODE_SPACE:
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter or Space picks a server only after the d-pad has moved the
                        // carousel. Without that, it is not consumed.
                        if (this.navigating) {
                            this.navigating = false;
                            this.slider.notifySelected();
                            return true;
                        }
                        break;
                }
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            synchronized (this.lock) {
                // Maps screen pixels into the 1280 by 720 scene before the carousel sees the
                // touch. The base class then handles the same event.
                Point p = toLocal(event.getX(), event.getY());
                this.slider.onTouch(p.x, p.y, event.getAction());
            }
            return super.onTouchEvent(event);
        }

        /**
         * One carousel entry: a Layer holding the doubled icon, an optional hidden label panel, a
         * hidden name frame and, for full servers, a hidden full badge.
         */
        class ServerItem extends CarouselView.CarouselItem {
            public ServerItem() {
                this.view = new Layer();
            }

            @Override
            public int getWidth() {
                // Reports 0 rather than failing when no view is attached.
                if (this.view == null) {
                    return 0;
                }
                return this.view.getWidth();
            }

            @Override
            public int getHeight() {
                if (this.view == null) {
                    return 0;
                }
                return this.view.getHeight();
            }

            /**
             * Sets the usage text and color from the load percentage. For example, 30 of 200
             * players is 15%, which gives server_usage0 in rgb(15, 15, 15). 1 of 500 is 0.2%,
             * which is raised to 1% so any load shows as non-zero. A full server, or a maxPlayers
             * of 0, leaves percent at 0.
             */
            public void bindServerItem(AppHelper.ServerInfo record, Bitmap icon) {
                String info = "";
                boolean full = false;
                Sprite txtInfo = null;
                float percent = 0.0f;
                int color;
                if (record.maxPlayers > 0) {
                    if (record.players >= record.maxPlayers) {
                        percent = 0.0f;
                        full = true;
                        info = Xa_svr.this.getString(R.string.server_usage4);
                    } else {
                        // The text bands, above 25, 50 and 75, differ from the color bands, at 20,
                        // 40, 60 and 80 or more. For example, 60% gets server_usage2 text in
                        // rgb(146, 14, 235), and 78% gets server_usage3 in rgb(146, 14, 235).
                        percent = (record.players * 100.0f) / record.maxPlayers;
                        if (percent > 0.0f && percent < 1.0f) {
                            percent = 1.0f;
                        }
                        if (percent > 75.0f) {
                            info = Xa_svr.this.getString(R.string.server_usage3);
                        } else if (percent > 50.0f) {
                            info = Xa_svr.this.getString(R.string.server_usage2);
                        } else if (percent > 25.0f) {
                            info = Xa_svr.this.getString(R.string.server_usage1);
                        } else {
                            info = Xa_svr.this.getString(R.string.server_usage0);
                        }
                    }
                }
                if (percent >= 80.0f) {
                    color = Color.rgb(237, 14, 18);
                } else if (percent >= 60.0f) {
                    color = Color.rgb(146, 14, 235);
                } else if (percent >= 40.0f) {
                    color = Color.rgb(11, 19, 235);
                } else if (percent >= 20.0f) {
                    color = Color.rgb(9, 109, 0);
                } else {
                    color = Color.rgb(15, 15, 15);
                }
                // The icon is drawn at scale 2, so its layout size is doubled. A 128 by 128 icon
                // takes up 256 by 256.
                float iconWidth = icon.getWidth() * 2;
                float iconHeight = icon.getHeight() * 2;
                Sprite iconSprite = new Sprite(icon);
                iconSprite.setPivot(0.0f, 0.0f);
                iconSprite.setPosition(0, 0);
                iconSprite.setScaleAndPivot(2.0f, 2.0f, 0.0f, 0.0f);
                iconSprite.setVisible(true);
                this.view.addChild(iconSprite);
                // The label panel is added only for a non-empty label. It is centered vertically
                // at half of the icon height plus the frame height, and starts hidden.
                if (!"".equals(record.label)) {
                    txtInfo = new Sprite(ServerView.this.infoBitmap);
                    txtInfo.setPivot(0.8f, 0.5f);
                    txtInfo.setPosition(0, (((int) iconHeight) + ServerView.this.frameBitmap.getHeight()) / 2);
                    txtInfo.setVisible(false);
                    txtInfo.setScale(1.8f, 1.8f);
                    Frame rc = new Frame(16, 15, 110, 110);
                    TextLabel subtitle = new TextLabel(record.label, rc.toRect());
                    subtitle.setPivot(0.0f, 0.5f);
                    subtitle.setPosition(16, rc.centerY());
                    subtitle.setTextSize(12.0f);
                    txtInfo.addChild(subtitle);
                    this.view.addChild(txtInfo, 100);
                }
                Sprite frame = new Sprite(ServerView.this.frameBitmap);
                frame.setPivot(0.5f, 0.0f);
                frame.setVisible(false);
                // Centers the frame horizontally under the icon, with a 10-pixel gap.
                frame.setPosition(iconWidth / 2.0f, 10.0f + iconHeight);
                this.view.addChild(frame);
                // info is empty only when maxPlayers is not positive. In that case a single name
                // at size 60 is centered in the frame instead of a name and usage pair.
                if (info.length() > 0) {
                    TextLabel title = new TextLabel(record.name);
                    title.setPivot(0.5f, 1.0f);
                    title.setTextSize(38.0f);
                    frame.addChild(title);
                    TextLabel infoTxt = new TextLabel(info);
                    infoTxt.setPivot(0.5f, 0.0f);
                    infoTxt.setTextSize(22.0f);
                    infoTxt.setTextColor(color);
                    frame.addChild(infoTxt);
                    // h is the top margin that centers the name and usage block. The name's bottom
                    // and the usage text's top both sit at h plus the name height. For example, a
                    // 120-high frame with 40 and 24 high texts gives h = 28, so they meet at 68.
                    int h = (ServerView.this.frameBitmap.getHeight() - (title.getHeight() + infoTxt.getHeight())) / 2;
                    title.setPosition(ServerView.this.frameBitmap.getWidth() / 2.0f, h + title.getHeight());
                    infoTxt.setPosition(ServerView.this.frameBitmap.getWidth() / 2.0f, h + title.getHeight());
                } else {
                    TextLabel title = new TextLabel(record.name);
                    title.setPivot(0.5f, 0.5f);
                    title.setPosition(ServerView.this.frameBitmap.getWidth() / 2.0f, ServerView.this.frameBitmap.getHeight() / 2.0f);
                    title.setTextSize(60.0f);
                    frame.addChild(title);
                }
                // The item's height is the doubled icon height, plus the 10-pixel gap, plus the
                // frame height. This matches where the frame was placed.
                this.view.setSize((int) iconWidth, ((int) iconHeight) + ServerView.this.frameBitmap.getHeight() + 10);
                if (full) {
                    Sprite fullImg = new Sprite(ServerView.this.fullBitmap);
                    fullImg.setPivot(0.5f, 0.5f);
                    fullImg.setVisible(false);
                    // The full badge is centered over the whole item and starts hidden.
                    fullImg.setPosition(this.view.getWidth() / 2, this.view.getHeight() / 2);
                    this.view.addChild(fullImg);
                }
                // The tag is the server id. Per the comment in MessageHandler, this is the arg1
                // that startLogin receives.
                setTag(record.id);
            }
        }
    }
}
