/*
 * Holds layout resource ids; each reads 0, which is never a valid id, until it is set.
 */
package app.core;

/**
 * Layout resource ids, which SplashActivity fills in at start.
 */
public final class LayoutIds {
	public static int language;
	public static int nickname;
	public static int service;
	public static int notify;
}
