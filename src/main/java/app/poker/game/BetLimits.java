/*
 * Gives per-round limits indexed from 0 (pre-flop) to 3. With a blind of 10, the turn (index 2)
 * has a bet step of 20, a raise of 40 and a cap of 160.
 */
package app.poker.game;

/**
 * Fixed-limit betting per round (pre-flop, flop, turn, river), as multiples of the blind: the bet
 * step (a raise is two steps) and the cap of the total bet.
 */
public final class BetLimits {
    public static final float[] stepFactors = {1f, 1f, 2f, 2f};
    public static final int[] capFactors = {4, 8, 16, 24};

    private BetLimits() {
    }
}
