package app.poker.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.util.Log2;
import cards.Card;
import net.ServerConnection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A heads-up hand on the single-play engine: the local seat 2 (id 1) against seat 5 (id 7). */
@RunWith(RobolectricTestRunner.class)
public class HoldemGameTest {
    private HoldemGame game;

    @Before
    public void seatTwoPlayers() {
        Log2.context = RuntimeEnvironment.getApplication();
        NetworkHub.priorityQueueMid.clear();
        game = new HoldemGame(1, 8);
        game.beginRound(1, 2);
        for (int i = 0; i < 8; i++) {
            if (i != 2) {
                game.setSlot(i, 0);
            }
        }
        game.setSlot(5, 7);
        game.setBlind(20);
        game.startGame();
    }

    /** The body of the last queued message with this code, or null. */
    private static String body(long code) {
        String found = null;
        for (String[] msg : NetworkHub.priorityQueueMid) {
            if (ServerConnection.parseCode(msg[0]) == code) {
                found = msg.length > 1 ? msg[1] : "";
            }
        }
        return found;
    }

    private static String[] last(long code) {
        String body = body(code);
        return body == null ? null : body.split("\u0001", -1);
    }

    @Test
    public void blindsGoToOccupiedSeats() {
        String[] blinds = last(3010L);
        assertEquals("5", blinds[0]);
        assertEquals("2", blinds[1]);
        assertEquals(10, game.roundBets[5]);
        assertEquals(20, game.roundBets[2]);
    }

    @Test
    public void aBettingRoundEndsWhenTheBetsMatch() {
        game.applyAction(5, 4);           // the small blind calls
        assertNull(last(3014L));          // the big blind has not acted yet
        game.applyAction(2, 2);           // the big blind checks: the bets match
        String[] flop = last(3014L);
        assertEquals("1", flop[0]);
        assertEquals(game.deck.get(0).toIndexString(), flop[1]);
        assertEquals(1, game.stage);
    }

    @Test
    public void theLastSeatLeftWinsThePotAndShowsItsCards() {
        game.applyAction(5, 1);           // the small blind folds
        assertEquals(2, game.phase);
        game.handleMessage(ServerConnection.getMessage(3016L) + "\u001f1");

        String[] show = last(3017L);
        assertEquals(4, show.length);
        assertEquals("2", show[1]);
        Card hole = game.deck.get(2 * 2 + 5);
        assertEquals(hole.toIndexString(), show[2]);

        String[] payout = body(3018L).split("\u0002", -1)[4].split("\u0001", -1);
        assertEquals("10", payout[2]);
        assertEquals("-10", payout[5]);
        assertTrue(NetworkHub.selfStats.getAllFoldCount() > 0);
    }

    @Test
    public void aShowdownPaysTheBetterHand() {
        int[][] board = {{2, 0}, {7, 1}, {9, 2}, {11, 3}, {13, 0}};
        for (int i = 0; i < 5; i++) {
            game.deck.set(i, new Card(String.valueOf(board[i][1] * 13 + board[i][0])));
        }
        game.getSeatHand(2).cards.set(0, new Card("40"));   // ace of spades
        game.getSeatHand(2).cards.set(1, new Card("14"));   // ace of diamonds
        game.getSeatHand(5).cards.set(0, new Card("38"));   // queen of hearts
        game.getSeatHand(5).cards.set(1, new Card("16"));   // three of diamonds

        game.applyAction(5, 4);           // call, then both check to the river
        game.applyAction(2, 2);
        for (int stage = 1; stage <= 3; stage++) {
            game.applyAction(5, 2);
            game.applyAction(2, 2);
        }

        String[] result = body(3019L).split("\u0002", -1);
        assertEquals("1", result[0].split("\u0001", -1)[2]);
        assertEquals("0", result[0].split("\u0001", -1)[5]);
        assertEquals("2", result[1].split("\u0001", -1)[2]);   // one pair
        String[] payout = result[6].split("\u0001", -1);
        assertEquals("20", payout[2]);
        assertEquals("-20", payout[5]);
    }
}
