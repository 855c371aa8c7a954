/*
 * Builds, once at class load, the 21 five-of-seven index rows and their left-out pairs. Rows are
 * ordered by the left-out pair (a, b) with a < b. For each seat, evaluateHands tries every row,
 * keeps the best Hand, then sorts the plans and counts the ties at the top.
 */
package app.poker.game;

import cards.Card;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Finds each seat's best five of seven cards (the five on the board, indexes 0 to 4, and the
 * seat's two hole cards, 5 and 6) and the winners of the showdown.
 */
public final class HandEvaluator {
    /** The 21 ways to take five of seven cards. */
    public static final int[][] primaryIndex = new int[21][5];
    /** For each row of primaryIndex, the two cards it leaves out. */
    public static final int[][] secondaryIndex = new int[21][2];

    static {
        int row = 0;
        for (int a = 0; a < 7; a++) {
            for (int b = a + 1; b < 7; b++) {
                // For example, row 0 leaves out (0,1) and keeps {2,3,4,5,6}. Row 20 leaves out
                // (5,6) and keeps only the board, {0,1,2,3,4}.
                secondaryIndex[row][0] = a;
                secondaryIndex[row][1] = b;
                int k = 0;
                for (int i = 0; i < 7; i++) {
                    if (i != a && i != b) {
                        primaryIndex[row][k++] = i;
                    }
                }
                row++;
            }
        }
    }

    private HandEvaluator() {
    }

    /**
     * Fills plans with one SeatPlan a seat, best hand first (seats with no hole cards last), and
     * returns how many seats share the best hand.
     */
    public static int evaluateHands(Card[] board, ArrayList<ArrayList<Card>> holes, ArrayList<SeatPlan> plans) {
        plans.clear();
        for (int seat = 0; seat < holes.size(); seat++) {
            ArrayList<Card> hole = holes.get(seat);
            Hand best = null;
            int bestRow = 0;
            // A seat without exactly two hole cards keeps a null hand and row 0. board must hold
            // five cards for the other seats.
            if (hole.size() == 2) {
                for (int row = 0; row < 21; row++) {
                    Hand hand = new Hand();
                    for (int j = 0; j < 5; j++) {
                        int index = primaryIndex[row][j];
                        hand.addCard(index < 5 ? board[index] : hole.get(index - 5));
                    }
                    hand.evaluate();
                    // The comparison is strict, so on a tie the earliest row is kept.
                    if (best == null || hand.compareTo(best) > 0) {
                        best = hand;
                        bestRow = row;
                    }
                }
            }
            plans.add(new SeatPlan(seat, bestRow, best));
        }
        // Sorts best first with null hands last. Collections.sort is stable, so seats with equal
        // hands keep their seat order.
        Collections.sort(plans, (p, q) -> p.hand == null ? (q.hand == null ? 0 : 1) : q.hand == null ? -1 : q.hand.compareTo(p.hand));
        int winners = 0;
        // Counting stops at the first hand that differs from the top one. The result is 0 when
        // there are no seats or every hand is null.
        while (winners < plans.size() && plans.get(winners).hand != null
                && plans.get(winners).hand.compareTo(plans.get(0).hand) == 0) {
            winners++;
        }
        return winners;
    }
}
