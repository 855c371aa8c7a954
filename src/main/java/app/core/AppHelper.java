/*
 * Holds the app's process-wide state in public static fields and offers the static helpers that
 * screens call to read and change it. loadSettings fills the server paths from the string tables
 * and then overlays the values kept in the SharedPreferences file named by prefsName, and
 * saveSettings writes most of them back and reapplies the ad units, so prefsName must be set
 * before either runs. The other helpers build dialogs, toasts, web views, banners and
 * interstitials, play music and the click sound, keep per-mode ad cooldowns and keep the saved
 * account slots. Many of them read shared values such as screenWidth, density, userId and the ad
 * unit strings, so screen code must fill those first.
 */
package app.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.anim.Action;
import app.anim.AlphaAction;
import app.anim.CallbackAction;
import app.anim.DelayAction;
import app.anim.Layer;
import app.anim.ParallelAction;
import app.anim.RepeatAction;
import app.anim.ScaleAction;
import app.anim.SequenceAction;
import app.anim.Sprite;
import app.anim.ViewParams;
import app.secrets.StringTables;
import app.secrets.TableRegistry;
import app.secrets.TextStore;
import app.util.Crypto;
import app.util.ImagePackage;
import app.util.Log2;
import app.xml.DeviceStatus;
import app.xml.StatusHandler;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 畫面控制與輔助
 */
public final class AppHelper {
	// Enum
	public static String defaultEnumUrl1 = "";
	public static String defaultEnumUrl2 = "";
	/**
	 * Fallback for both baseWebUrl and bannerUrl in loadSettings.
	 */
	public static String defaultWebUrl = "";

	// Url & Setting
	public static boolean analyticsEnabled = false;
	/**
	 * Kept under "WebPayment". A debug command in handleDebugCommand flips it and reports the new
	 * state.
	 */
	public static boolean webPaymentEnabled = false;
	/**
	 * Kept under "GoogleWalletEnable", with the same default of true on load. A debug command
	 * flips it.
	 */
	public static boolean googleWalletEnabled = true;
	/**
	 * Kept under "Facebook". loadSettings reads it with a default of true, so after a load a
	 * missing key gives true although the field starts false.
	 */
	public static boolean facebookEnabled = false;
	public static boolean facebookShareEnabled = true;
	/**
	 * Chooses the argument given to applyAdMediation after each load and save: true gives 2
	 * (mediation units) and false gives 1 (normal units).
	 */
	public static boolean admobMediation = true;
	/**
	 * Kept under "ForceNetwork".
	 */
	public static boolean forceNetwork = false;

	/**
	 * Name of the SharedPreferences file that every helper here opens in private mode. It must be
	 * set before the first load or save.
	 */
	public static String prefsName = "";
	/**
	 * From ServerUrlTable. saveSettings puts it into bannerUrl when bannerUrl is empty, while
	 * loadSettings falls back to defaultWebUrl instead.
	 */
	public static String defaultBannerUrl = "";
	/**
	 * Fallback for googleCheckoutUrl in both loadSettings and saveSettings.
	 */
	public static String defaultCheckoutUrl = "";
	public static String baseEnumUrl1 = "";
	public static String baseEnumUrl2 = "";
	/**
	 * Prefix for the web pages: openPageDialog joins baseWebUrl and webPagePath and then hands the
	 * result to buildUrl.
	 */
	public static String baseWebUrl = "";
	public static String googleCheckoutUrl = "";
	public static String bannerUrl = "";
	public static String alternateUrl = "";
	public static String alternateText = "";
	/**
	 * Bit mask of banner switches. The default sets the low 32 bits, setSizeFlag clears or sets
	 * the bits of 0x299DF, and debug commands set it to 0 or back to all bits.
	 */
	public static long bannerFlags = 0xFFFFFFFFL;
	/**
	 * Bits tested by isFlagSet, where bit 0 is the lowest.
	 */
	public static long featureBits = 0L;

	/**
	 * Each path in this group is filled by loadSettings from its own table before any stored
	 * setting is read.
	 */
	public static String settingsPath = "";
	public static String refreshPath = "";
	public static String loginPath = "";
	public static String accountPath = "";
	public static String registerPath = "";
	public static String serverListPath = "";
	public static String noticePath = "";
	/**
	 * Joined to baseWebUrl by openPageDialog for both in-app and external pages.
	 */
	public static String webPagePath = "";
	public static String iconPath = "";
	public static String contactPath = "";
	public static String agreementPath = "";
	public static String pointsPath = "";
	public static String recordPath = "";
	public static String transferPath = "";
	public static String statusPath = "";
	public static String coinsPagePath = "";
	public static String paymentPagePath = "";
	public static String rankingPagePath = "";
	public static String noticesPagePath = "";
	public static String singleRankingPagePath = "";
	public static String memberPagePath = "";
	public static String defaultAdUrlM = "";
	public static String primaryText = "";
	public static String secondaryText = "";

	/**
	 * Kept under "GameBannerFrequency". Debug commands set it to 0 to turn banners off or to 1 to
	 * show them each time.
	 */
	public static int gameBannerFrequency = 99999;
	public static int gameBannerBonus = 3;
	public static int gameBannerTime = 30;
	/**
	 * The score banner values are kept under matching "ScoreBanner..." keys. On load the bonus
	 * defaults to 6, not to this field's 4.
	 */
	public static int scoreBannerFrequency = 2;
	public static int scoreBannerBonus = 4;
	public static int scoreBannerTime = 10;
	/**
	 * Set by loadDeviceInfo: 2 for a large or bigger screen, 1 for a smaller device with
	 * telephony, and 3 otherwise.
	 */
	public static byte deviceType;

	// KeepAlive
	public static long keepAliveInterval = 5000;
	/**
	 * Stored as a long under "KeepAliveClientTry", next to the interval kept under
	 * "KeepAliveClientInterval".
	 */
	public static long keepAliveTry = 5;
	public static long waitInterval = 8000;

	/**
	 * Kept under "SingleTime". An empty value falls back to defaultSingleTime on both load and
	 * save.
	 */
	public static String singleTime = "";
	public static String defaultSingleTime = "";
	public static boolean blockSingle = false;
	public static boolean optionFlag;
	/**
	 * Flipped by a debug command, which then shows its on or off text.
	 */
	public static boolean debugToggle;
	public static boolean stateFlag;

	// Admob
	public static String adUnitBanner = "";
	/**
	 * Ad unit for interstitials. When it is empty, showInterstitialAd loads nothing, and on the
	 * exit path it ends the process at once.
	 */
	public static String adUnitInterstitial = "";
	public static String adUnitPopup = "";

	// Crypto
	public static String cryptoKey = "";
	/**
	 * Used with cryptoKey to build the Crypto object in encodeId and decodeId. An id only decodes
	 * under the same pair it was encoded with.
	 */
	public static String cryptoIv = "";
	// Checkout report digests
	public static String keyPrefix = "";
	public static String checkSalt = "";

	// Ad
	public static int singleAd;
	/**
	 * The ad settings in this group are kept under "SingleAD", "OnlineAD" and "BonusClick".
	 */
	public static int onlineAd;
	public static int bonusClick;

	/**
	 * When non-empty at the end of saveSettings, it is stored in textStore with pendingEntryValue
	 * and pendingEntryExtra and then cleared. The value and extra fields are left as they were.
	 */
	public static String pendingEntry = "";
	public static String pendingEntryValue = "";
	public static String pendingEntryExtra = "";

	// Launcher Setting
	public static boolean soundOn = true;
	/**
	 * Checked by playMusic. toggleMusic flips it and writes it under "Music".
	 */
	public static boolean musicOn = true;

	public static String edition = "";
	/**
	 * Taken first from the versionCode string resource. loadDeviceInfo then replaces it with the
	 * package versionCode written as decimal text.
	 */
	public static String versionCode = "0";
	/**
	 * These device strings start as "(null)", and loadDeviceInfo treats "(null)" the same as an
	 * empty value when it picks a fallback.
	 */
	public static String packageName = "(null)";
	/**
	 * A 60-character random key created on the first loadSettings that finds none stored, and
	 * saved at once under "UserKey".
	 */
	public static String userKey = "";
	public static String countryCode = "(null)";
	/**
	 * A value above zero counts as logged in for checkAdCooldown. buildUrl sends it as uid.
	 */
	public static long userId = 0;
	public static String androidId = "(null)";
	/**
	 * Replaced by androidId in loadDeviceInfo when it is null, empty or "(null)".
	 */
	public static String deviceIdentifier = "(null)";
	public static String deviceSerial = "(null)";
	/**
	 * Built as "versionName.versionCode", with "b" added in debug builds. For example, versionName
	 * "1.2" and code 15 give "1.2.15".
	 */
	public static String appVersion = "(null)";
	public static String extraId = "(null)";
	public static String localeInfo = "(null)";
	/**
	 * Pipe-joined screen sizes and Build fields made by loadDeviceInfo. A debug command shows it
	 * together with its DeviceStatus hash.
	 */
	public static String buildInfo = "(null)";
	public static String rateMessage = "";
	public static String shareUrl = "";
	public static String promoUrl = "";
	public static String eventPicture = "";
	public static String eventUrl = "";
	public static String eventMd5 = "";
	public static String thankAdMessage = "";
	public static boolean fbShareErrorValid;
	public static long disableJoinTime;
	public static long singleRecordTime;

	// Member
	public static String accountName = "";
	public static String accountPassword = "";
	public static String account = "";
	public static String loginKey = "";
	public static byte level;
	public static int roleIcon;
	public static long points;
	public static long status;
	public static boolean hasCoins;
	public static boolean firstLogin;

	/**
	 * Pixel sizes read by getBannerSize, computeLayoutWidth, openPageDialog and buildInfo. They
	 * must be set before those run.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int screenDpi = 0;
	/**
	 * Multiplies the density-independent sizes in scaleDimension, getBannerSize and the contact
	 * dialog. buildUrl sends it with two decimals.
	 */
	public static float density = 0.0f;
	public static float designScaleX = 0.0f;
	public static float designScaleY = 0.0f;
	public static double extraRatio = 0.0;
	public static double extraFactor = 0.0;

	/**
	 * Language code used by setLanguage: 0 for Taiwan, 1 for China and 2 for English. buildUrl
	 * sends it as l.
	 */
	public static int currentLanguage = 0;
	public static String languageKey = "";
	/**
	 * Null until setLanguage first runs. A null value makes setLanguage rebuild the configuration
	 * even when the code is unchanged.
	 */
	public static Locale currentLocale = null;

	/**
	 * Set by computeDensityScale from the screen size class, and applied in scaleDimension.
	 */
	public static float fontScale = 1.0f;

	// UI Element
	public static Activity currentActivity = null;
	public static Bitmap splashBitmap;
	/**
	 * Ten icon slots, indexed through getRoleIconBitmap.
	 */
	public static Bitmap[] roleIconBitmaps = new Bitmap[10];

	public static Bitmap loadingBitmap;
	/**
	 * Slots 0 to 20. getFrameBitmap maps any level of 21 or more to slot 0.
	 */
	public static Bitmap[] frameBitmaps = new Bitmap[21];
	public static Bitmap particleBitmap = null;
	public static BitmapFactory.Options decodeOptions = null;
	public static Class<?> targetClass = null;

	public static boolean blockSingleFlag = false;
	public static boolean pausedFlag = false;
	public static boolean loadedFlag = false;
	public static boolean busyFlag = false;
	public static boolean syncFlag = false;
	public static boolean extraFlag = false;
	public static boolean activeFlag;

	public static String extraName = "";
	public static String extraTitle = "";
	public static String extraData = "";
	public static String extraLabel = "";
	public static String extraCaption = "";
	public static String extraNote = "";
	public static int extraNumber = 0;
	public static int extraInt = 0;
	public static int extraValue = 0;
	public static int extraIndex;
	public static int extraCount;
	public static int extraCode = 0;
	public static byte extraByte = 0;
	public static int firstCounter = 0;
	public static int secondCounter = 0;

	/**
	 * Set only when a contact request returns result code "100". showContactDialog refuses to open
	 * again within 120 seconds of it.
	 */
	public static long lastContactTime = 0L;
	/**
	 * Stamped by each saveSettings call before anything is written.
	 */
	public static long lastSaveTime = 0L;

	// Messages Queue
	public static TextStore textStore = new TextStore();
	public static ImagePackage splashImages = new ImagePackage();
	public static ImagePackage spareImages = new ImagePackage();
	/**
	 * setLanguage closes it and reloads it from RawIds.scene each time the locale changes.
	 */
	public static ImagePackage menuImages = new ImagePackage();
	public static List<ServerInfo> serverList = new ArrayList<ServerInfo>();
	/**
	 * Filled from "Marquee_1" up to "Marquee_n" by loadSettings, with the default marquee resource
	 * always added last.
	 */
	public static List<String> marqueeTexts = new ArrayList<String>();
	/**
	 * The text, HTML and web dialogs chain to their next runnable only while this list is
	 * non-empty.
	 */
	public static List<Notice> messages = new ArrayList<Notice>();
	public static List<Notice> pendingMessages = new ArrayList<Notice>();
	/**
	 * scheduleNotification picks one entry at random for each alarm.
	 */
	public static List<String> notificationTexts = new ArrayList<String>();
	/**
	 * 24 * 60 is 1440 seconds, which scheduleNotification turns into 1,440,000 ms after now.
	 */
	public static int notificationDelaySeconds = 24 * 60;
	public static List<String> sayTexts = new ArrayList<String>();
	/**
	 * Filled by loadSettings with 24 entries, one for each game mode from 1 to 12 and each login
	 * state. checkAdCooldown uses the first matching entry.
	 */
	public static List<AdCooldown> adCooldowns = new ArrayList<AdCooldown>();
	/**
	 * Chooses which table set, 4 to 11, applyAdMediation reads the ad units from. buildUrl sends
	 * it as gm.
	 */
	public static int adMediationType;
	/**
	 * Written under "MarqueeInterval" by saveSettings.
	 */
	public static int marqueeInterval = 5000;
	public static int sayTextTime = 0;
	public static UpdateInfo updateInfo = new UpdateInfo();

	// Login, lobby and single play
	public static int loginType = 0;
	public static int loginError = 0;
	public static int loginPromptCount = 0;
	public static String fbUserId = "";
	public static boolean initialized = false;
	public static boolean sessionStarted = false;
	public static long sessionTime = 0L;
	public static boolean freePointPrompted = false;
	public static boolean freePointGiven = false;
	public static boolean pendingFreePoint = false;
	public static boolean tapjoyRewardPending = false;
	public static boolean offersChecked = false;
	public static String promoTitle = "";
	public static String selectedName = "";
	public static String selectedHost = "";
	public static int selectedPort = 0;
	public static int selectedId = 0;
	public static String defaultHost = "";
	public static int currentLevelId = 0;
	public static int breakSeconds = 0;
	public static long initialRecord = 0L;
	/**
	 * The record a computer seat starts with, as a new single player's points do.
	 */
	public static long defaultRecordPoint = 10000L;
	public static int lockedOrientation = 0;
	public static int adCount = 0;
	public static String deviceModel = "";
	public static String osVersion = "";
	public static String userAgent = "";

	// Sound & Music
	public static SoundPool soundPool = null;
	/**
	 * A value of -1 means no click sound is loaded, and playSound then does nothing. Any other
	 * value requires soundPool to be non-null.
	 */
	public static int soundId = -1;
	public static int soundShuffle = -1;
	public static boolean silentMode = false;
	public static MediaPlayer musicPlayer = null;
	/**
	 * Index 0 to 4 of the last music track, or -1 before any track has played.
	 */
	static int lastMusicIndex = -1;

	// Runtime Variable
	public static Random random = new Random();
	/**
	 * Kept under "Record_Nickname". showNicknameDialog sets it and saves it.
	 */
	public static String nickname = "";

	public static int idCounter = 0;
	public static int hourSeconds = 3600;
	public static long hourMillis = 3600000L;

	// === Utility Methods ===

	public static Bitmap getRoleIconBitmap(int icon)  {
		// Values 100 to 102 always map to the first icon. Values outside 1..10 are folded with
		// icon%10+1, e.g. 23 gives 4, which is index 3. A result of 3 is replaced by 10, so index
		// 2 is never returned.
		if(icon>=100  &&  icon<=102)
			return roleIconBitmaps[0];
		if(icon<=0 || icon>10)
			icon = icon%10+1;
		if(icon==3)
			icon = 10;
		return roleIconBitmaps[icon-1];
	}

	/**
	 * Levels 0 to 20 index frameBitmaps directly and higher levels fall back to the first frame,
	 * so level 25 returns frameBitmaps[0].
	 */
	public static Bitmap getFrameBitmap(int level)  {
		if(level<21)
			return frameBitmaps[level];
		else
			return frameBitmaps[0];
	}

	public static long lastId = -1;
	public static int maxId = 100000;
	public static final HashMap<Long, Integer> soundPoolIds= new HashMap<Long, Integer>();
	public static final Object lock = new Object();

	/**
	 * The number is normalised first: dashes, pluses and spaces are removed, a leading "00" is
	 * dropped and a leading "886" becomes "0". It must then be exactly "09" plus 8 digits. For
	 * example, "+886 912-345-678" becomes "886912345678", then "0912345678", which matches. A null
	 * input throws inside the try, so the method returns false.
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		boolean isValid = false;
		String strRegex = "09[0-9]{8}";
		try {
			String phoneNum = phoneNumber.replace("-", "");
			phoneNum = phoneNum.replace("+", "");
			phoneNum = phoneNum.replace(" ", "");
			// replaceFirst removes the first "00", and that is the leading pair because of the
			// startsWith check. So "00886912345678" becomes "886912345678", and the next line
			// turns it into "0912345678".
			if(phoneNum.startsWith("00")) phoneNum = phoneNum.replaceFirst("00", "");
			if(phoneNum.startsWith("886")) phoneNum = phoneNum.replaceFirst("886", "0");
			Pattern r = Pattern.compile(strRegex);
			Matcher m = r.matcher(phoneNum);
			isValid = (m.matches());
		}
		catch(Exception ex) {
			Log2.logException(ex);
		}
		return isValid;
	}

	public static boolean isEmail(String emailAddress) {
		boolean isValid = false;
		String strRegex = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		try {
			Pattern r = Pattern.compile(strRegex);
			Matcher m = r.matcher(emailAddress);
			isValid = (m.matches());
		}
		catch (Exception ex) {
			Log2.logException(ex);
		}
		return isValid;
	}

	/**
	 * Decodes every table path first and copies the defaults into the base URLs, then overlays the
	 * stored settings, then builds the ad cooldown list. The marquee, say-text and cooldown lists
	 * are added to and never cleared, so each extra call adds another default marquee and 24 more
	 * cooldown entries.
	 */
	public static void loadSettings(Activity p) {
		// TableRegistry.initAll runs only when Log2.debugBuild is set, before any table is read.
		if (Log2.debugBuild) {
			TableRegistry.initAll();
		}

		// The result of this call is not kept, and neither is that of the Auxiliary and Reserve
		// table calls below.
		new TableRegistry.AudioCodecTable().decode();
		defaultEnumUrl1 = new TableRegistry.EventNameTable().decode();
		defaultEnumUrl2 = new TableRegistry.TopicNameTable().decode();
		defaultWebUrl = new TableRegistry.ChannelNameTable().decode();
		// The base URLs hold the defaults before SharedPreferences is opened, so they are usable
		// even if opening it fails or it returns null.
		baseEnumUrl1 = defaultEnumUrl1;
		baseEnumUrl2 = defaultEnumUrl2;
		baseWebUrl = defaultWebUrl;

		settingsPath = new TableRegistry.VideoCodecTable().decode();
		refreshPath = new TableRegistry.ImageAssetTable().decode();
		loginPath = new TableRegistry.SoundNameTable().decode();
		accountPath = new TableRegistry.FontNameTable().decode();
		registerPath = new TableRegistry.ColorThemeTable().decode();
		serverListPath = new TableRegistry.IconNameTable().decode();
		noticePath = new TableRegistry.FilePathTable().decode();
		webPagePath = new TableRegistry.CurrencyCodeTable().decode();
		iconPath = new TableRegistry.TimeZoneTable().decode();
		contactPath = new TableRegistry.RegionCodeTable().decode();
		agreementPath = new TableRegistry.LocaleTable().decode();
		pointsPath = new TableRegistry.PreferenceKeyTable().decode();
		recordPath = new TableRegistry.ErrorMessageTable().decode();
		transferPath = new TableRegistry.MimeTypeTable().decode();
		statusPath = new TableRegistry.CookieNameTable().decode();
		coinsPagePath = new TableRegistry.DatabaseUrlTable().decode();
		paymentPagePath = new TableRegistry.UserAgentTable().decode();
		rankingPagePath = new TableRegistry.SessionTokenTable().decode();
		noticesPagePath = new TableRegistry.PasswordTable().decode();
		new TableRegistry.AuxiliaryTable().decode();
		singleRankingPagePath = new TableRegistry.DeviceParamTable().decode();
		new TableRegistry.ReserveTable().decode();
		memberPagePath = new TableRegistry.QueryParamTable().decode();
		defaultAdUrlM = new TableRegistry.HeaderNameTable().decode();
		defaultBannerUrl = new TableRegistry.ServerUrlTable().decode();
		defaultCheckoutUrl = new TableRegistry.CheckoutUrlTable().decode();

		// Any exception from here on skips the rest of the stored settings and the cooldown list,
		// but the table values above stay set.
		try {
			SharedPreferences sp = p.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			if (sp != null) {
				nickname = sp.getString("Record_Nickname", "");
				singleTime = sp.getString("SingleTime", defaultSingleTime);
				// An empty stored string is treated like a missing key and falls back to
				// defaultSingleTime.
				if ((singleTime == null) || (singleTime.length() == 0)) {
					singleTime = defaultSingleTime;
				}
				blockSingle = sp.getBoolean("BlockSingle", false);
				facebookEnabled = sp.getBoolean("Facebook", true);
				soundOn = sp.getBoolean("Sound", true);
				// Keys are numbered from 1, so a count of 3 reads "Marquee_1" to "Marquee_3".
				// Empty entries are skipped.
				int count = sp.getInt("MarqueeCount", 0);
				for (int i = 0; i < count; ++i) {
					String marquee = sp.getString(String.format(Locale.US, "Marquee_%d", i + 1), "");
					// The resource marquee, saved with the list, is not read back, so it stands once.
					if ((marquee != null) && (marquee.length() > 0) && !marquee.equals(p.getString(StringIds.defaultMarquee))) {
						marqueeTexts.add(marquee);
					}
				}
				marqueeTexts.add(p.getString(StringIds.defaultMarquee));
				count = sp.getInt("SayTextCount", 0);
				for (int i = 0; i < count; ++i) {
					String saytext = sp.getString(String.format(Locale.US, "SayText_%d", i + 1), "");
					if ((saytext != null) && (saytext.length() > 0)) {
						sayTexts.add(saytext);
					}
				}
				sayTextTime = sp.getInt("SayTextTime", 0);
				// A missing "ShowBanner" gives all low 32 bits set, the same as the field default.
				bannerFlags = sp.getLong("ShowBanner", 0xFFFFFFFFL);
				bannerUrl = sp.getString("BannerURL", defaultWebUrl);
				if ((bannerUrl == null) || (bannerUrl.length() == 0)) {
					bannerUrl = defaultWebUrl;
				}
				googleCheckoutUrl = sp.getString("GoogleCheckout", defaultCheckoutUrl);
				if ((googleCheckoutUrl == null) || (googleCheckoutUrl.length() == 0)) {
					googleCheckoutUrl = defaultCheckoutUrl;
				}
				googleWalletEnabled = sp.getBoolean("GoogleWalletEnable", true);
				webPaymentEnabled = sp.getBoolean("WebPayment", false);
				facebookShareEnabled = sp.getBoolean("FBShare", false);
				baseEnumUrl1 = sp.getString("BaseEnumURL1", defaultEnumUrl1);
				if ((baseEnumUrl1 == null) || (baseEnumUrl1.length() == 0)) {
					baseEnumUrl1 = defaultEnumUrl1;
				}
				if (!baseEnumUrl1.contains("https://")) {
					baseEnumUrl1 = defaultEnumUrl1;
				}
				baseEnumUrl2 = sp.getString("BaseEnumURL2", defaultEnumUrl2);
				if ((baseEnumUrl2 == null) || (baseEnumUrl2.length() == 0)) {
					baseEnumUrl2 = defaultEnumUrl2;
				}
				if (!baseEnumUrl2.contains("https://")) {
					baseEnumUrl2 = defaultEnumUrl2;
				}
				baseWebUrl = sp.getString("BaseWebURL", defaultWebUrl);
				if ((baseWebUrl == null) || (baseWebUrl.length() == 0)) {
					baseWebUrl = defaultWebUrl;
				}
				if (!baseWebUrl.contains("https://")) {
					baseWebUrl = defaultWebUrl;
				}
				gameBannerFrequency = sp.getInt("GameBannerFrequency", 99999);
				gameBannerBonus = sp.getInt("GameBannerBonus", 3);
				gameBannerTime = sp.getInt("GameBannerTime", 30);
				scoreBannerFrequency = sp.getInt("ScoreBannerFrequency", 2);
				scoreBannerBonus = sp.getInt("ScoreBannerBonus", 6);
				scoreBannerTime = sp.getInt("ScoreBannerTime", 10);
				// The keep-alive values are stored as longs, so they must be written with putLong,
				// as saveSettings does.
				keepAliveInterval = sp.getLong("KeepAliveClientInterval", 5000);
				keepAliveTry = sp.getLong("KeepAliveClientTry", 5);
				forceNetwork = sp.getBoolean("ForceNetwork", false);
				singleAd = sp.getInt("SingleAD", 0);
				onlineAd = sp.getInt("OnlineAD", 0);
				bonusClick = sp.getInt("BonusClick", 0);
				userKey = sp.getString("UserKey", "");
				// The key is created only when none is stored, so it stays the same across
				// launches until the stored data is cleared.
				if ((userKey == null) || (userKey.length() == 0)) {
					userKey = AppHelper.randomString(60);
					SharedPreferences.Editor se = sp.edit();
					se.putString("UserKey", userKey);
					se.apply();
				}
				// Restores the debug logging switch that the log dialog in handleDebugCommand
				// saves.
				Log2.printDebug = sp.getBoolean("PrintDebug", false);
				admobMediation = sp.getBoolean("AdmobMediation", true);
				// Ad units are chosen from adMediationType, so it must already be set when this
				// runs.
				applyAdMediation(admobMediation ? 2 : 1);
			}
			// Twelve modes times two login states make 24 entries, each allowing 2 counted shows,
			// then a 5 minute cooldown, with a 120 second gap after each show below the limit.
			// They are built even when sp is null.
			for (int j=1;j<=12;j++) {
				for (int i=0;i<2;i++) {
					AdCooldown adCooldown = new AdCooldown();
					adCooldown.gameMode = j;
					adCooldown.loggedIn = (i == 0);
					adCooldown.limit = 2;
					adCooldown.cooldownMinutes = 5;
					adCooldown.delaySeconds = 120;
					adCooldowns.add(adCooldown);
				}
			}
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Empty URL fields are filled with their defaults before anything is written, so an empty
	 * value is never saved. Here bannerUrl falls back to defaultBannerUrl. apply() writes in the
	 * background, and the ad units are then reapplied from admobMediation.
	 */
	public static void saveSettings(Context p) {
		if ("".equals(baseEnumUrl1)) {
			baseEnumUrl1 = defaultEnumUrl1;
		}
		if ("".equals(baseEnumUrl2)) {
			baseEnumUrl2 = defaultEnumUrl2;
		}
		if ("".equals(baseWebUrl)) {
			baseWebUrl = defaultWebUrl;
		}
		if ("".equals(bannerUrl)) {
			bannerUrl = defaultBannerUrl;
		}
		if ("".equals(googleCheckoutUrl)) {
			googleCheckoutUrl = defaultCheckoutUrl;
		}
		lastSaveTime = System.currentTimeMillis();

		try {
			SharedPreferences sp = p.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor se = sp.edit();
			if (singleTime.length() == 0) {
				singleTime = defaultSingleTime;
			}
			se.putString("SingleTime", singleTime);
			se.putBoolean("BlockSingle", blockSingle);
			se.putBoolean("Facebook", facebookEnabled);
			int count = marqueeTexts.size();
			// Keys past the new count are left in the file. MarqueeCount limits what loadSettings
			// reads back, so stale entries are not shown.
			for (int i = 0; i < count; ++i) {
				String marquee = marqueeTexts.get(i);
				se.putString(String.format(Locale.US, "Marquee_%d", i + 1), marquee);
			}
			se.putInt("MarqueeCount", count);
			se.putInt("MarqueeInterval", marqueeInterval);
			count = sayTexts.size();
			for (int i=0;i<count;i++) {
				String text = sayTexts.get(i);
				se.putString(String.format(Locale.US, "SayText_%d", i + 1), text);
			}
			se.putInt("SayTextCount", count);
			se.putInt("SayTextTime", sayTextTime);
			se.putLong("ShowBanner", bannerFlags);
			se.putBoolean("Analytics", analyticsEnabled);
			se.putBoolean("GoogleWalletEnable", googleWalletEnabled);
			se.putBoolean("WebPayment", webPaymentEnabled);
			se.putBoolean("FBShare", facebookShareEnabled);
			se.putString("BaseEnumURL1", baseEnumUrl1);
			se.putString("BaseEnumURL2", baseEnumUrl2);
			se.putString("BaseWebURL", baseWebUrl);
			se.putString("BannerURL", bannerUrl);
			se.putString("GoogleCheckout", googleCheckoutUrl);
			se.putInt("GameBannerFrequency", gameBannerFrequency);
			se.putInt("GameBannerBonus", gameBannerBonus);
			se.putInt("GameBannerTime", gameBannerTime);
			se.putInt("ScoreBannerFrequency", scoreBannerFrequency);
			se.putInt("ScoreBannerBonus", scoreBannerBonus);
			se.putInt("ScoreBannerTime", scoreBannerTime);
			se.putLong("KeepAliveClientInterval", keepAliveInterval);
			se.putLong("KeepAliveClientTry", keepAliveTry);
			se.putBoolean("ForceNetwork", forceNetwork);
			se.putInt("SingleAD", singleAd);
			se.putInt("OnlineAD", onlineAd);
			se.putInt("BonusClick", bonusClick);
			se.putBoolean("AdmobMediation", admobMediation);
			se.apply();
			// The units are recomputed only after the editor has been applied, so they follow the
			// admobMediation value just saved.
			applyAdMediation(admobMediation ? 2 : 1);
		} catch (Exception e) {
			Log2.logException(e);
		}
		// This sits outside the try, so the pending entry still goes to textStore even when
		// writing the preferences fails.
		if (!"".equals(pendingEntry)) {
			textStore.store(pendingEntry, pendingEntryValue, pendingEntryExtra);
			pendingEntry = "";
		}
	}

	// 0: test units, 1: normal units, other: mediation units
	public static void applyAdMediation(int type) {
		// mode is used only for the log line at the end.
		String mode;
		// Type 0 sets fixed test units whatever adMediationType holds.
		if (type == 0) {
			adUnitBanner = "ca-app-pub-3940256099942544/6300978111";
			adUnitInterstitial = "ca-app-pub-3940256099942544/1033173712";
			adUnitPopup = "ca-app-pub-3940256099942544/5224354917";
			mode = "Admob with Test";
		}
		else if (type == 1) {
			// An adMediationType outside 4..11 leaves the current ad unit fields unchanged.
			switch (adMediationType) {
				case 4:
					adUnitBanner = new StringTables.NormalBanner4().text();
					adUnitInterstitial = new StringTables.NormalInterstitial4().text();
					adUnitPopup = new StringTables.NormalPopup4().text();
					break;
				case 5:
					adUnitBanner = new StringTables.NormalBanner5().text();
					adUnitInterstitial = new StringTables.NormalInterstitial5().text();
					adUnitPopup = new StringTables.NormalPopup5().text();
					break;
				case 6:
					adUnitBanner = new StringTables.NormalBanner6().text();
					adUnitInterstitial = new StringTables.NormalInterstitial6().text();
					adUnitPopup = new StringTables.NormalPopup6().text();
					break;
				case 7:
					adUnitBanner = new StringTables.NormalBanner7().text();
					adUnitInterstitial = new StringTables.NormalInterstitial7().text();
					adUnitPopup = new StringTables.NormalPopup7().text();
					break;
				case 8:
					adUnitBanner = new StringTables.NormalBanner8().text();
					adUnitInterstitial = new StringTables.NormalInterstitial8().text();
					adUnitPopup = new StringTables.NormalPopup8().text();
					break;
				case 9:
					adUnitBanner = new StringTables.NormalBanner9().text();
					adUnitInterstitial = new StringTables.NormalInterstitial9().text();
					adUnitPopup = new StringTables.NormalPopup9().text();
					break;
				case 10:
					adUnitBanner = new StringTables.NormalBanner10().text();
					adUnitInterstitial = new StringTables.NormalInterstitial10().text();
					adUnitPopup = new StringTables.NormalPopup10().text();
					break;
				case 11:
					adUnitBanner = new StringTables.NormalBanner11().text();
					adUnitInterstitial = new StringTables.NormalInterstitial11().text();
					adUnitPopup = new StringTables.NormalPopup11().text();
					break;
				default:
					break;
			}
			mode = "Admob with Normal";
		}
		else {
			switch (adMediationType) {
				case 4:
					adUnitBanner = new StringTables.MediationBanner4().text();
					adUnitInterstitial = new StringTables.MediationInterstitial4().text();
					adUnitPopup = new StringTables.MediationPopup4().text();
					break;
				case 5:
					adUnitBanner = new StringTables.MediationBanner5().text();
					adUnitInterstitial = new StringTables.MediationInterstitial5().text();
					adUnitPopup = new StringTables.MediationPopup5().text();
					break;
				case 6:
					adUnitBanner = new StringTables.MediationBanner6().text();
					adUnitInterstitial = new StringTables.MediationInterstitial6().text();
					adUnitPopup = new StringTables.MediationPopup6().text();
					break;
				case 7:
					adUnitBanner = new StringTables.MediationBanner7().text();
					adUnitInterstitial = new StringTables.MediationInterstitial7().text();
					adUnitPopup = new StringTables.MediationPopup7().text();
					break;
				case 8:
					adUnitBanner = new StringTables.MediationBanner8().text();
					adUnitInterstitial = new StringTables.MediationInterstitial8().text();
					adUnitPopup = new StringTables.MediationPopup8().text();
					break;
				case 9:
					adUnitBanner = new StringTables.MediationBanner9().text();
					adUnitInterstitial = new StringTables.MediationInterstitial9().text();
					adUnitPopup = new StringTables.MediationPopup9().text();
					break;
				case 10:
					adUnitBanner = new StringTables.MediationBanner10().text();
					adUnitInterstitial = new StringTables.MediationInterstitial10().text();
					adUnitPopup = new StringTables.MediationPopup10().text();
					break;
				case 11:
					adUnitBanner = new StringTables.MediationBanner11().text();
					adUnitInterstitial = new StringTables.MediationInterstitial11().text();
					adUnitPopup = new StringTables.MediationPopup11().text();
					break;
				default:
					break;
			}
			mode = "Admob with Mediation";
		}
		Log.i("Admob", mode);
	}

	/**
	 * Compares str, ignoring case, against table strings. A match runs that command and shows a
	 * dialog, then returns true, so the caller skips saving the text as a nickname. The first
	 * block of commands only sets title and msg and falls through to the shared message dialog at
	 * the end. The toggles, the key display and the log dialog show their own dialog and return
	 * early.
	 */
	private static boolean handleDebugCommand(Activity aw, String str) {
		String msg;
		String title;
		StringTables.EncodedText81 titleText = new StringTables.EncodedText81();

		// Turns every banner off by clearing bannerFlags and both frequencies.
		if (str.equalsIgnoreCase(new StringTables.EncodedText60().text())) {
			bannerFlags = 0L;
			gameBannerFrequency = 0;
			scoreBannerFrequency = 0;
			msg = new StringTables.EncodedText80().text();
			title = titleText.text();
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText59().text())) {
			applyAdMediation(0);
			bannerFlags = 0xFFFFFFFFL;
			gameBannerFrequency = 1;
			scoreBannerFrequency = 1;
			msg = new StringTables.EncodedText77().text();
			title = titleText.text();
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText58().text())) {
			applyAdMediation(1);
			bannerFlags = 0xFFFFFFFFL;
			gameBannerFrequency = 1;
			scoreBannerFrequency = 1;
			msg = new StringTables.EncodedText79().text();
			title = titleText.text();
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText57().text())) {
			applyAdMediation(2);
			bannerFlags = 0xFFFFFFFFL;
			gameBannerFrequency = 1;
			scoreBannerFrequency = 1;
			msg = new StringTables.EncodedText78().text();
			title = titleText.text();
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText56().text())) {
			webPaymentEnabled = !webPaymentEnabled;
			StringTables.EncodedText76 onText = new StringTables.EncodedText76();
			StringTables.EncodedText75 offText = new StringTables.EncodedText75();
			AppHelper.showMessageDialog(aw, titleText.text(), webPaymentEnabled ? onText.text() : offText.text());
			return true;
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText55().text())) {
			googleWalletEnabled = !googleWalletEnabled;
			StringTables.EncodedText74 onText = new StringTables.EncodedText74();
			StringTables.EncodedText73 offText = new StringTables.EncodedText73();
			AppHelper.showMessageDialog(aw, titleText.text(), googleWalletEnabled ? onText.text() : offText.text());
			return true;
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText53().text())) {
			DeviceStatus.reset();
			msg = new StringTables.EncodedText72().text();
			title = titleText.text();
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText52().text())) {
			debugToggle = !debugToggle;
			StringTables.EncodedText71 onText = new StringTables.EncodedText71();
			StringTables.EncodedText70 offText = new StringTables.EncodedText70();
			AppHelper.showMessageDialog(aw, titleText.text(), debugToggle ? onText.text() : offText.text());
			return true;
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText51().text())) {
			try {
				SharedPreferences sp = aw.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				String value = sp.getString("UserKey", "");
				AppHelper.showMessageDialog(aw, titleText.text(), value);
			} catch (Exception e) {
				Log2.logException(e);
			}
			return true;
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText54().text())) {
			StringTables.EncodedText69 detailsFormat = new StringTables.EncodedText69();
			Object[] objects = new Object[14];
			objects[0] = screenWidth;
			objects[1] = screenHeight;
			objects[2] = density;
			objects[3] = screenDpi;
			objects[4] = deviceIdentifier;
			objects[5] = androidId;
			objects[6] = Build.SERIAL;
			objects[7] = deviceSerial;
			objects[8] = Log2.getDeviceDetails();
			objects[9] = countryCode;
			objects[10] = localeInfo;
			objects[11] = buildInfo;
			objects[12] = DeviceStatus.hash(buildInfo);
			objects[13] = userKey;

			title = titleText.text();
			msg = String.format(Locale.US, detailsFormat.text(), objects);
		}
		else if (str.equalsIgnoreCase(new StringTables.EncodedText50().text())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setIcon(DrawableIds.iconAlert);
			builder.setTitle(titleText.text());
			builder.setMessage(aw.getString(StringIds.dialogTrace) + "&" + aw.getString(StringIds.dialogStack));
			builder.setNeutralButton(Log2.printDebug ? StringIds.dialogDisable : StringIds.dialogEnable, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Log2.printDebug = !Log2.printDebug;
					Log2.debugLines.clear();
					Log2.errorLines.clear();
					try {
						SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
						SharedPreferences.Editor se = sp.edit();
						se.putBoolean("PrintDebug", Log2.printDebug);
						se.apply();
					} catch (Exception ex) {
						Log2.logException(ex);
					}
				}
			});
			// With logging off, only a cancel button is added. With it on, the two buttons open
			// the debug lines and the error lines in their own dialogs.
			if (!Log2.printDebug) {
				builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
			} else {
				builder.setPositiveButton(StringIds.dialogTrace, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(aw);
						builder.setIcon(DrawableIds.iconAlert);
						builder.setTitle(titleText.text());
						StringBuilder stringBuilder = new StringBuilder();
						for (String iterator : Log2.debugLines) {
							stringBuilder.append(iterator);
							stringBuilder.append("\n");
						}
						builder.setMessage(stringBuilder.toString());
						AlertDialog logDialog = builder.show();
						TextView textView = (TextView) logDialog.findViewById(android.R.id.message);
						textView.setTextSize(16);
					}
				});
				builder.setNegativeButton(StringIds.dialogStack, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(aw);
						builder.setIcon(DrawableIds.iconAlert);
						builder.setTitle(titleText.text());
						StringBuilder stringBuilder = new StringBuilder();
						for (String iterator : Log2.errorLines) {
							stringBuilder.append(iterator);
							stringBuilder.append("\n");
						}
						builder.setMessage(stringBuilder.toString());
						AlertDialog logDialog = builder.show();
						TextView textView = (TextView) logDialog.findViewById(android.R.id.message);
						textView.setTextSize(16);
					}
				});
			}
			builder.show();
			return true;
		}
		else {
			return false;
		}
		// Shared tail for the commands that only set title and msg.
		AppHelper.showMessageDialog(aw, title, msg);
		return true;
	}

	/**
	 * Returns at once if a track is still playing, or else releases the old player and starts the
	 * next track. Tracks are raw resources named "itwmusic01" to "itwmusic05", looked up by name
	 * in Log2.resources. When a track ends, the same player is reset and loaded with a different
	 * random track.
	 */
	public static void playMusic(final Activity aw) {
		try {
			if (musicOn) {
				if (musicPlayer != null) {
					if (musicPlayer.isPlaying()) {
						return;
					}
					musicPlayer.stop();
					musicPlayer.release();
				}
				// An index below 1, meaning -1 or 0, picks a random track. Any other index moves
				// on by one and wraps, so 4 becomes 0.
				if (lastMusicIndex < 1) {
					lastMusicIndex = random.nextInt(5);
				}
				else {
					lastMusicIndex = (lastMusicIndex+1)%5;
				}

				String name = String.format(Locale.US, "itwmusic%02d", lastMusicIndex + 1);
				int id = Log2.resources.getIdentifier(name, "raw", aw.getPackageName());
				// MediaPlayer.create returns null when the resource cannot be opened, for example
				// an id of 0 from a name that was not found. The method then stops without a
				// player.
				musicPlayer = MediaPlayer.create(aw, id);
				if (musicPlayer == null) {
					return;
				}
				musicPlayer.start();
				// The completion handler reuses musicPlayer after reset instead of creating a new
				// one, so musicPlayer must still refer to the same player when a track ends.
				musicPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						musicPlayer.reset();
						int r = random.nextInt(5);
						// Redraws until the track differs from the last one. With last index 2,
						// draws of 2 are retried until another index comes up.
						while (r == lastMusicIndex) {
							r = random.nextInt(5);
						}
						lastMusicIndex = r;
						String musicName = String.format(Locale.US, "itwmusic%02d", lastMusicIndex + 1);
						Resources resources = Log2.resources;
						int musicRawId = resources.getIdentifier(musicName, "raw", aw.getPackageName());
						AssetFileDescriptor afd = resources.openRawResourceFd(musicRawId);
						try {
							musicPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
							afd.close();
							musicPlayer.prepare();
						} catch (Exception ex) {
							Log2.logException(ex);
						}
						musicPlayer.start();
					}
				});
			}
			else {
				// With music off, any player is stopped and dropped, and the next call creates a
				// new one.
				if (musicPlayer != null) {
					musicPlayer.stop();
					musicPlayer.release();
				}
				musicPlayer = null;
			}
		}
		catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Flips the switch, lets playMusic start or stop the player at once, and then writes "Music".
	 */
	public static void toggleMusic(Activity aw) {
		musicOn = !musicOn;
		playMusic(aw);
		try {
			SharedPreferences sp = aw.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor se = sp.edit();
			se.putBoolean("Music", musicOn);
			se.apply();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * A code other than 0, 1 or 2 means "resolve". The saved "Language" is used if present.
	 * Otherwise the code is worked out from the system locale and saved. The configuration is
	 * rebuilt only when the language changed or no locale is set yet; otherwise the current locale
	 * is reapplied to the existing resources.
	 */
	public static void setLanguage(Activity p, int lang) {
		// A saved value is used as it is, even outside 0 to 2, and the switches below map such a
		// value to Taiwan.
		if ((lang != 0) && (lang != 1) && (lang != 2)) {
			try {
				SharedPreferences sp = p.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				lang = sp.getInt("Language", -1);
			} catch (Exception e) {
				Log2.logException(e);
				lang = -1;
			}
			if (lang == -1) {
				String l = Log2.resources.getConfiguration().locale.toString();
				if (!"".equals(l)) {
					l = l.toLowerCase(Locale.US);
					// Matching is done on the lowercased locale text, so "zh_TW" gives 0 and
					// "zh_CN" gives 1. Anything else, English included, gives 2.
					if (l.contains("tw")) {
						lang = 0;
					} else if (l.contains("cn")) {
						lang = 1;
					} else if (l.contains("en")) {
						lang = 2;
					} else {
						lang = 2;
					}
				}
				else {
					lang = 2;
				}
				try {
					SharedPreferences sp = p.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					SharedPreferences.Editor se = sp.edit();
					se.putInt("Language", lang);
					se.apply();
				} catch (Exception e) {
					Log2.logException(e);
				}
			}
		}
		// Taken on a real change, or on the first call when currentLocale is still null.
		if ((lang != currentLanguage) || (currentLocale == null)) {
			Configuration c = Log2.resources.getConfiguration();
			if (Build.VERSION.SDK_INT >= 17) {
				switch (lang) {
					case 0:
						currentLocale = Locale.TAIWAN;
						break;
					case 1:
						currentLocale = Locale.CHINA;
						break;
					case 2:
						currentLocale = Locale.ENGLISH;
						break;
					default:
						currentLocale = Locale.TAIWAN;
				}
				c.setLocale(currentLocale);
			}
			else {
				switch (lang) {
					case 0:
						currentLocale = Locale.TAIWAN;
						break;
					case 1:
						currentLocale = Locale.CHINA;
						break;
					case 2:
						currentLocale = Locale.ENGLISH;
						break;
					default:
						currentLocale =	 Locale.TAIWAN;
				}
				c.locale = currentLocale;
			}
			// Below API 24 the shared resources are updated in place. From 24 on, Log2.resources
			// is replaced by the resources of a new configuration context, so code that kept an
			// older Resources object will not see the change.
			if (Build.VERSION.SDK_INT < 24) {
				if (Log2.resources != null) {
					Log2.resources.updateConfiguration(c, Log2.resources.getDisplayMetrics());
				}
			}
			else {
				Log2.resources = p.createConfigurationContext(c).getResources();
			}
			currentLanguage = lang;
			// The scene images are reloaded after the switch so that they come from the new
			// configuration.
			menuImages.close();
			menuImages.load(RawIds.scene);
			Log2.log(p.getString(StringIds.language));
			return;
		}
		// Same language: the current locale is set back on the existing configuration through the
		// legacy locale field.
		Configuration c = Log2.resources.getConfiguration();
		c.locale = currentLocale;
		Log2.resources.updateConfiguration(c, Log2.resources.getDisplayMetrics());
	}

	/**
	 * The spinner position is used directly as the language code, so the entries of
	 * ArrayIds.language must be in the order 0, 1, 2 that setLanguage uses. The initial choice
	 * comes from the saved "Language", or 0 when none is saved.
	 */
	public static void showLanguageDialog(final Activity aw) {
		LayoutInflater li = (LayoutInflater) aw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(LayoutIds.language, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		ScrollView scrollView = new ScrollView(aw);
		scrollView.addView(view, params);
		int language = 0;
		try {
			SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
			language = sp.getInt("Language", 0);
		} catch (Exception e) {
			Log2.logException(e);
		}
		final int savedLanguage = language;
		Spinner oSpinner = (Spinner)view.findViewById(ViewIds.language);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(aw, ArrayIds.language, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		oSpinner.setAdapter(adapter);
		oSpinner.setSelection(savedLanguage);
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setView(scrollView);
			builder.setTitle(StringIds.titleLanguage);
			builder.setIcon(DrawableIds.iconSettings);
			builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
					Spinner oSpinner_ = (Spinner)view.findViewById(ViewIds.language);
					int chosen = oSpinner_.getSelectedItemPosition();
					// Picking the language already saved only closes the dialog, with no save and
					// no notice.
					if (chosen == savedLanguage) {
						return;
					}
					try {
						SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
						SharedPreferences.Editor se = sp.edit();
						se.putInt("Language", chosen);
						se.apply();
					} catch (Exception e) {
						Log2.logException(e);
					}
					// The choice is saved before setLanguage runs, so setLanguage takes it as
					// given without resolving it again.
					AppHelper.setLanguage(aw, chosen);
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(aw);
						builder.setIcon(DrawableIds.iconSettings);
						builder.setTitle(StringIds.titleLanguage);
						builder.setMessage(StringIds.changeLanguage);
						builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AppHelper.playSound();
							}
						});
						builder.show();
					} catch (Exception e) {
						Log2.logException(e);
					}
				}
			});
			builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
				}
			});
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Opens the support form unless a request succeeded within the last 120 seconds. On OK the
	 * contact field and the message are checked and the message is sent in the background. Only
	 * result code "100" shows the server message and starts the throttle again.
	 */
	public static void showContactDialog(final Activity aw, boolean askBonus) {
		long now = System.currentTimeMillis();
		if ((now - lastContactTime) < (120 * 1000)) {
			// Shows the seconds left. A success 50 seconds ago gives (120000 - 50000) / 1000 = 70.
			String msg = String.format(aw.getString(StringIds.errorService1), ((120 * 1000) - (now - lastContactTime)) / 1000);
			AppHelper.showShortToast(aw, msg);
			return;
		}
		LayoutInflater li = (LayoutInflater) aw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(LayoutIds.service, null);
		ScrollView scrollView = new ScrollView(aw);
		scrollView.addView(view);
		Spinner oSpinner = (Spinner)view.findViewById(ViewIds.service);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(aw, ArrayIds.service, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		oSpinner.setAdapter(adapter);
		// askBonus preselects the second service type.
		if (askBonus) {
			oSpinner.setSelection(1);
		}
		try {
			SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
			String savedContact = sp.getString("ServiceContact", "");
			if(!"".equals(savedContact)) {
				EditText contact = (EditText)view.findViewById(ViewIds.contact);
				contact.setText(savedContact);
			}
		} catch (Exception e) {
			Log2.logException(e);
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setView(scrollView);
			builder.setIcon(DrawableIds.iconSettings);
			builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
					Spinner oSpinner_ = (Spinner)view.findViewById(ViewIds.service);
					final int contactType = oSpinner_.getSelectedItemPosition();
					EditText contact = (EditText)view.findViewById(ViewIds.contact);
					final String contactText = contact.getText().toString();
					if (contactText.length() == 0) {
						AppHelper.showMessageDialog(aw, aw.getString(StringIds.titleService), aw.getString(StringIds.errorService2));
						return;
					}
					try {
						// The contact is kept for next time only when it passes isEmail or
						// isPhoneNumber. Any other text is removed from storage and a toast is
						// shown, but the message is still sent.
						boolean saveContact = AppHelper.isEmail(contactText) || AppHelper.isPhoneNumber(contactText);
						SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
						SharedPreferences.Editor se = sp.edit();
						if (saveContact) {
							se.putString("ServiceContact", contactText);
						} else {
							se.remove("ServiceContact");
						}
						se.apply();
						if (!saveContact) {
							AppHelper.showShortToast(aw, aw.getString(StringIds.errorService3));
						}
					} catch (Exception e) {
						Log2.logException(e);
					}
					EditText etext = (EditText)view.findViewById(ViewIds.message);
					final String content = etext.getText().toString();
					// The message must be between 1 and 250 characters long.
					if ((content.length() == 0)) {
						AppHelper.showMessageDialog(aw, aw.getString(StringIds.titleService), aw.getString(StringIds.errorService4));
						return;
					}
					if (content.length() > 250) {
						AppHelper.showMessageDialog(aw, aw.getString(StringIds.titleService), aw.getString(StringIds.errorService5));
						return;
					}
					// The request runs in doInBackground, and onPostExecute shows the result on
					// the UI thread. A null result, from an exception, keeps the generic error
					// text.
					AsyncTask<Void, Void, StatusHandler> task = new AsyncTask<Void, Void, StatusHandler>() {
						@Override protected StatusHandler doInBackground(Void... params) {
							try {
								return DeviceStatus.sendContact(contactType, contactText, content);
							}
							catch(Exception ex) {
								Log2.logException(ex);
							}
							return null;
						}
						@Override protected void onPostExecute(final StatusHandler result) {
							String msg = aw.getString(StringIds.errorService);
							if(result != null) {
								if ("100".equals(result.resultCode)) {
									msg = result.message;
									lastContactTime =  System.currentTimeMillis();
								}
							}
							AppHelper.showMessageDialog(aw, aw.getString(StringIds.titleService), msg);
						}
					};
					task.execute();
				}
			});
			builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
				}
			});
			// The window size is set after show(), scaled by density: 400 by 280 becomes 800 by
			// 560 pixels at density 2.
			final AlertDialog ad = builder.create();
			ad.show();
			Window window = ad.getWindow();
			int width = (int)(AppHelper.density * 400);
			int height = (int)(AppHelper.density * 280);
			window.setLayout(width, height);
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Returns false while a timer runs and when this call reaches the entry's limit and starts a
	 * new cooldown. A mode with no matching entry, or any exception, returns true. Only the first
	 * matching entry in adCooldowns is used.
	 */
	public static boolean checkAdCooldown(final Activity aw, final int gameMode, boolean countThis) {
		// Stays true when no entry matches the mode and login state.
		boolean result = true;
		boolean loggedIn = userId>0;
		for (AdCooldown ac : adCooldowns) {
			if ((ac.gameMode == gameMode) && (ac.loggedIn == loggedIn)) {
				try {
					// The keys are split by mode and login state, so mode 3 while logged in uses
					// "advc3_1" and "advt3_1".
					String counter = String.format(Locale.US, "advc%d_%d", gameMode, loggedIn ? 1 : 0);
					String timer = String.format(Locale.US, "advt%d_%d", gameMode, loggedIn ? 1 : 0);
					SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
					int adcount = sp.getInt(counter, 0);
					long adtime = sp.getLong(timer, 0);
					long curtime = System.currentTimeMillis();
					// A stored time in the future blocks the ad whatever the count is.
					if (adtime > curtime) {
						Log2.log("ADCoolDown(" + counter + "): need cooldown for >> " + ((adtime - curtime) / 1000));
						return false;
					} else if ((adtime > 0) && (adcount >= ac.limit)) {
						// Only an ended cooldown starts the count again; an ended short delay keeps it.
						SharedPreferences.Editor se = sp.edit();
						se.putInt(counter, 0);
						se.putLong(timer, 0);
						se.apply();
						adcount = 0;
					}
					// Trace with limit 2 and countThis true: the first call counts 1, stores a
					// timer 120 s ahead and returns true. Calls within 120 s are blocked. The next
					// call counts 2, stores a 5 minute wakeup and returns false. After that the
					// count resets to 0 and becomes 1 again.
					adcount++;
					long wakeup = 0;
					// With countThis false, nothing is stored and no wakeup is set, so the call
					// returns true whenever no timer is running.
					if(countThis) {
						if (adcount >= ac.limit) {
							wakeup = curtime + (ac.cooldownMinutes * 60000);
						}
					}
					if(countThis) {
						// the short delay is only stored for the next check
						long nexttime = wakeup;
						if (ac.delaySeconds > 0) {
							if (wakeup == 0) {
								nexttime = curtime + (ac.delaySeconds * 1000);
							}
						}
						SharedPreferences.Editor se = sp.edit();
						se.putInt(counter, adcount);
						se.putLong(timer, nexttime);
						se.apply();
					}
					if(wakeup>0) {
						Log2.log("ADCoolDown(" + counter + "): need cooldown for >>" + ((wakeup - curtime) / 1000));
					}
					else {
						Log2.log("ADCoolDown(" + counter + "): no need cooldown");
					}
					if(wakeup>0) {
						return false;
					}
					else {
						return true;
					}
				}
				catch(Exception ex) {
					Log2.logException(ex);
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * Picks the widest standard banner that fits the screen less 80 density units on each side,
	 * and writes its pixel width and height into dims, which must hold at least 2 values. At
	 * density 2 and width 1920, 1920 - 320 = 1600 fits the 728-unit leaderboard (1456 pixels).
	 */
	public static AdSize getBannerSize(Context p, int[] dims) {
		AdSize res = AdSize.BANNER;
		int availableWidth = AppHelper.screenWidth - (int)(AppHelper.density*80*2);
		if (availableWidth >= AdSize.LEADERBOARD.getWidthInPixels(p)) {
			res = AdSize.LEADERBOARD;
		}
		else if (availableWidth >= AdSize.FULL_BANNER.getWidthInPixels(p)) {
			res = AdSize.FULL_BANNER;
		}
		dims[0] = res.getWidthInPixels(p);
		dims[1] = res.getHeightInPixels(p);
		return res;
	}

	/**
	 * The view is sized from getBannerSize, placed at the top right when ontop is set and at the
	 * bottom center otherwise, and added to layout. The ad request is posted 100 ms later on the
	 * main looper.
	 */
	public static void loadBannerAd(final Activity aw, FrameLayout layout, boolean ontop) {
		try {
			int[] dims = new int[2];
			final AdSize adsize = getBannerSize(aw.getBaseContext(), dims);
			final AdView ad = new AdView(aw);
			ad.setAdUnitId(AppHelper.adUnitBanner);
			ad.setId(ViewIds.adBanner);
			ad.setAdSize(adsize);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dims[0], dims[1]);
			if(ontop) {
				params.gravity = Gravity.TOP | Gravity.END;
			}
			else {
				params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			}
			ad.setLayoutParams(params);
			layout.addView(ad);
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					try {
						AdRequest adRequest = new AdRequest.Builder().build();
						ad.loadAd(adRequest);
					}
					catch(Exception ex) {
						Log2.logException(ex);
					}
				}
			}, 100);
		}
		catch(Exception ex) {
			Log2.logException(ex);
		}
	}

	/**
	 * A non-null next makes this the exit path: a progress dialog is shown, the ad is loaded, and
	 * the process is ended after the ad is dismissed, when loading fails, or when the dialog is
	 * canceled. next is only tested for null and is never started. With next null, the ad is
	 * loaded but not shown.
	 */
	public static void showInterstitialAd(final Activity aw, final Class<?> next) {
		// With no interstitial unit set, the exit path ends the process at once without loading.
		if("".equals(AppHelper.adUnitInterstitial)) {
			if(next!=null) {
				aw.setResult(Activity.RESULT_OK);
				aw.finish();
				Process.killProcess(Process.myPid());
				System.exit(0);
			}
			return;
		}
		final android.app.ProgressDialog pd;
		// Canceling the progress dialog also ends the process, so the user is not kept waiting for
		// the ad.
		if(next!=null) {
			pd = ProgressDialog.show(aw, "", aw.getString(StringIds.progressExit), true, true);
			pd.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
				@Override public void onCancel(DialogInterface dialogInterface) {
					aw.setResult(Activity.RESULT_OK);
					aw.finish();
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			});
		}
		else {
			pd = null;
		}
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			InterstitialAd.load(aw, AppHelper.adUnitInterstitial, adRequest, new InterstitialAdLoadCallback() {
				@Override public void onAdLoaded(final InterstitialAd ad) {
					if(pd!=null) {
						pd.dismiss();
					}
					ad.setFullScreenContentCallback(new FullScreenContentCallback() {
						@Override public void onAdDismissedFullScreenContent() {
							if(next!=null) {
								aw.setResult(Activity.RESULT_OK);
								aw.finish();
								Process.killProcess(Process.myPid());
								System.exit(0);
							}
						}
					});
					// The ad is shown 200 ms after it has loaded, and only on the exit path.
					if(next!=null) {
						new Handler().postDelayed(new Runnable() {
							@Override public void run() {
								try {
									ad.show(aw);
								} catch (Exception ex) {
									Log2.logException(ex);
								}
							}
						}, 200);
					}
				}
				// pd is non-null here because it is created whenever next is non-null.
				@Override public void onAdFailedToLoad(LoadAdError adError) {
					if(next!=null) {
						pd.dismiss();
						aw.setResult(Activity.RESULT_OK);
						aw.finish();
						Process.killProcess(Process.myPid());
						System.exit(0);
					}
				}
			});
		}
		catch(Exception ex) {
			Log2.logException(ex);
		}
	}

	/**
	 * Plays the loaded click sound at full volume on both channels, priority 1, no loop, normal
	 * rate, only while sound is on.
	 */
	public static void playSound() {
		if(soundOn) {
			if(soundId>-1) {
				soundPool.play(soundId, 1, 1, 1, 0, 1);
			}
		}
	}

	/**
	 * The dialog cannot be canceled. OK optionally schedules the reminder alarm, releases the
	 * music player and the sound pool, shuts DeviceStatus down and then ends the process. Cancel
	 * only plays the click.
	 */
	public static void showQuitDialog(final Activity aw, final Class<?> alarm, final Class<?> next) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setTitle(StringIds.exitTitle);
			builder.setMessage(StringIds.exitAppMessage);
			builder.setIcon(DrawableIds.iconQuit);
			builder.setCancelable(false);
			builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					playSound();
					// The alarm is scheduled before shutdown because the process ends right after.
					if(alarm!=null) {
						scheduleNotification(aw, alarm);
					}
					try {
						if (musicPlayer != null) {
							musicPlayer.stop();
							musicPlayer.release();
							musicPlayer = null;
						}
					} catch (Exception ex) {
						Log2.logException(ex);
					}
					try {
						if (soundPool != null) {
							soundPool.release();
							soundPool = null;
						}
					} catch (Exception ex) {
						Log2.logException(ex);
					}
					// The shutdown is called before finish so that it runs while the process is
					// still alive.
					DeviceStatus.shutdown();
					aw.setResult(Activity.RESULT_OK);
					aw.finish();
					Process.killProcess(Process.myPid());
					System.exit(0);
				}
			});
			builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
				}
			});
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Adds a container sprite (tag 998, z-order 1) under parent and fills it with count sprites
	 * drawn from one bitmap. Each sprite gets a random tint, position, scale and alpha, and then
	 * loops forever: it waits up to 4 s, moves to a new random place at full alpha, and shrinks to
	 * 0.3 while fading out over 3 to 8 s. area must be wider and taller than the bitmap, since
	 * nextInt needs a positive bound.
	 */
	public static void spawnParticles(final Layer parent, final Bitmap bitmap, int count, final Rect area, final ViewParams params) {
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		Sprite ps = new Sprite(params);
		// The container is set to recycle on destroy, while each child below is set not to.
		ps.setRecycleOnDestroy(true);
		ps.setTag(998L);
		ps.setZOrder(1);
		parent.addChild(ps);
		for (int i = 0; i < count; ++i) {
			Sprite sprite = new Sprite(bitmap, params);
			sprite.setRecycleOnDestroy(false);
			float a = random.nextFloat();
			float b = random.nextFloat();
			float c = random.nextFloat();
			// Each color channel has a floor of 0.6, so a draw of 0.35 becomes 0.6 and the tint
			// stays light.
			a = a < 0.6 ? 0.6F : a;
			b = b < 0.6 ? 0.6F : b;
			c = c < 0.6 ? 0.6F : c;
			ColorMatrix cmg = new ColorMatrix();
			cmg.setScale(a, b, c, 1);
			sprite.setColorMatrix(cmg);
			// The bitmap always fits inside area. An area 100 wide with a bitmap 20 wide gives x
			// from area.left up to area.left + 79.
			int x = random.nextInt(area.width() - w) + area.left;
			int y = random.nextInt(area.height() - h) + area.top;
			float ww = random.nextFloat() + 0.6F;
			float hh = random.nextFloat() + 0.6F;
			sprite.setAlpha(random.nextInt(200), false);
			sprite.setScale(ww, hh);
			sprite.setPivot(0, 0);
			sprite.setPosition(x, y);
			ps.addChild(sprite);
			// The scale and fade share this duration, between 3000 and 7999 ms, inside a
			// ParallelAction, so both finish together.
			int time = random.nextInt(5000) + 3000;
			ArrayList<Action> actions = new ArrayList<Action>(2);
			actions.add(new ScaleAction(0.3F, 0.3F, time));
			actions.add(new AlphaAction(0, time, false));
			ArrayList<Action> childs = new ArrayList<Action>(4);
			childs.add(new DelayAction(random.nextInt(4000)));
			// The callback runs at the start of each loop pass. It resets scale, tint and full
			// alpha, so each pass fades a freshly placed sprite.
			childs.add(new CallbackAction(new app.anim.Callback() {
				@Override public void onTarget(Layer target) {
					int x = random.nextInt(area.width() - w);
					int y = random.nextInt(area.height() - h);
					target.setPosition(x + area.left, y + area.top);
					float ww = random.nextFloat() + 0.6F;
					float hh = random.nextFloat() + 0.6F;
					float a = random.nextFloat();
					float b = random.nextFloat();
					float c = random.nextFloat();
					a = a < 0.6 ? 0.6F : a;
					b = b < 0.6 ? 0.6F : b;
					c = c < 0.6 ? 0.6F : c;
					ColorMatrix cmg = target.getColorMatrix();
					cmg.setScale(a, b, c, 1);
					target.setScale(ww, hh);
					target.setAlpha(255, false);
				}
			}));
			childs.add(new ParallelAction(actions));
			// A repeat count of -1 is passed to RepeatAction for the endless loop.
			sprite.addAction(new RepeatAction(new SequenceAction(childs), -1));
		}
	}

	/**
	 * Truncates dim × density × fontScale. For example, 100 at density 2 with fontScale 0.75 gives
	 * 150.
	 */
	public static int scaleDimension(int dim) {
		return (int)(dim*density*fontScale);
	}

	/**
	 * Maps the screen size class 1 to 4 (small, normal, large, xlarge) to 3, 4, 6 or 8 divided by
	 * 8. A normal screen gives 0.5. An undefined class is treated as xlarge, which gives 1.0.
	 */
	public static void computeDensityScale() {
		float[] sizes = new float[] { 3.0f, 4.0f, 6.0f, 8.0f, 12.0f };
		int msize = Log2.resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if(msize<1 || msize>4) {
			msize = Configuration.SCREENLAYOUT_SIZE_XLARGE;
		}
		fontScale = sizes[msize-1]/8.0f;
	}

	/**
	 * Returns a share of the screen width that shrinks as the screen gets wider: 60% from 1280
	 * pixels, 70% from 800, 80% from 480 and 90% below. A width of 1080 gives 756.
	 */
	public static int computeLayoutWidth() {
		int w = AppHelper.screenWidth;
		float scale = 1;
		if(w>=1280) {
			scale = 0.6f;
		}
		else if(w>=800) {
			scale = 0.7f;
		}
		else if(w>=480) {
			scale = 0.8f;
		}
		else {
			scale = 0.9f;
		}
		return (int)(w*scale);
	}

	/**
	 * Sets the given configuration's font scale to 1 and then applies it with fresh metrics from
	 * the default display, so scaledDensity equals density. The caller's cfg is changed as well.
	 */
	public static void applyFontScale(Activity p, Configuration cfg) {
		cfg.fontScale = 1;
		DisplayMetrics metrics = p.getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager)p.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// With fontScale 1 this makes text units the same as density units.
		metrics.scaledDensity = cfg.fontScale * metrics.density;
		p.getBaseContext().getResources().updateConfiguration(cfg, metrics);
	}

	/**
	 * Maps r to 1 to 10, leaving out 3. 100 to 102 give 1. A negative r is replaced by a random
	 * digit. Values of 0 or above 10 keep only their last digit, 3 becomes 10, and 0 becomes a
	 * random digit. So 23 gives 10, and 20 gives a random digit.
	 */
	public static int pickRandomValue(int r)  {
		if(r>=100  &&  r<=102)  {
			return 1;
		}
		if(r<0) {
			r = AppHelper.randomDigit();
		}
		// After the random replacement r is already 1 to 10, so only inputs of 0 or above 10 reach
		// this modulo.
		if(r<=0 || r>10) {
			r = r%10;
		}
		if(r == 3) {
			r = 10;
		}
		if(r == 0) {
			r = AppHelper.randomDigit();
		}
		return r;
	}

	/**
	 * Rating prompt. "Rate now" shows a thank-you toast, opens page 2 outside the app and reports
	 * true in the background; "later" reports false. The results of these background calls are not
	 * used.
	 */
	public static void showConfirmDialog(final Activity aw) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setTitle(StringIds.appName);
			builder.setMessage(rateMessage);
			builder.setIcon(DrawableIds.iconQuestion);
			builder.setPositiveButton(StringIds.rateNow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
					AppHelper.showShortToast(aw, aw.getString(StringIds.sayThank));
					// Page 2 is not one of the in-app pages, so openPageDialog opens it through an
					// ACTION_VIEW intent.
					openPageDialog(aw, 2);
					new AsyncTask<Void, Void, Boolean>() {
						@Override protected Boolean doInBackground(Void... voids) {
							try {
								return DeviceStatus.sendAgreement(true);
							}
							catch(Exception ex) {
								Log2.logException(ex);
							}
							return null;
						}
					}.execute();
				}
			});
			builder.setNegativeButton(StringIds.rateLater, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
					new AsyncTask<Void, Void, Boolean>() {
						@Override protected Boolean doInBackground(Void... voids) {
							try {
								return DeviceStatus.sendAgreement(false);
							}
							catch(Exception ex) {
								Log2.logException(ex);
							}
							return null;
						}
					}.execute();
				}
			});
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * When no app can open the URI, startActivity throws, and the exception is logged rather than
	 * passed on.
	 */
	public static void openExternalUrl(Activity aw, String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			aw.startActivity(it);
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * An empty or null title becomes the app name. The dialog cannot be canceled and closes only
	 * through its OK button.
	 */
	public static void showMessageDialog(Activity aw, String title, String msg) {
		try {
			if(title==null || title.length()==0) {
				title = aw.getString(StringIds.appName);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setIcon(DrawableIds.iconAlert);
			builder.setPositiveButton(aw.getString(StringIds.dialogOk), null);
			builder.setCancelable(false);
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	public static void showShortToast(Activity aw, String msg) {
		showToast(aw, msg, true);
	}

	/**
	 * An empty message shows nothing. The text is set in the notify layout. A long-style toast is
	 * placed at the top center, 30 pixels down, while a short one keeps the default position.
	 */
	public static void showToast(Activity aw, String msg, boolean shortToast) {
		if(msg.length()==0) return;
		try {
			LayoutInflater li = (LayoutInflater) aw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View lay = li.inflate(LayoutIds.notify, null);
			TextView tv = (TextView)lay.findViewById(ViewIds.message);
			tv.setText(msg);
			Toast toast = new Toast(aw);
			toast.setView(lay);
			if(!shortToast) {
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP, 0, 30);
			}
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Renames the first slot whose name matches oldName ignoring case and marks it as the account in
	 * use. Nothing is written when no slot matches.
	 */
	public static void updateAccountPassword(Activity p, String oldName, String account, String password) {
		try {
			SharedPreferences sp = p.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			if (sp != null) {
				for (int i=0;i<4;i++) {
					String key = String.format(Locale.US, "Saveacc_%d", i+1);
					String name = sp.getString(key, "");
					if ("".equals(name)||name==null)
						continue;
					if (name.equalsIgnoreCase(oldName)) {
						SharedPreferences.Editor se = sp.edit();
						se.putString(key, account);
						// An empty password leaves the stored "Savepwd_n" for that slot as it was.
						if (!"".equals(password)) {
							se.putString(String.format(Locale.US, "Savepwd_%d", i+1), password);
						}
						se.putString("UseAccount", account);
						se.apply();
						break;
					}
				}
			}
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Keeps up to four slots, most recent first. The saved account goes into slot 1, and the other
	 * names, compared ignoring case, keep their order in slots 2 to 4. For example, slots A, B, C,
	 * D saved with C give C, A, B, D, and saved with E give E, A, B, C, with D dropped. With pwdon
	 * false, every stored password is cleared.
	 */
	public static void saveAccount(Activity p, String account, String password, boolean pwdon) {
		try {
			SharedPreferences sp = p.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor se = sp.edit();
				class Account {
					String name = "";
					String password = "";
				}
				Account[] accounts = new Account[5];
				int count = 0;

				for (int i=0;i<4;i++) {
					String key = String.format(Locale.US, "Saveacc_%d", i+1);
					String name = sp.getString(key, "");
					// Names equal to the account being saved are skipped, so it is never listed
					// twice.
					if ("".equals(name) || name == null || name.equalsIgnoreCase(account)) {
						continue;
					}
					boolean found = false;
					for(int j=0;j<count;j++) {
						if(accounts[j].name.equalsIgnoreCase(name)) {
							found = true;
							break;
						}
					}
					if(!found) {
						accounts[count] = new Account();
						accounts[count].name = name;
						key = String.format(Locale.US, "Savepwd_%d", i+1);
						accounts[count].password = sp.getString(key, "");
						count++;
					}
				}
				// The slots are rewritten from the collected list, and unused slots are written as
				// empty strings.
				se.putString("Saveacc_1", account);
				se.putString("Savepwd_1", !pwdon ? "" : password);
				for (int i=0;i<3;i++) {
					se.putString(String.format(Locale.US, "Saveacc_%d", i + 2), accounts[i]==null ? "" : accounts[i].name);
					se.putString(String.format(Locale.US, "Savepwd_%d", i + 2), accounts[i]!=null && pwdon ? accounts[i].password : "");
				}
				se.putString("UseAccount", account);
				se.putBoolean("Savepwd", pwdon);
				se.apply();
			}
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Pages 14, 15 and 18 open in a dialog with a plain WebView, titled user agreement, rules or
	 * the app name. Any other page opens in an external app. Both build the URL with buildUrl from
	 * baseWebUrl, webPagePath, the page id and the screen size.
	 */
	public static void openPageDialog(final Activity aw, final int page) {
		if (page == 14 || page == 15 || page == 18) {
			WebView web = new WebView(aw);
			web.setWebViewClient(new WebViewClient() {
				@Override public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
					// Only host lookup and timeout errors replace the page with the no-network
					// text. Other errors go to the default handling.
					if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_TIMEOUT) {
						webView.loadDataWithBaseURL(null, aw.getString(StringIds.noNetwork), "text/html", "UTF-8", null);
					}
					else {
						super.onReceivedError(webView, errorCode, description, failingUrl);
					}
				}
				@TargetApi(23)
				@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					// From API 23 the request-based callback is passed on to the older overload,
					// so both share the same handling.
					onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
				}
			});
			web.setWebChromeClient(new WebChromeClient());
			web.loadUrl(AppHelper.buildUrl(AppHelper.baseWebUrl+AppHelper.webPagePath, page, screenWidth, screenHeight, ""));
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(aw);
				builder.setIcon(DrawableIds.iconInfo);
				builder.setTitle(page == 14 ? StringIds.userAgreementTitle : page == 15 ? StringIds.ruleTitle : StringIds.appName);
				builder.setView(web);
				builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppHelper.playSound();
					}
				});
				builder.show();
			} catch (Exception e) {
				Log2.logException(e);
			}
		} else {
			// Pages outside the in-app set go to whatever app handles ACTION_VIEW for the URL.
			Uri uri = Uri.parse(AppHelper.buildUrl(AppHelper.baseWebUrl+AppHelper.webPagePath, page, screenWidth, screenHeight, ""));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			try {
				aw.startActivity(it);
			} catch (Exception e) {
				Log2.logException(e);
			}
		}
	}

	/**
	 * Writes the id as lowercase hex, followed by "_" and a fixed suffix, then encrypts that text
	 * with cryptoKey and cryptoIv and encodes the result. 255 starts as "ff_" plus the suffix. Any
	 * failure returns an empty string.
	 */
	public static String encodeId(long id) {
		String ret = "";
		try {
			Crypto cypher = new Crypto(cryptoKey, cryptoIv);
			String raw = String.format(Locale.US, "%x_ILOVEYOU", id);
			ret = Crypto.encode(cypher.encrypt(raw));
		} catch (Exception e) {
			Log2.logException(e);
		}
		return ret;
	}

	/**
	 * Decrypts the text and reads the part before the first "_" as hex. "ff_..." gives 255. Null,
	 * empty or undecodable input gives 0, so 0 stands for "no id".
	 */
	public static long decodeId(String encoded) {
		long id = 0;
		if (encoded != null && !"".equals(encoded)) {
			try {
				Crypto cypher = new Crypto(cryptoKey, cryptoIv);
				byte[] b = cypher.decrypt(encoded);
				String r = new String(b);
				// Only the first field is used, so the suffix written by encodeId is ignored.
				String[] fields = r.split("_");
				if (fields.length > 0) {
					id = Long.parseLong(fields[0], 16);
				}
			} catch (Exception ex) {
				Log2.logException(ex);
			}
		}
		return id;
	}

	/**
	 * The field is filled with the current nickname, or with "iTW_" plus the current time when
	 * there is none. The required form cannot be canceled and always saves a name before calling
	 * cb with true. The optional form calls cb with false on cancel. Blank input closes it with no
	 * callback, and text that is a debug command runs the command instead of saving.
	 */
	public static void showNicknameDialog(final Activity aw, boolean required, final Callback cb) {
		LayoutInflater li = (LayoutInflater) aw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = li.inflate(LayoutIds.nickname, null);
		String v = AppHelper.nickname;
		// The time part comes from Log2.formatCalendar with a month-day-hour-minute pattern, the
		// same pattern used when a required entry is left blank.
		if ("".equals(v)) {
			Calendar dt = Calendar.getInstance();
			dt.setTimeInMillis(System.currentTimeMillis());
			v = "iTW_" + Log2.formatCalendar(dt, "%m%d%H%M");
		}
		EditText edit = (EditText)view.findViewById(ViewIds.nickname);
		edit.setText(v);
		TextView info = (TextView)view.findViewById(ViewIds.message);
		if(required) {
			info.setText(StringIds.myRankHint1);
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(aw);
				builder.setTitle(StringIds.myRankTitle);
				builder.setIcon(DrawableIds.iconInfo);
				builder.setView(view);
				builder.setCancelable(false);
				builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppHelper.playSound();
						EditText tn = (EditText) view.findViewById(ViewIds.nickname);
						String nn = tn.getText().toString();
						nn = nn.trim();
						// In the required form, a blank entry is replaced by a generated name
						// rather than rejected.
						if ("".equals(nn)) {
							Calendar dt = Calendar.getInstance();
							dt.setTimeInMillis(System.currentTimeMillis());
							nn = "iTW_" + Log2.formatCalendar(dt, "%m%d%H%M");
						}
						nickname = nn;
						try {
							SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
							SharedPreferences.Editor se = sp.edit();
							se.putString("Record_Nickname", AppHelper.nickname);
							se.apply();
						} catch (Exception e) {
							Log2.logException(e);
						}
						if (cb != null) {
							cb.onResult(true);
						}
					}
				});
				builder.show();
			} catch (Exception e) {
				Log2.logException(e);
			}
		}
		else {
			info.setText(StringIds.myRankHint2);
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(aw);
				builder.setTitle(StringIds.myRankTitle);
				builder.setView(view);
				builder.setCancelable(true);
				builder.setNegativeButton(StringIds.dialogCancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (cb != null) {
							cb.onResult(false);
						}
					}
				});
				builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppHelper.playSound();
						EditText tn = (EditText)view.findViewById(ViewIds.nickname);
						String nn = tn.getText().toString();
						nn = nn.trim();
						// In the optional form, a blank entry closes the dialog without saving and
						// without calling cb.
						if("".equals(nn)) {
							return;
						}
						// Debug commands are entered through this field. A match returns before
						// the nickname is changed and without calling cb.
						if(AppHelper.handleDebugCommand(aw, nn)) {
							return;
						}
						nickname = nn;
						try {
							SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
							SharedPreferences.Editor se = sp.edit();
							se.putString("Record_Nickname", AppHelper.nickname);
							se.apply();
						} catch (Exception e) {
							Log2.logException(e);
						}
						if (cb != null) {
							cb.onResult(true);
						}
					}
				});
				builder.show();
			} catch (Exception e) {
				Log2.logException(e);
			}
		}
	}

	/**
	 * Plain text dialog that cannot be canceled, with an OK button that plays the click.
	 */
	public static void showTextDialog(final Activity aw, final Handler handler, final Runnable next, String title, String msg, int icon) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setIcon(icon);
			builder.setTitle(title);
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
					// OK posts next 200 ms later only while messages remain queued, which chains the
					// next queued message.
					if (messages.size() > 0) {
						if (handler != null && next != null) {
							handler.postDelayed(next, 200);
						}
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Renders msg as HTML in a TextView whose links can be followed. It chains to next on OK in
	 * the same way as showTextDialog.
	 */
	public static void showHtmlDialog(final Activity aw, final Handler handler, final Runnable next, String title, String msg, int icon) {
		try {
			Spanned sp;
			// From API 24 the mode-taking fromHtml is used with the legacy mode. Older versions
			// use the one-argument form.
			if (Build.VERSION.SDK_INT >= 24) {
				sp = Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY);
			} else {
				sp = Html.fromHtml(msg);
			}
			TextView text = new TextView(aw);
			text.setText(sp);
			text.setMovementMethod(LinkMovementMethod.getInstance());
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setIcon(icon);
			builder.setTitle(title);
			builder.setView(text);
			builder.setCancelable(false);
			builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
					if (messages.size() > 0) {
						if (handler != null && next != null) {
							handler.postDelayed(next, 200);
						}
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * Loads url into a WebView from createWebView inside a dialog that cannot be canceled, and
	 * chains to next on OK like the other message dialogs.
	 */
	public static void showWebDialog(final Activity aw, final Handler handler, final Runnable next, String title, String url, int icon) {
		try {
			WebView web = createWebView(aw);
			web.setWebViewClient(new WebViewClient() {
				// Only the request-based overload is handled. It replaces the page with the
				// no-network text on any resource error, including errors for parts of the page.
				@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					view.loadDataWithBaseURL(null, aw.getString(StringIds.noNetwork), "text/html", "UTF-8", null);
					super.onReceivedError(view, request, error);
				}
			});
			web.setWebChromeClient(new WebChromeClient());
			web.loadUrl(url);
			AlertDialog.Builder builder = new AlertDialog.Builder(aw);
			builder.setIcon(icon);
			builder.setTitle(title);
			builder.setView(web);
			builder.setCancelable(false);
			builder.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					AppHelper.playSound();
					if (messages.size() > 0) {
						if (handler != null && next != null) {
							handler.postDelayed(next, 200);
						}
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			Log2.logException(e);
		}
	}

	/**
	 * iconCode 1 to 7 picks settings, quit, warning, question, alert, error or success, and any
	 * other value keeps the info icon. type 0x10 or 0x20 shows text, 0x40 shows HTML, 0x80 treats
	 * msg as a URL for a web dialog, 0x1000 opens msg externally and 0x2000 shows it as a toast.
	 * Other types do nothing.
	 */
	public static void showAlertByFlags(int type, Activity aw, Handler handler, Runnable next, String title, String msg, int iconCode) {
		int icon = DrawableIds.iconInfo;
		switch(iconCode) {
			case 1:
				icon = DrawableIds.iconSettings;
				break;
			case 2:
				icon = DrawableIds.iconQuit;
				break;
			case 3:
				icon = DrawableIds.iconWarning;
				break;
			case 4:
				icon = DrawableIds.iconQuestion;
				break;
			case 5:
				icon = DrawableIds.iconAlert;
				break;
			case 6:
				icon = DrawableIds.iconError;
				break;
			case 7:
				icon = DrawableIds.iconSuccess;
				break;
		}
		// The empty-title fallback runs before dispatch, so every dialog type gets the app name.
		if(title==null || title.length()==0) {
			title = aw.getString(StringIds.appName);
		}
		switch(type) {
			case 0x0010:
			case 0x0020:
				showTextDialog(aw, handler, next, title, msg, icon);
				break;
			case 0x0040:
				showHtmlDialog(aw, handler, next, title, msg, icon);
				break;
			case 0x0080:
				showWebDialog(aw, handler, next, title, msg, icon);
				break;
			case 0x1000:
				openExternalUrl(aw, msg);
				break;
			case 0x2000:
				showShortToast(aw, msg);
				break;
		}
	}

	/**
	 * Fills the device and version fields and then buildInfo. It must run after screenWidth,
	 * screenHeight and screenDpi are set, since buildInfo includes them. The country falls back
	 * from the existing value to the configuration locale, then to Log2.getRegion(), then to
	 * "(null)".
	 */
	public static void loadDeviceInfo(Activity aw) {
		long splashpos = 0;
		long gamespos = 0;
		try {
			SharedPreferences sp  = aw.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			if (sp != null) {
				// The two stored loading positions are used only as the last two fields of
				// buildInfo, and stay 0 when missing.
				splashpos = sp.getLong("loading_splash", 0);
				gamespos = sp.getLong("loading_games", 0);
			}
		} catch (Exception e) {
			Log2.logException(e);
		}
		// Large and extra-large screens count as type 2 whether or not the device has telephony.
		int st = Log2.resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (st >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			deviceType = 2;
		}
		else {
			// A small device without telephony is type 3, and setSizeFlag(true) then clears its
			// big-screen banner bits.
			boolean isphone = aw.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			if(isphone) {
				deviceType = 1;
			}
			else {
				deviceType = 3;
				setSizeFlag(true);
			}
		}
		try {
			androidId = Settings.Secure.getString(aw.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception ex) {
			Log2.logException(ex);
		}
		// A missing ANDROID_ID is stored as "(null)", matching the other unset device strings.
		if(androidId == null  ||  "".equals(androidId)) {
			androidId = "(null)";
		}
		versionCode = aw.getString(StringIds.versionCode);
		try {
			ComponentName aname = new ComponentName(aw, aw.getClass());
			PackageInfo packageInfo = aw.getPackageManager().getPackageInfo(aname.getPackageName(), 0);
			if(packageInfo!=null) {
				// The package version replaces the resource value. versionName "1.2" with code 15
				// gives appVersion "1.2.15" and versionCode "15".
				appVersion = String.format(Locale.US, "%s.%d%s", packageInfo.versionName, packageInfo.versionCode, Log2.debugBuild?"b":"");
				versionCode = String.format(Locale.US, "%d", packageInfo.versionCode);
			}
		}
		catch (Exception ex) {
			Log2.logException(ex);
		}
		// An empty or "unknown" serial is replaced by a hash of Build.FINGERPRINT. If that hash is
		// empty, the raw serial is used after all.
		String tempserial = Build.SERIAL;
		if("".equals(tempserial) || "unknown".equals(tempserial)) {
			tempserial = DeviceStatus.hash(Build.FINGERPRINT);
		}
		deviceSerial = tempserial;
		if("".equals(deviceSerial)) {
			deviceSerial = Build.SERIAL;
		}
		packageName = aw.getPackageName();
		// An identifier that is already set is kept, so androidId is only a fallback.
		if(deviceIdentifier==null || "".equals(deviceIdentifier) || "(null)".equals(deviceIdentifier)) {
			deviceIdentifier = androidId;
		}
		localeInfo = Log2.getRegion();
		// The country from the configuration locale is tried only when no country is set yet, and
		// failures are logged.
		if(countryCode==null || "".equals(countryCode) || "(null)".equals(countryCode)) {
			try {
				if (Build.VERSION.SDK_INT >= 24) {
					countryCode = Log2.resources.getConfiguration().getLocales().get(0).getCountry();
				} else {
					countryCode = Log2.resources.getConfiguration().locale.getCountry();
				}
			}
			catch(Exception ex) {
				Log2.logException(ex);
			}
		}
		// If the locale gives no country, the region string from Log2.getRegion() is used instead.
		if(countryCode==null || "".equals(countryCode) || "(null)".equals(countryCode)) {
			countryCode = localeInfo;
		}
		if("".equals(countryCode)) countryCode = "(null)";
		// Fourteen pipe-separated fields: width, height and dpi, seven Build strings, the SDK
		// level, a constant 0 and the two loading positions.
		buildInfo = String.format(Locale.US, "%d|%d|%d|%s|%s|%s|%s|%s|%s|%s|%d|%d|%d|%d", screenWidth, screenHeight, screenDpi, Build.BRAND, Build.BOARD, Build.DEVICE, Build.DISPLAY, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.VERSION.SDK_INT, 0, splashpos, gamespos);
	}

	/**
	 * Does nothing on API 31 and later or when there are no texts. Otherwise it sets one wake-up
	 * alarm that sends a broadcast to alarm with a random text under "notificationtext", after
	 * notificationDelaySeconds.
	 */
	public static void scheduleNotification(Context ctx, Class<?> alarm) {
		if (Build.VERSION.SDK_INT >= 31) {
			return;
		}
		if (notificationTexts.isEmpty()) {
			return;
		}
		Intent it = new Intent(ctx, alarm);
		int idx = random.nextInt(notificationTexts.size());
		it.putExtra("notificationtext", notificationTexts.get(idx));
		// The fixed request code 100 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so
		// the cancel below removes any earlier alarm before the new one is set.
		PendingIntent pit = PendingIntent.getBroadcast(ctx, 100, it, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pit);
		// The seconds are multiplied as ints, and the default 1440 × 1000 = 1,440,000 fits easily.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (notificationDelaySeconds * 1000), pit);
	}

	/**
	 * Returns the stored count from before any increment: with 4 stored and inc true, it returns 4
	 * and saves 5. A failure returns 0.
	 */
	public static int incrementAdCount(Activity aw, boolean inc) {
		int adc = 0;
		try {
			SharedPreferences sp = aw.getSharedPreferences(AppHelper.prefsName, Context.MODE_PRIVATE);
			adc = sp.getInt("adc", 0);
			if(inc) {
				SharedPreferences.Editor se = sp.edit();
				se.putInt("adc", adc + 1);
				se.apply();
			}
		} catch (Exception e) {
			Log2.logException(e);
		}
		return adc;
	}

	/**
	 * true clears and false sets the bits of 0x299DF and leaves every other bit alone. From
	 * 0xFFFFFFFF, true gives 0xFFFD6620.
	 */
	public static void setSizeFlag(boolean sf) {
		long big_screen_flag = 0x299DFL;
		if (sf)
			bannerFlags &= ~big_screen_flag;
		else
			bannerFlags |= big_screen_flag;
	}

	/**
	 * Tests one bit of featureBits, where bit 0 is the lowest: featureBits 5 with bit 2 gives 5 &
	 * 4 = 4, which is true.
	 */
	public static boolean isFlagSet(int bit) {
		return (featureBits & 1 << bit) > 0L;
	}

	/**
	 * Builds a transparent WebView with zoom off, a wide viewport in overview mode, JavaScript and
	 * DOM storage on, a software layer, and, from API 21, mixed content never allowed. The caller
	 * sets its own clients and loads the URL.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	public static WebView createWebView(Activity aw) {
		WebView w = new WebView(aw);
		w.setBackgroundColor(Color.TRANSPARENT);
		w.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		WebSettings webSettings = w.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		w.setInitialScale((int)w.getScale());
		w.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return w;
	}

	/**
	 * Adds the fixed device and session query fields, then arg after "&" when arg is not empty.
	 * The fields are rid (the id), gm, sw, sh, dv, ver, os=2, mc, osv, uid, l, lgk, edt, vc, bdl,
	 * nt=0, d with two decimals, and cty.
	 */
	public static String buildUrl(String baseUrl, int id, int w, int h, String arg) {
		if (baseUrl.contains("?")) {
			baseUrl += "&";
		}
		else {
			baseUrl += "?";
		}
		baseUrl += String.format(Locale.US, "rid=%d&gm=%d&sw=%d&sh=%d&dv=%s&ver=%s&os=2&mc=%s&osv=%s&uid=%d&l=%d&lgk=%s&edt=%s&vc=%s&bdl=%s&nt=%d&d=%.2f&cty=%s", id, AppHelper.adMediationType, w, h, AppHelper.deviceIdentifier, AppHelper.appVersion, AppHelper.deviceSerial, Build.VERSION.SDK_INT, AppHelper.userId, AppHelper.currentLanguage, AppHelper.languageKey, AppHelper.edition, AppHelper.versionCode, AppHelper.packageName, 0, AppHelper.density, AppHelper.countryCode);
		if (!"".equals(arg)) {
			baseUrl += "&" + arg;
		}
		return baseUrl;
	}

	/**
	 * Draws each character with SecureRandom from the 62 digits and ASCII letters. loadSettings
	 * asks for 60 characters for userKey.
	 */
	public static String randomString(int len) {
		String letters = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		SecureRandom secureRandom = new SecureRandom();
		StringBuilder builder = new StringBuilder();
		for (int i=0;i<len;i++)
		{
			builder.append(letters.charAt(secureRandom.nextInt(letters.length())));
		}
		return builder.toString();
	}

	/**
	 * Returns 1 to 10 with 3 replaced by 10, so 3 never comes up and 10 has a 2-in-10 chance.
	 */
	public static int randomDigit() {
		int r = random.nextInt(10) + 1;
		if (r == 3) {
			return 10;
		}
		return r;
	}

	/**
	 * Result of showNicknameDialog: true after a nickname is saved, false when the optional form
	 * is canceled.
	 */
	public interface Callback {
		void onResult(boolean result);
	}

	/**
	 * Plain record of one server entry, held in serverList. It has no logic of its own.
	 */
	public static class ServerInfo {
		public String name = "";
		public String label = "";
		public int id = 0;
		public byte kind;
		public int score = 0;
		public int level = 0;
		public int startValue;
		public int endValue;
		public int count = 0;
		public int status = 0;
		public String note = "";
		public String host = "";
		public int port;
		public byte order;
		public int players;
		public int maxPlayers;
		public int session;
		public int maxSession;
		public int iconNumber;
	}

	/**
	 * One message entry with title, content and type. These are held in messages and
	 * pendingMessages.
	 */
	public static class Notice {
		public String title = "";
		public String content = "";
		public int type = 0;
	}

	/**
	 * Update details, held in the single updateInfo instance.
	 */
	public static class UpdateInfo {
		public boolean available = false;
		public String url;
		public String message = "";
		public boolean forced = false;
		public long size;
	}

	/**
	 * Cooldown rule matched by checkAdCooldown on gameMode and loggedIn. limit counted shows lead
	 * to a cooldownMinutes block, and delaySeconds sets the short gap after each counted show
	 * below the limit.
	 */
	public static class AdCooldown {
		public boolean loggedIn = false;
		public int gameMode = 0;
		public int limit = 0;
		public int cooldownMinutes = 0;
		public int delaySeconds = 0;
	}

	/**
	 * Holds a start time, a payload and a duration, all set in the constructor.
	 */
	public static class TimedEntry
	{
		public long startTime;
		public Object payload;
		public long duration;
		public TimedEntry(long startTime, Object payload, long duration)
		{
			this.startTime = startTime;
			this.payload = payload;
			this.duration = duration;
		}
	}

}
