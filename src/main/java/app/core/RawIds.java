/*
 * Holds the raw resource id; it reads 0, which is no valid id, until it is set.
 */
package app.core;

/**
 * Raw resource ids, which SplashActivity fills in at start.
 */
public final class RawIds {
	public static int scene;
}
