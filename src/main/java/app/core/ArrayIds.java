/*
 * Holds array resource ids; they are 0, which is never a valid id, until they are filled in.
 */
package app.core;

/**
 * Array resource ids, which SplashActivity fills in at start.
 */
public final class ArrayIds {
	public static int language;
	public static int service;
}
