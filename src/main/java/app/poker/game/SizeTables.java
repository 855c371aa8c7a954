/*
 * Constant arrays: four scale factors, pixel sizes equal to eight times each factor, and
 * descending score steps.
 */
package app.poker.game;

public final class SizeTables {
    public static final float[] scaleFactors = {1.0f, 1.5f, 2.0f, 2.5f};
    public static final int[] pixelSizes = {8, 12, 16, 20};
    public static final int[] scoreSteps = {500, 100, 10, 5, 1};
}
