/*
 * Holds one seat's showdown result. result is read from the hand once, in the constructor, and
 * does not follow later changes to hand.
 */
package app.poker.game;

/**
 * One seat's showdown result: its best hand of five, the rank of that hand (0 for a seat out of
 * the hand) and the row of HandEvaluator's index tables that picks those five of the seven cards.
 */
public class SeatPlan {
    public int seat;
    public int result;
    public int row;
    public Hand hand;

    public SeatPlan(int seat, int row, Hand hand) {
        this.seat = seat;
        this.row = row;
        this.hand = hand;
        this.result = hand == null ? 0 : hand.getRank();
    }
}
