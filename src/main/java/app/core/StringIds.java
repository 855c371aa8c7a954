/*
 * Holds the string resource ids shared by dialogs and screens. Every field reads 0 until it is
 * filled in, and 0 is never a valid resource id. Passing it to a resource lookup therefore fails.
 * Code that runs before the fill must not use these fields.
 */
package app.core;

/**
 * String resource ids, which SplashActivity fills in at start.
 */
public final class StringIds {
	public static int appName;
	public static int noNetwork;
	public static int sayThank;
	public static int defaultMarquee;
	public static int language;
	public static int versionCode;
	public static int progressExit;
	public static int userAgreementTitle;
	public static int ruleTitle;
	public static int dialogOk;
	public static int changeLanguage;
	public static int dialogCancel;
	public static int rateNow;
	public static int exitTitle;
	public static int exitAppMessage;
	public static int rateLater;
	public static int dialogTrace;
	public static int dialogStack;
	public static int dialogEnable;
	public static int dialogDisable;
	public static int myRankTitle;
	public static int myRankHint1;
	public static int myRankHint2;
	public static int errorService1;
	public static int errorService2;
	public static int errorService3;
	public static int errorService4;
	public static int errorService5;
	public static int errorService;
	public static int titleService;
	public static int titleLanguage;
}
