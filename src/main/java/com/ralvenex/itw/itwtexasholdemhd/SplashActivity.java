/*
 * Boots the app and shows the splash screen. onCreate first stores resource ids and decoded
 * string-table values in static holders such as StringIds and AppHelper. It then copies records
 * once from a legacy preferences file, scales the screen against a 1280x720 design and installs
 * SplashView. Two background tasks then run side by side: one loads device info and saves
 * settings, then sets loaded; the other runs loadResources, waits up to five seconds for that
 * flag, pads the splash time and opens the main menu. Much of the static state set here, such as
 * prefsName and Log2.resources, is read further down, so the order of steps matters.
 */
package com.ralvenex.itw.itwtexasholdemhd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import app.core.AppHelper;
import app.core.ArrayIds;
import app.core.DrawableIds;
import app.core.LayoutIds;
import app.core.RawIds;
import app.core.StringIds;
import app.core.ViewIds;

import app.anim.FrameAction;
import app.anim.RepeatAction;
import app.anim.Sprite;

import app.secrets.DialogIds;
import app.secrets.StringTables;

import app.xml.DeviceStatus;
import app.xml.SettingsHandler;

import com.google.android.gms.ads.MobileAds;

import app.util.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the load start timestamp, then is overwritten with the elapsed milliseconds so the log
     * line can print it.
     */
    private long loadStartTime = 0L;
    /**
     * Set on the UI thread when the device-info task finishes. The resource task polls it from its
     * background thread before it opens the menu.
     */
    private boolean loaded = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.adMediationType = 9;

        // Init app name id
        StringIds.appName = R.string.app_name;

        // Init string ids
        StringIds.noNetwork = R.string.nonetwork;
        StringIds.sayThank = R.string.say_thank;
        StringIds.defaultMarquee = R.string.default_marquee;
        StringIds.language = R.string.language;
        StringIds.versionCode = R.string.versioncode;
        StringIds.progressExit = R.string.progress_exit;
        StringIds.userAgreementTitle = R.string.alert_dlg_useragreementtitle;
        StringIds.ruleTitle = R.string.alert_dlg_ruletitle;
        StringIds.dialogOk = R.string.alert_dlg_ok;
        StringIds.changeLanguage = R.string.alert_dlg_changelanguage;
        StringIds.dialogCancel = R.string.alert_dlg_cancel;
        StringIds.rateNow = R.string.alert_dlg_ratenow;
        StringIds.exitTitle = R.string.alert_dlg_exittitle;
        StringIds.exitAppMessage = R.string.alert_dlg_exitappmsg;
        StringIds.rateLater = R.string.alert_dlg_ratelater;
        StringIds.dialogTrace = R.string.alert_dlg_trace;
        StringIds.dialogStack = R.string.alert_dlg_stack;
        StringIds.dialogEnable = R.string.alert_dlg_enable;
        StringIds.dialogDisable = R.string.alert_dlg_disable;
        StringIds.myRankTitle = R.string.myrank_txt_title;
        StringIds.myRankHint1 = R.string.myrank_txt_hint1;
        StringIds.myRankHint2 = R.string.myrank_txt_hint2;
        StringIds.errorService1 = R.string.error_service1;
        StringIds.errorService2 = R.string.error_service2;
        StringIds.errorService3 = R.string.error_service3;
        StringIds.errorService4 = R.string.error_service4;
        StringIds.errorService5 = R.string.error_service5;
        StringIds.errorService = R.string.error_service;
        StringIds.titleService = R.string.title_service;
        StringIds.titleLanguage = R.string.title_language;

        // Init drawable ids
        DrawableIds.dialogListBackground = R.drawable.ms_dialog_list_background_dark;
        DrawableIds.labelFrame = R.drawable.label_frame;
        DrawableIds.buttonSelector = R.drawable.ms_button_selector;
        DrawableIds.buttonSelector2 = R.drawable.ms_button_selector_2;
        DrawableIds.buttonSelectorDisabled = R.drawable.ms_button_selector_disabled;
        DrawableIds.editTextFrame = R.drawable.label_editext_frame;
        DrawableIds.frameBackground = R.drawable.frame_bg;
        DrawableIds.cardBackground = R.drawable.card_bg_custom;

        // Init layout ids
        LayoutIds.language = R.layout.language;
        LayoutIds.nickname = R.layout.nickname;
        LayoutIds.service = R.layout.service;
        LayoutIds.notify = R.layout.notify;

        // Init view ids
        ViewIds.language = R.id.language;
        ViewIds.nickname = R.id.nickname;
        ViewIds.contact = R.id.contact;
        ViewIds.service = R.id.service;
        ViewIds.message = R.id.message;
        ViewIds.adBanner = R.id.ADBANNERID;

        // Init array ids
        ArrayIds.language = R.array.language;
        ArrayIds.service = R.array.service;

        // Init raw ids
        RawIds.scene = R.raw.scene;

        // Init dialog ids
        DialogIds.layout = R.layout.alertdialog;
        DialogIds.title = R.id.title;
        DialogIds.icon = R.id.icon;
        DialogIds.message = R.id.message;
        DialogIds.body = R.id.body;
        DialogIds.positive = R.id.positive;
        DialogIds.negative = R.id.negative;
        DialogIds.neutral = R.id.neutral;
        DialogIds.animationStyle = R.style.PauseDialogAnimation;

        // Init text from string tables
        AppHelper.cryptoKey = new StringTables.EncodedText66().text();
        AppHelper.cryptoIv = new StringTables.EncodedText65().text();
        AppHelper.keyPrefix = new StringTables.EncodedText49().text();
        AppHelper.checkSalt = new StringTables.EncodedText62().text();
        AppHelper.defaultSingleTime = new StringTables.EncodedText64().text();
        AppHelper.prefsName = new StringTables.EncodedText67().text();
        AppHelper.edition = new StringTables.EncodedText68().text();
        // AppHelper.prefsName must be decoded before this lookup, which is why the string-table
        // lines come first. A failure while writing Edition is only logged, and startup goes on.
        try {
            // Set edition name
            SharedPreferences prefs = getSharedPreferences(AppHelper.prefsName, MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("Edition", AppHelper.edition);
            editor.apply();
        } catch (Exception e) {
            Log2.logException(e);
        }

        // Init single time
        AppHelper.singleTime = AppHelper.defaultSingleTime;

        // Init default bitmap options
        AppHelper.decodeOptions = new BitmapFactory.Options();
        // decodeOptions is one shared object for every decode. Its outWidth and outHeight are
        // overwritten by each decode, and SplashView.buildScene reads them right after decoding
        // splash.jpg.
        AppHelper.decodeOptions.inScaled = true;
        AppHelper.decodeOptions.inPurgeable = true;

        // Init log
        Log2.init(this);

        // Set resources
        Log2.resources = getApplication().getResources();

        // Migrate old data
        try {
            // Starts as true so that if reading the flag throws, the migration is skipped. A
            // missing flag reads as false through the getBoolean default, so the migration runs on
            // the first start only.
            boolean newProfile = true;
            SharedPreferences newPrefs = null;
            try {
                newPrefs = getSharedPreferences(AppHelper.prefsName, MODE_PRIVATE);
                newProfile = newPrefs.getBoolean("NewProfile", false);
            } catch (Exception e) {
                Log2.logException(e);
            }
            if (!newProfile) {
                // Longs from the legacy file are rewritten as AppHelper.encodeId strings under
                // "Record_" keys. Record names containing "Role" are skipped, and so is
                // "Nickname", which is copied from SingleNickname instead.
                SharedPreferences prefs = getSharedPreferences("Avector.ITWTexasHoldemHD", MODE_PRIVATE);
                SharedPreferences.Editor newEditor = newPrefs.edit();
                // Migrate record data
                String[] keys = Log2.resources.getStringArray(R.array.record);
                for (String key : keys) {
                    if (key.contains("Role") || key.equals("Nickname")) continue;
                    newEditor.putString("Record_" + key, AppHelper.encodeId(prefs.getLong("Record_" + key, 0L)));
                }
                // Migrate other data
                newEditor.putString("Record_LoginCount", AppHelper.encodeId(prefs.getLong("LoginCount", 0L)));
                // With no SinglePoint in the legacy file, the migrated point record starts at
                // 10000.
                newEditor.putString("Record_Point", AppHelper.encodeId(prefs.getLong("SinglePoint", 10000L)));
                newEditor.putString("Record_Nickname", prefs.getString("SingleNickname", ""));
                String oldUnikey = prefs.getString("Login_Account", "");
                String oldPassword = prefs.getString("Login_Password", "");
                // Set migration flag
                newEditor.putBoolean("NewProfile", true);
                newEditor.apply();
                // Save the old account
                if (!"".equals(oldUnikey))
                    AppHelper.saveAccount(SplashActivity.this, oldUnikey, oldPassword, true);
                // Clear old data
                SharedPreferences.Editor oldEditor = prefs.edit();
                oldEditor.clear();
                oldEditor.apply();
            }
        } catch (Exception e) {
            Log2.logException(e);
        }

        AppHelper.lockedOrientation = -1;

        super.onCreate(savedInstanceState);

        // Enable strict mode
        try {
            // Class.forName throws if StrictMode is absent, which skips the policy. permitAll
            // after detectNetwork turns every detection off, so network and disk access on the
            // main thread are allowed.
            Class.forName("android.os.StrictMode");
            StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder().detectNetwork().permitAll();
            StrictMode.setThreadPolicy(builder.build());
        } catch (Exception e) {
            Log2.logException(e);
        }

        // Retrieve current display metrics
        final DisplayMetrics dm = Log2.resources.getDisplayMetrics();

        // Adjust transform size
        if (AppHelper.screenWidth == 0 || AppHelper.screenHeight == 0) {
            // Runs only while either stored dimension is still 0, so later calls keep the first
            // values. For example, a 2340x1080 display gives designScaleX = 2340 / 1280 ≈ 1.83 and
            // designScaleY = 1080 / 720 = 1.5.
            AppHelper.screenWidth = dm.widthPixels;
            AppHelper.screenHeight = dm.heightPixels;
            AppHelper.screenDpi = dm.densityDpi;
            AppHelper.density = dm.density;
            AppHelper.designScaleX = AppHelper.screenWidth / 1280.0f;
            AppHelper.designScaleY = AppHelper.screenHeight / 720.0f;
        }

        // Initialize asset
        AppHelper.menuImages.loadPackage("scene.pkg");
        // splashImages must be loaded before SplashView is built, because buildScene reads
        // splash.jpg and the animation frames from it.
        AppHelper.splashImages.loadPackage("texasholdem.pkg");

        // Compute bitmap density scale
        AppHelper.computeDensityScale();

        // Load application settings
        AppHelper.loadSettings(this);
        // The saved language (or, on a first start, the device's) applies from the start on.
        AppHelper.setLanguage(this, -1);

        // Create main view
        screen = new SplashView(this, null);
        // Index 0 places the screen beneath any other children already in rootLayout.
        rootLayout.addView(screen, 0);

        // Maximize window
        initLayout();

        // Init admob sdk
        MobileAds.initialize(this);

        // Load device info in the background
        new AsyncTask<Void, Void, SettingsHandler>() {
            @Override
            protected SettingsHandler doInBackground(Void... params) {
                // Runs on a background thread and returns null on any exception. onPostExecute
                // still runs in that case and sets loaded, so the waiting task is never held up by
                // a failure here.
                try {
                    AppHelper.loadDeviceInfo(SplashActivity.this);
                    AppHelper.adCount = AppHelper.incrementAdCount(SplashActivity.this, false);
                    return DeviceStatus.loadSettings();
                } catch (Exception e) {
                    Log2.logException(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SettingsHandler result) {
                // For testing
                if (Log2.debugBuild) {
                    // Debug builds only: the notification delay drops to two seconds and one more
                    // bit is OR-ed into bannerFlags.
                    AppHelper.notificationDelaySeconds = 2;
                    AppHelper.bannerFlags |= 0x400000L;
                }

                // Save application settings
                AppHelper.saveSettings(SplashActivity.this);

                // Set only after saveSettings, so the menu opens after the settings are saved,
                // unless the other task has already timed out.
                loaded = true;
            }
        }.execute();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Load resources
                loadStartTime = System.currentTimeMillis();
                try {
                    // An exception here is only logged. The finally block still waits and pads,
                    // and onPostExecute still opens the menu.
                    loadResources();
                } catch (Exception e) {
                    Log2.logException(e);
                } finally {
                    // Show spend time
                    final long currentTime = System.currentTimeMillis();
                    final long startTime = loadStartTime;
                    // For example, with a start at t=1000 and an end at t=1800, loadStartTime
                    // becomes 800 and the log line reads "Loading Spend Time: 800ms".
                    loadStartTime = (currentTime - loadStartTime);
                    Log2.log(String.format(Locale.US, "Loading Spend Time: %dms", loadStartTime));
                    // Wait for device status ready
                    while (!loaded) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            Log2.logException(e);
                        }
                        // Break out when timeout
                        if ((System.currentTimeMillis() - currentTime) > 5000) {
                            break;
                        }
                    }

                    // Calculate elapsed time
                    long spent = currentTime - startTime;
                    if (spent > 0 && spent < 2000) {
                        try {
                            Thread.sleep(spent);
                        } catch (Exception e) {
                            Log2.logException(e);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after the wait and padding finish, whether or not loading
                // succeeded.
                openMainMenu();
            }
        }.execute();
    }

    // Create and start main menu activity
    protected void openMainMenu() {
        openActivity(MainMenuActivity.class);
    }

    // Load resource data
    protected void loadResources() {
        try {
            // Both preferences default to true when absent. The saved Music value can still be
            // overridden by the ringer check below.
            SharedPreferences prefs = getSharedPreferences(AppHelper.prefsName, MODE_PRIVATE);
            AppHelper.musicOn = prefs.getBoolean("Music", true);
            AppHelper.analyticsEnabled = prefs.getBoolean("Analytics", true);
        } catch (Exception e) {
            Log2.logException(e);
        }
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // A silent or vibrate ringer forces music off for this session, whatever the saved
        // preference says, and silentMode records that state.
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            AppHelper.silentMode = true;
            AppHelper.musicOn = false;
        } else {
            AppHelper.silentMode = false;
        }
        // Recycle images
        AppHelper.menuImages.recycleAll(R.drawable.empty);
        AppHelper.spareImages.recycleAll(R.drawable.empty);
        AppHelper.splashImages.recycleAll(R.drawable.empty);
        // Load sound
        AppHelper.soundPool = Log2.createSoundPool(4);
        AppHelper.soundId = AppHelper.soundPool.load(this, R.raw.dealcards, 1);
        AppHelper.soundShuffle = AppHelper.soundPool.load(this, R.raw.shufflecards, 1);
        HashMap<Long, Integer> soundIds = AppHelper.soundPoolIds;
        soundIds.put((long) 1, AppHelper.soundPool.load(this, R.raw.wavedealcards, 1));
        soundIds.put((long) 2, AppHelper.soundPool.load(this, R.raw.waveshufflecards, 1));
        soundIds.put((long) 3, AppHelper.soundPool.load(this, R.raw.waveturncards, 1));
        // Load images
        AppHelper.splashBitmap = Log2.loadResourceBitmap(R.drawable.fps, AppHelper.decodeOptions);
        // Load icon bitmaps
        AppHelper.roleIconBitmaps[0] = AppHelper.menuImages.loadBitmap("r1_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[1] = AppHelper.menuImages.loadBitmap("r2_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[3] = AppHelper.menuImages.loadBitmap("r4_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[4] = AppHelper.menuImages.loadBitmap("r5_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[5] = AppHelper.menuImages.loadBitmap("r6_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[6] = AppHelper.menuImages.loadBitmap("r7_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[7] = AppHelper.menuImages.loadBitmap("r8_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[8] = AppHelper.menuImages.loadBitmap("r9_icons.png", AppHelper.decodeOptions);
        AppHelper.roleIconBitmaps[9] = AppHelper.menuImages.loadBitmap("r10_icons.png", AppHelper.decodeOptions);
        // Slot 2 holds the same Bitmap object as slot 9, since no r3 file is loaded. Recycling
        // either slot therefore affects both.
        AppHelper.roleIconBitmaps[2] = AppHelper.roleIconBitmaps[9];
        // Loads level0.png through level20.png, so frameBitmaps must hold at least 21 entries.
        for (int i = 0; i < 21; ++i) {
            AppHelper.frameBitmaps[i] = AppHelper.menuImages.loadBitmap(String.format(Locale.US, "level%d.png", i), AppHelper.decodeOptions);
        }
        // Load particle bitmap
        AppHelper.particleBitmap = AppHelper.menuImages.loadBitmap("Particle.png", AppHelper.decodeOptions);
        // Load sound
        if (AppHelper.soundPool != null) {
            // Reloads keys 1 and 2, so key 2 now maps to the turn-cards sound instead of the
            // shuffle sound. Key 3 keeps the id from the first load.
            soundIds = AppHelper.soundPoolIds;
            soundIds.put(1L, AppHelper.soundPool.load(this, R.raw.wavedealcards, 1));
            soundIds.put(2L, AppHelper.soundPool.load(this, R.raw.waveturncards, 1));
        }
    }

    //
    // Splash view
    //
    protected class SplashView extends BaseScreen {

        /**
         * The frames are held here because the animated sprite is told not to recycle its bitmap.
         * release() recycles these two frames itself.
         */
        private final Bitmap[] animFrames = new Bitmap[2];

        public SplashView(BaseActivity activity, Messenger messenger) {
            super(activity, 1280, 720, messenger);
            // Builds the scene under the lock inherited from BaseScreen, the same lock that
            // release takes, so building and freeing bitmaps do not overlap.
            synchronized (lock) {
                buildScene();
            }
        }

        @Override
        protected void buildScene() {
            rootSprite = new Sprite(AppHelper.splashImages.loadBitmap("splash.jpg", AppHelper.decodeOptions));
            // Scales the background to the 1280x720 design space, using the size of the decode
            // just made. For example, a 640x360 image gives a scale of 2.0 on each axis.
            rootSprite.setScaleAndPivot(1280.f / AppHelper.decodeOptions.outWidth,
                    720.f / AppHelper.decodeOptions.outHeight, 0, 0);
            rootSprite.setRecycleOnDestroy(true);

            // Animations
            {
                animFrames[0] = AppHelper.splashImages.loadBitmap("anim_1.png", AppHelper.decodeOptions);
                animFrames[1] = AppHelper.splashImages.loadBitmap("anim_2.png", AppHelper.decodeOptions);
                // Animation frames
                ArrayList<FrameAction.Keyframe> frames = new ArrayList<FrameAction.Keyframe>();
                frames.add(new FrameAction.Keyframe(animFrames[0], 300));
                frames.add(new FrameAction.Keyframe(animFrames[1], 300));
                // Animation sprite
                Sprite animSprite = new Sprite(animFrames[0]);
                // The sprite does not recycle its bitmap on destroy, because animFrames owns both
                // frames and release() recycles them.
                animSprite.setRecycleOnDestroy(false);
                animSprite.setPivot(0, 0);
                // The position is in 1280x720 design coordinates, relative to the top-left pivot
                // set on the line above.
                animSprite.setPosition(336, 161);
                rootSprite.addChild(animSprite);
                // Start animation
                animSprite.addAction(new RepeatAction(new FrameAction(frames), -1));
            }
        }

        @Override
        public void release() {
            // The base screen is released first, then the frames are recycled under the lock. Each
            // slot is nulled, so a second call skips it.
            super.release();
            synchronized (lock) {
                for (int i = 0; i < animFrames.length; ++i) {
                    if (animFrames[i] != null) {
                        animFrames[i].recycle();
                        animFrames[i] = null;
                    }
                }
            }
        }
    }
}
