/*
 * Checks HandEvaluator.evaluateHands on a five-card board and eight seats of hole cards, reading
 * the winner count it returns and the SeatPlan list it fills. The plans come back best hand first,
 * each with its seat, a result class (5 for the straights, 6 for the flush and 3 for two pair in
 * these cases) and a row into HandEvaluator.secondaryIndex.
 */
package app.poker.game;

import static org.junit.Assert.assertEquals;

import cards.Card;
import java.util.ArrayList;
import org.junit.Test;

public class HandEvaluatorTest {

    /** A card from its rank (1 ace .. 13 king) and suit (0 clubs, 1 diamonds, 2 hearts, 3 spades). */
    private static Card card(int rank, int suit) {
        // The index is suit * 13 + rank: king of spades (13, 3) gives "52", ace of clubs (1, 0)
        // gives "1".
        return new Card(String.valueOf(suit * 13 + rank));
    }

    /**
     * Always eight seats; a seat past the arguments or passed as null gets an empty hole list.
     */
    private static ArrayList<ArrayList<Card>> holes(Card[]... seats) {
        ArrayList<ArrayList<Card>> holes = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            ArrayList<Card> hole = new ArrayList<>();
            if (i < seats.length && seats[i] != null) {
                hole.add(seats[i][0]);
                hole.add(seats[i][1]);
            }
            holes.add(hole);
        }
        return holes;
    }

    @Test
    public void aStraightOnTheBoardIsSharedAndSplits() {
        Card[] board = {card(5, 0), card(6, 1), card(7, 2), card(8, 3), card(9, 0)};
        ArrayList<SeatPlan> plans = new ArrayList<>();
        // Only seats 1 and 3 hold cards; neither pair of hole cards improves on the board's 5 to 9
        // straight.
        int winners = HandEvaluator.evaluateHands(board,
                holes(null, new Card[]{card(2, 1), card(2, 2)}, null, new Card[]{card(13, 3), card(3, 1)}), plans);

        // Both hands tie on the board straight, so the evaluator reports two winners.
        assertEquals(2, winners);
        assertEquals(5, plans.get(0).result);
        assertEquals(5, plans.get(1).result);
        // the five board cards, both hole cards left out
        assertEquals(5, HandEvaluator.secondaryIndex[plans.get(0).row][0]);
        assertEquals(6, HandEvaluator.secondaryIndex[plans.get(0).row][1]);
        // The last plan belongs to an empty seat and has result 0.
        assertEquals(0, plans.get(7).result);
    }

    @Test
    public void aFlushInTheHoleBeatsTwoPairAndTheHigherStraight() {
        // Three hearts on the board (2, 9, jack) plus seat 2's ace and four of hearts make an
        // ace-high flush; seat 3's king completes a 9 to king straight.
        Card[] board = {card(2, 2), card(9, 2), card(11, 2), card(10, 0), card(12, 1)};
        ArrayList<SeatPlan> plans = new ArrayList<>();
        int winners = HandEvaluator.evaluateHands(board, holes(
                new Card[]{card(9, 0), card(11, 1)},   // two pair
                null,
                new Card[]{card(1, 2), card(4, 2)},    // ace-high flush
                new Card[]{card(13, 0), card(8, 3)}),  // king-high straight
                plans);

        // The flush alone wins.
        assertEquals(1, winners);
        // Plans run flush, straight, two pair: seats 2, 3 and 0 with results 6, 5 and 3.
        assertEquals(2, plans.get(0).seat);
        assertEquals(6, plans.get(0).result);
        assertEquals(3, plans.get(1).seat);
        assertEquals(5, plans.get(1).result);
        assertEquals(0, plans.get(2).seat);
        assertEquals(3, plans.get(2).result);
    }
}
