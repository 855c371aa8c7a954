/*
 * Runs the hold'em game screen. onCreate resets the static NetworkHub state with a new HoldemGame
 * and restores the player's balance, per-seat records and statistics from SharedPreferences. It
 * then builds a GameView inside a FrameLayout and hands it a Messenger backed by MainHandler. The
 * view posts integer codes back through that Messenger, and the codes drive notices, the menu,
 * game start, player actions and the interstitial ad cycle. Lifecycle callbacks pause and resume
 * the music, the game view, the banner ad and the battery receiver, and the Back and Menu keys
 * lead into a shared menu and exit dialog.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.core.AppHelper;
import app.game.GameView;
import app.game.MenuItem;
import app.util.Log2;
import app.poker.game.NetworkHub;
import app.poker.game.HoldemGame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Xa_gsgl extends Activity implements MenuManager.MenuListener {
    /**
     * Root container that holds the GameView. The menu is shown into it, and onPause and onResume
     * search it for the banner view.
     */
    private FrameLayout rootLayout = null;
    /**
     * Its lock object is taken whenever the handler, the menu or the lifecycle callbacks change
     * view state.
     */
    protected GameView gameView = null;
    /**
     * The Messenger wraps handler and is passed to the GameView constructor, so codes the view
     * sends are handled by MainHandler on the thread that ran onCreate.
     */
    public Messenger messenger = null;
    public Handler handler = null;
    /**
     * Set only after the exit dialog is confirmed. onPause then skips forcing the view into its
     * paused auto-play state.
     */
    protected boolean exiting = false;
    /**
     * True from onCreate until exit is confirmed. It gates the musicPlayer pause and start calls
     * in onPause and onResume.
     */
    private boolean musicActive = false;

    /**
     * Keeps repeated OK taps from starting the main menu and finishing more than once.
     */
    private boolean exitAllowed = true;
    /**
     * Ticks left before an interstitial is attempted. It starts at, and is reset to,
     * AppHelper.gameBannerFrequency.
     */
    private int adCountdown = AppHelper.gameBannerFrequency;
    /**
     * Empty hook, reached from handler codes 201, 202 and 205 and from onDestroy.
     */
    public void onStartBreak() {
    }

    public void onGameStop() {
    }

    /**
     * Ends the game view's break and then asks for a new interstitial. It runs after an ad is
     * dismissed or fails to show, when the countdown expires with no ad ready, and for handler
     * codes 204 and 205.
     */
    public void reloadAd() {
        gameView.endBreak();
        loadInterstitial();
    }

    /**
     * Static, so the flag is shared by every instance of this activity. It is set when an ad is
     * held and cleared once an attempt to show, dismiss or load has finished.
     */
    public static boolean adReady = false;
    protected MenuManager menuManager = null;
    private InterstitialAd interstitialAd = null;

    /**
     * Returns early if an ad is already marked ready, if the 0x010000L bit of
     * AppHelper.bannerFlags is clear, or if the ad unit id is empty. If an ad object is already
     * held, it only marks it ready and sends no new request.
     */
    public void loadInterstitial() {
        if (adReady) return;
        if ((AppHelper.bannerFlags & 0x010000L)==0) return;
        if ("".equals(AppHelper.adUnitInterstitial)) return;
        try {
            if (interstitialAd != null) {
                adReady = true;
                return;
            }
            AdRequest adRequest = new AdRequest.Builder().build();
            // The callback runs asynchronously. Until onAdLoaded fires, interstitialAd stays null
            // and adReady stays false.
            InterstitialAd.load(this, AppHelper.adUnitInterstitial, adRequest,  new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    adReady = true;
                    interstitialAd = ad;
                    // Dismissal and failure to show both drop the ad and call reloadAd. That ends
                    // the game break and requests the next ad, so the game never waits on an ad
                    // that is gone.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adReady = false;
                            interstitialAd = null;
                            reloadAd();
                            super.onAdDismissedFullScreenContent();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            adReady = false;
                            interstitialAd = null;
                            reloadAd();
                            super.onAdFailedToShowFullScreenContent(adError);
                        }
                    });
                    super.onAdLoaded(interstitialAd);
                }
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load is not retried here. The next request comes from reloadAd,
                    // which tickAdCounter or a handler code triggers.
                    adReady = false;
                    interstitialAd = null;
                    super.onAdFailedToLoad(loadAdError);
                }
            });
        } catch (Exception ex) {
            // Load errors are logged and swallowed, so ad problems never stop the game.
            Log2.logException(ex);
        }
    }

    /**
     * Counts down once per tick. With gameBannerFrequency 3, the first two ticks take the counter
     * to 2 and then 1 and just end the break. The third tick reaches 0, resets the counter to 3
     * and tries to show an ad.
     */
    public void tickAdCounter() {
        if (--adCountdown > 0) {
            gameView.endBreak();
            return;
        }
        adCountdown = AppHelper.gameBannerFrequency;
        // When an ad is shown, the break ends later through the dismissal callback's reloadAd.
        // Every other branch calls reloadAd at once.
        if (adReady) {
            try {
                if (interstitialAd != null)
                    interstitialAd.show(this);
                else reloadAd();
            }
            catch (Exception ex) {
                Log2.logException(ex);
            }
        }
        else reloadAd();
        // Cleared in every branch, so the next countdown starts with no ad marked ready until a
        // load or loadInterstitial sets it again.
        adReady = false;
    }
    /**
     * An open menu is always hidden and true is returned, whatever canToggle is. A closed menu is
     * built and shown only when canToggle is true. The method returns false with no MenuManager,
     * when closed with canToggle false, or when showing fails. Callers pass false just to close
     * the menu.
     */
    protected boolean toggleMenu(boolean canToggle) {
        if (menuManager==null) return false;
        if (menuManager.isShowing()) {
            menuManager.hide();
            return true;
        }
        else if (canToggle) {
            // Each toggle item shows the action a tap performs, the opposite of the current state.
            // With music on, for example, it shows the music-off icons and label.
            ArrayList<MenuItem> items = new ArrayList<>();
            MenuItem menuItem;
            menuItem = new MenuItem();
            if (AppHelper.musicOn) {
                menuItem.setIcon(AppHelper.menuImages.loadBitmap(
                        "menu_musicoff.png", AppHelper.decodeOptions));
                menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap(
                        "menu_musicoff2.png", AppHelper.decodeOptions));
                menuItem.setLabel(getString(R.string.menu_txt_musicoff));
            }
            else {
                menuItem.setIcon(AppHelper.menuImages.loadBitmap(
                        "menu_musicon.png", AppHelper.decodeOptions));
                menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap(
                        "menu_musicon2.png", AppHelper.decodeOptions));
                menuItem.setLabel(getString(R.string.menu_txt_musicon));
            }
            // These ids must match the cases in handleMenuItem.
            menuItem.setId(1513);
            items.add(menuItem);
            menuItem = new MenuItem();
            if (AppHelper.soundOn) {
                menuItem.setIcon(AppHelper.menuImages.loadBitmap(
                        "menu_soundoff.png", AppHelper.decodeOptions));
                menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap(
                        "menu_soundoff2.png", AppHelper.decodeOptions));
                menuItem.setLabel(getString(R.string.menu_txt_soundoff));
            }
            else {
                menuItem.setIcon(AppHelper.menuImages.loadBitmap(
                        "menu_soundon.png", AppHelper.decodeOptions));
                menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap(
                        "menu_soundon2.png", AppHelper.decodeOptions));
                menuItem.setLabel(getString(R.string.menu_txt_soundon));
            }
            // Must match the sound case in handleMenuItem.
            menuItem.setId(1514);
            items.add(menuItem);
            menuItem = new MenuItem();
            // The auto-play item reflects gameView.autoPlay, the same flag that case 1512
            // flips.
            if (gameView.autoPlay) {
                menuItem.setIcon(AppHelper.menuImages.loadBitmap(
                        "menu_autooff.png", AppHelper.decodeOptions));
                menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap(
                        "menu_autooff2.png", AppHelper.decodeOptions));
                menuItem.setLabel(getString(R.string.menu_txt_autooff));
            }
            else {
                menuItem.setIcon(AppHelper.menuImages.loadBitmap(
                        "menu_autoon.png", AppHelper.decodeOptions));
                menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap(
                        "menu_autoon2.png", AppHelper.decodeOptions));
                menuItem.setLabel(getString(R.string.menu_txt_autoon));
            }
            menuItem.setId(1512);
            items.add(menuItem);
            menuItem = new MenuItem();
            menuItem.setIcon(AppHelper.menuImages.loadBitmap(
                    "menu_exit.png", AppHelper.decodeOptions));
            menuItem.setPressedIcon(AppHelper.menuImages.loadBitmap(
                    "menu_exit2.png", AppHelper.decodeOptions));
            menuItem.setLabel(getString(R.string.menu_txt_exit));
            // Must match the exit case in handleMenuItem.
            menuItem.setId(1507);
            items.add(menuItem);
            try {
                // The grid is set to 5 by 5 before every show, replacing the 3 by 3 set in
                // onCreate.
                menuManager.setRows(5);
                menuManager.setColumns(5);
                menuManager.setItems(items);
                menuManager.show(rootLayout);
            }
            catch (Exception ex) { Log2.logException(ex); return false; }
            return true;
        }
        return false;
    }

    @Override
    public void handleMenuItem(MenuItem menuItem) {
        int itemId = menuItem.getId();
        switch (itemId) {
            // music
            case 1513:
                AppHelper.toggleMusic(this);
                break;
            // sound
            case 1514:
                // The new sound state is stored under "Sound", which onCreate reads back with a
                // default of true. A failed write is logged and the in-memory toggle is kept.
                AppHelper.soundOn = !AppHelper.soundOn;
                try {
                    SharedPreferences.Editor editor = getSharedPreferences(AppHelper.prefsName, 0).edit();
                    editor.putBoolean("Sound", AppHelper.soundOn);
                    editor.apply();
                } catch (Exception ex) { Log2.logException(ex); }
                break;
            // auto play
            case 1512:
                // The flag changes only while gameView.autoPlayAllowed is set; otherwise the tap does
                // nothing. onAutoPlayChanged runs inside the same lock as the change.
                synchronized (gameView.lock) {
                    if (gameView.autoPlayAllowed) {
                        gameView.autoPlay = !gameView.autoPlay;
                        gameView.onAutoPlayChanged();
                    }
                    // This break leaves both the synchronized block and the switch.
                    break;
                }
            // exit
            case 1507:
                // Passes false so any open menu is closed and the dialog still appears.
                showExitDialog(false);
                break;
        }
    }

    /**
     * Empty text is ignored. Otherwise the notify layout is inflated into a custom long-duration
     * Toast placed at the top centre.
     */
    protected void showNotice(String noticeText) {
        if (noticeText.length() == 0) return;
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.notify, null);
        TextView label = rootView.findViewById(R.id.message);
        label.setText(noticeText);

        Toast toast = new Toast(this);
        toast.setView(rootView);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        try {
            toast.show();
        } catch (Exception ex) { Log2.logException(ex); }
    }

    /**
     * With fromBackKey true (Back key), an open menu is just closed and no dialog appears. With
     * false, any open menu is closed and the dialog is still shown.
     */
    public void showExitDialog(boolean fromBackKey) {
        if (toggleMenu(false) && fromBackKey) return;
        // Captured because inside the click listener, this refers to the listener rather than the
        // activity.
        final Context self = this;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_dlg_exittitle);
        builder.setMessage(R.string.exitgamesmsg);
        builder.setIcon(R.drawable.gameicon);
        builder.setPositiveButton(R.string.alert_dlg_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The guard is cleared on the first OK tap, so later taps return before
                        // starting another activity.
                        if (!exitAllowed) return;
                        exitAllowed = false;
                        // Set before finish so the onPause that follows leaves the game view and
                        // music player alone.
                        exiting = true;
                        musicActive = false;
                        // The main menu is started before this activity finishes, so the user
                        // lands there rather than on whatever was below.
                        startActivity(new Intent(self, MainMenuActivity.class));
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.alert_dlg_cancel,
                new DialogInterface.OnClickListener() {
                    // Cancel does nothing beyond the dialog's default dismissal.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        try {
            builder.show();
        } catch (Exception ex) { Log2.logException(ex); }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Game state is set up first in a single try. An exception at any step logs and skips
            // the rest of this block, while window and view setup below still run.
            SharedPreferences prefs = getSharedPreferences(AppHelper.prefsName, 0);
            // Resets the shared table state. The local player becomes id 0x1 in seat 2, both ends
            // of the stats record start at AppHelper.initialRecord, and a new random seed is set
            // before the game is created and the round begun.
            NetworkHub.entryBuckets.clearAll();
            NetworkHub.entryBuckets.setHead(0x1);
            NetworkHub.localPlayerId = 0x1;
            NetworkHub.localSeat = 2;
            NetworkHub.selfStats.setStartValue(AppHelper.initialRecord);
            NetworkHub.selfStats.setEndValue(AppHelper.initialRecord);
            NetworkHub.selfStats.setSeed(AppHelper.random.nextLong());
            NetworkHub.game = new HoldemGame(1, 8);
            NetworkHub.game.updatePoints(NetworkHub.localPlayerId);
            NetworkHub.game.beginRound(NetworkHub.localPlayerId, NetworkHub.localSeat);
            // Stays paused until the view is built further down, where paused is set back to
            // false.
            NetworkHub.paused = true;
            // The balance is stored encoded under "Record_Point", defaults to the encoding of
            // 10000, and is raised to a floor of 1000. For example, a stored 250 becomes 1000.
            String pointString = prefs.getString("Record_Point", AppHelper.encodeId(10000));
            long points = AppHelper.decodeId(pointString);
            if (points < 1000) points = 1000;
            NetworkHub.selfStats.setBalance(points);
            StringBuilder sb;
            String recordString;
            // Copies slot and avatar for each of the 8 seats. Seats whose slot passes
            // NetworkHub.isValidId take the player's balance. The others load the record keyed by
            // "Record_Role" plus the avatar, so avatar 3 reads "Record_Role3". That value defaults
            // to AppHelper.defaultRecordPoint and is floored at 1000.
            for (int i = 0; i < 8; i++) {
                NetworkHub.entryBuckets.setSlot(i, NetworkHub.game.getSlot(i));
                NetworkHub.entryBuckets.avatars[i] = NetworkHub.game.seatAvatars[i];
                if (NetworkHub.isValidId(NetworkHub.game.getSlot(i))) {
                    NetworkHub.entryBuckets.values[i] = points;
                    continue;
                }
                sb = new StringBuilder(128);
                sb.append("Record_Role");
                sb.append(String.valueOf(NetworkHub.entryBuckets.avatars[i]));
                recordString = prefs.getString(sb.toString(),
                        AppHelper.encodeId(AppHelper.defaultRecordPoint));
                long seatRecord = AppHelper.decodeId(recordString);
                if (seatRecord < 1000) seatRecord = 1000;
                NetworkHub.entryBuckets.values[i] = seatRecord;
            }
            // Fixed table parameters: blind 20, time limit 9, total 20, extra 10000, 3 rounds,
            // turn limit 10 and a buy-in range of 100 to 400.
            NetworkHub.game.setBlind(20);
            NetworkHub.game.setTimeLimit(9);
            NetworkHub.entryBuckets.tmpA = NetworkHub.game.betCaps;
            NetworkHub.entryBuckets.count = 0x1;
            NetworkHub.entryBuckets.sum = NetworkHub.localPlayerId;
            NetworkHub.started = true;
            NetworkHub.entryBuckets.setTotal(20);
            NetworkHub.entryBuckets.setExtra(10000);
            NetworkHub.roundCount = 3;
            NetworkHub.maxRounds = 3;
            NetworkHub.turnLimit = 10;
            NetworkHub.debugMode = false;
            NetworkHub.fastMode = false;
            NetworkHub.minBuyIn = 100;
            NetworkHub.maxBuyIn = 400;
            // Each statistic is read with an empty default and decoded with AppHelper.decodeId,
            // the same codec used to write the values.
            NetworkHub.selfStats.setTotalWon(AppHelper.decodeId(
                    prefs.getString("Record_TotalWinPoint", "")));
            NetworkHub.selfStats.setTotalLost(AppHelper.decodeId(
                    prefs.getString("Record_TotalLosePoint", "")));
            NetworkHub.selfStats.setWinRounds(AppHelper.decodeId(
                    prefs.getString("Record_WinRounds", "")));
            NetworkHub.selfStats.setLoseRounds(AppHelper.decodeId(
                    prefs.getString("Record_LoseRounds", "")));
            NetworkHub.selfStats.setFullHouseCount(AppHelper.decodeId(
                    prefs.getString("Record_FullHouseTimes", "")));
            NetworkHub.selfStats.setFourOfAKindCount(AppHelper.decodeId(
                    prefs.getString("Record_FourOfAKindTimes", "")));
            NetworkHub.selfStats.setStraightFlushCount(AppHelper.decodeId(
                    prefs.getString("Record_StraightFlushTimes", "")));
            NetworkHub.selfStats.setActionCount(AppHelper.decodeId(
                    prefs.getString("Record_ActionTimes", "")));
            NetworkHub.selfStats.setFoldCount(AppHelper.decodeId(
                    prefs.getString("Record_FoldTimes", "")));
            NetworkHub.selfStats.setCheckCount(AppHelper.decodeId(
                    prefs.getString("Record_CheckTimes", "")));
            NetworkHub.selfStats.setBetCount(AppHelper.decodeId(
                    prefs.getString("Record_BetTimes", "")));
            NetworkHub.selfStats.setCallCount(AppHelper.decodeId(
                    prefs.getString("Record_CallTimes", "")));
            NetworkHub.selfStats.setRaiseCount(AppHelper.decodeId(
                    prefs.getString("Record_RaiseTimes", "")));
            NetworkHub.selfStats.setAllFoldCount(AppHelper.decodeId(
                    prefs.getString("Record_AllFoldTimes", "")));
            NetworkHub.selfStats.setPlayTime(AppHelper.decodeId(
                    prefs.getString("Record_PlayTime", "")));
            NetworkHub.selfStats.setPlayCount(AppHelper.decodeId(
                    prefs.getString("Record_PlayCount", "")));
        } catch (Exception ex) { Log2.logException(ex); }

        // requestWindowFeature must run before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape is forced, which the SuppressLint on onCreate covers.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        try {
            SharedPreferences settings = getSharedPreferences(AppHelper.prefsName, 0);
            SharedPreferences.Editor editor = settings.edit();
            // Sound defaults to on. AppHelper.silentMode overrides the stored choice without
            // writing it back.
            AppHelper.soundOn = settings.getBoolean("Sound", true);
            if (AppHelper.silentMode) AppHelper.soundOn = false;
            // Each creation counts as one play, written back at once under "Record_PlayCount".
            NetworkHub.selfStats.incrementPlayCount();
            editor.putString("Record_PlayCount", AppHelper.encodeId(NetworkHub.selfStats.getPlayCount()));
            editor.apply();
        } catch (Exception ex) { Log2.logException(ex); }

        // Handler and messenger are built before GameView, which needs the messenger in its
        // constructor.
        handler = new MainHandler(this);
        messenger = new Messenger(handler);
        // This activity is both the context and the listener whose handleMenuItem receives taps.
        menuManager = new MenuManager(this, this, getLayoutInflater());
        menuManager.setRows(3);
        menuManager.setColumns(3);
        rootLayout = new FrameLayout(this);
        // Static NetworkHub flags and AppHelper.currentActivity are set before GameView is constructed.
        musicActive = true;
        NetworkHub.inGame = true;
        NetworkHub.visible = true;
        NetworkHub.paused = false;
        AppHelper.currentActivity = this;
        gameView = new GameView(this, messenger, true);
        gameView.requestFocus();
        gameView.setKeepScreenOn(true);
        rootLayout.addView(gameView);
        // Reset after the view is in rootLayout and before the layout becomes the content view.
        gameView.reset();
        setContentView(rootLayout);
        // The first ad request is delayed 10 seconds. Because it is posted on handler, onDestroy's
        // removeCallbacksAndMessages cancels it if the activity ends first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        }, 10000L);
    }

    @Override
    protected void onDestroy() {
        // Clears the static flags first, then frees the view's bitmaps under its lock. Each
        // priority queue is cleared under its own monitor, matching the locks other code is
        // expected to hold on them.
        NetworkHub.inGame = false;
        NetworkHub.visible = false;
        if (gameView != null) {
            synchronized (gameView.lock) {
                gameView.recycleBitmaps();
            }
            synchronized (NetworkHub.priorityQueueMid) {
                NetworkHub.priorityQueueMid.clear();
            }
            synchronized (NetworkHub.priorityQueueHigh) {
                NetworkHub.priorityQueueHigh.clear();
            }
        }
        // Drops pending messages and the delayed ad load, so none reach a destroyed activity.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        onGameStop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
                // All D-pad keys and Enter map to onNavigationKey. Back goes through
                // showExitDialog(true), so it first closes an open menu.
                gameView.onNavigationKey();
                return true;
            // Passes true so Menu opens the menu when closed and closes it when open.
            case KeyEvent.KEYCODE_MENU:
                toggleMenu(true);
                return true;
            case KeyEvent.KEYCODE_BACK:
                showExitDialog(true);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Skipped once exit is confirmed, since musicActive is then false.
        if (musicActive && AppHelper.musicPlayer != null)
            AppHelper.musicPlayer.pause();
        // Skipped while exiting. Otherwise the view is paused with setPause(2) and autoPlay
        // set, which onResume undoes with setPause(0).
        if (!exiting) {
            NetworkHub.paused = true;
            synchronized (gameView.lock) {
                gameView.setPause(2);
                gameView.autoPlay = true;
                gameView.onAutoPlayChanged();
            }
        }
        if (rootLayout != null) {
            // The banner is looked up by ADBANNERID, and only an AdView is paused. No banner is a
            // no-op.
            View adView = rootLayout.findViewById(R.id.ADBANNERID);
            if (adView != null) {
                if (adView instanceof AdView)
                    ((AdView)adView).pause();
            }
        }
        // Pairs with the registration in onResume, which runs before every onPause.
        unregisterReceiver(batteryReceiver);
        super.onPause();
    }
    @Override
    protected void onResume() {
        // The receiver is registered on every resume, and the sticky battery broadcast refreshes
        // the level straight away.
        IntentFilter batteryIntentFilter = new IntentFilter();
        batteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryIntentFilter);

        if (musicActive && AppHelper.musicPlayer != null) {
            AppHelper.musicPlayer.start();
        }
        // Always turns autoPlay off, including when it was switched on from the menu before the
        // pause.
        NetworkHub.paused = false;
        if (gameView != null) {
            synchronized (gameView.lock) {
                gameView.setPause(0);
                gameView.autoPlay = false;
                gameView.onAutoPlayChanged();
            }
        }
        if (rootLayout != null) {
            View adView = rootLayout.findViewById(R.id.ADBANNERID);
            if (adView != null) {
                if (adView instanceof AdView)
                    ((AdView)adView).resume();
            }
        }
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the menu is open, all touches are consumed and only ACTION_UP closes it, so taps
        // never reach the game underneath.
        if (menuManager != null && menuManager.isShowing()) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                toggleMenu(false);
            return true;
        }
        return super.onTouchEvent(event);
    }

    static class MainHandler extends Handler {
        /**
         * The weak reference does not keep the activity reachable. Messages arriving after it is
         * collected are dropped at once.
         */
        private final WeakReference<Xa_gsgl> activity;
        MainHandler(Xa_gsgl owner) {
            activity = new WeakReference<>(owner);
        }
        @Override
        public void handleMessage(Message msg) {
            Xa_gsgl owner = activity.get();
            if (owner == null) return;
            try {
                // Codes 1011 and 1012 are ignored, codes 1003 to 1010 show notices, and 201 to 205
                // are break and ad events. Codes 1001 and 1002 start the game and apply actions,
                // and 10004 and 1013 open and close the menu.
                switch (msg.what) {
                    case 1011:
                    case 1012:
                        // nothing to show for these codes
                        break;
                    case 1009:
                        // Formats the kick notice with the view's kickPoints, read at handling
                        // time rather than when the message was sent.
                        owner.showNotice(String.format(owner.getString(R.string.games_kicknopointatsession), owner.gameView.kickPoints));
                        break;
                    case 1010:
                        owner.showNotice(String.format(owner.getString(R.string.games_kicknopointatserver), owner.gameView.kickPoints));
                        break;
                    case 1007:
                        owner.showNotice(owner.getString(R.string.games_kicksystemclose));
                        break;
                    case 1008:
                        owner.showNotice(owner.getString(R.string.games_kicksystemmaintenance));
                        break;
                    case 1006:
                        owner.showNotice(String.format(owner.getString(R.string.games_kickreson), owner.gameView.kickMessage));
                        break;
                    case 1003:
                        owner.showNotice(owner.getString(R.string.games_tobemaster));
                        break;
                    case 10004:
                        owner.toggleMenu(true);
                        break;
                    case 201:
                        owner.onStartBreak();
                        break;
                    case 202:
                        owner.onGameStop();
                        break;
                    case 1001:
                        // Starts the message pump, writes the timers[1] entries 1, the current
                        // time in milliseconds, and 200, then starts a new game. All of this runs
                        // under the view lock, so drawing never sees a half-initialised game.
                        synchronized (owner.gameView.lock) {
                            owner.gameView.startMessagePump();
                            owner.gameView.timers[1][0] = 1;
                            owner.gameView.timers[1][1] = System.currentTimeMillis();
                            owner.gameView.timers[1][2] = 200;
                            NetworkHub.game.startNewGame();
                        }
                        break;
                    case 1002:
                        synchronized (owner.gameView.lock) {
                            // arg1 and arg2 are passed through to doAction unchanged.
                            owner.gameView.doAction(msg.arg1, msg.arg2);
                        }
                        break;
                    case 203:
                        // Ad handling runs under the view lock because it calls endBreak on the
                        // game view.
                        synchronized (owner.gameView.lock) {
                            owner.tickAdCounter();
                        }
                        break;
                    case 204:
                        synchronized (owner.gameView.lock) {
                            owner.reloadAd();
                        }
                        break;
                    case 205:
                        synchronized (owner.gameView.lock) {
                            owner.reloadAd();
                            owner.onGameStop();
                        }
                        break;
                    // Passes false, so this only closes an open menu and never opens one.
                    case 1013: {
                        owner.toggleMenu(false);
                        break;
                    }
                    default:
                        super.handleMessage(msg);
                        break;
                }
            } catch (Exception e) { e.printStackTrace();}
        }
    }

    // mirrors the battery state into the game view's indicator level
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Charging or full always sets level 5. Otherwise the percent maps as follows: 80 and up
        // gives 0, 60 gives 1, 40 gives 2, 20 gives 3, and below 20 gives 4. A scale of zero or
        // less gives 99.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null or different action is ignored.
            if (action == null || !action.equals(Intent.ACTION_BATTERY_CHANGED)) return;
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            if (status==BatteryManager.BATTERY_STATUS_CHARGING || status==BatteryManager.BATTERY_STATUS_FULL) {
                gameView.batteryLevel = 5;
                return;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (scale > 0) {
                // level times 100 is computed in int before the float division. For example, level
                // 150 on scale 200 gives 75 percent, so the indicator is 1.
                float percent = (float) (level * 100) / scale;
                // Level 45 on the default scale of 100 gives 45 percent, which falls in the 40
                // band and yields 2.
                if (percent >= 80) gameView.batteryLevel = 0;
                else if (percent >= 60) gameView.batteryLevel = 1;
                else if (percent >= 40) gameView.batteryLevel = 2;
                else if (percent >= 20) gameView.batteryLevel = 3;
                else gameView.batteryLevel = 4;
            } else gameView.batteryLevel = 99;
        }
    };
}
