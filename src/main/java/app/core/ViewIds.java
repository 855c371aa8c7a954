/*
 * Holds view ids for the app's layouts; each reads 0, which matches no view, until it is filled
 * in.
 */
package app.core;

/**
 * View ids, which SplashActivity fills in at start.
 */
public final class ViewIds {
	public static int language;
	public static int nickname;
	public static int contact;
	public static int service;
	public static int message;
	public static int adBanner;
}
