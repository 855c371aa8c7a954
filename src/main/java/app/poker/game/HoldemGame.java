package app.poker.game;

import android.content.SharedPreferences;

import app.core.AppHelper;
import cards.Card;
import cards.Pile;
import net.ServerConnection;
import app.util.Log2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Hold'em table that extends {@link Pile}.
 * <p>
 * Runs one table of eight seats: it deals cards, applies player actions, drives the actions of
 * computer-controlled seats, settles each hand and queues every table update as a protocol message.
 * </p>
 */
public class HoldemGame extends Pile {

    public boolean newSession;
    public int blind;
    /** Betting round: 0 pre-flop, 1 flop, 2 turn, 3 river, 4 showdown. */
    public int stage;
    /** Set of actions offered to the seat to act (6 to 9). */
    public int actionMenu;
    public long handStartTime;
    public int smallBlindSeat;
    public int bigBlindSeat;
    public int localSeat = 255;
    public Bucket[] seatHands = new Bucket[8];
    public long[] seatAvatars = new long[8];
    public long[] joinTimes = new long[8];
    public int[] totalScores = new int[8];
    public boolean resumed = false;
    public ArrayList<Card> deck = new ArrayList<>(52);
    public int[] betSteps = new int[4];
    public int[] betCaps = new int[4];
    public boolean[] inHand = new boolean[8];
    public int[] lastActions = new int[8];
    public int[] roundBets = new int[8];
    public int[] payouts = new int[8];
    public int[] adjustments = new int[8];
    public int[] seatStates = new int[8];
    public boolean[] notified = new boolean[8];
    /** 1 while a hand runs, 2 while waiting for the last player's show choice, 3 after settlement. */
    public int phase = 0;
    public boolean fixedBlind;
    public int fixedBlindValue;
    public int currentBet;
    public int potCarry;
    public int lastSeat;
    /** Seconds a seat has to act, as the table opens it. */
    public int timeLimit;

    /**
     * Creates the table with eight empty seats and a 52-card deck.
     */
    public HoldemGame(int head, int capacity) {
        super(head, capacity);
        for (int i = 0; i < 8; i++) {
            this.seatHands[i] = new Bucket();
            this.seatAvatars[i] = 0L;
            this.joinTimes[i] = 0L;
            this.notified[i] = false;
            this.seatStates[i] = 0;
            this.inHand[i] = false;
            this.lastActions[i] = 0;
            this.roundBets[i] = 0;
            this.payouts[i] = 0;
            this.adjustments[i] = 0;
        }
        this.deck.clear();
        for (int i = 0; i < 52; i++) {
            this.deck.add(new Card());
        }
        this.fixedBlind = false;
        this.fixedBlindValue = 10;
        this.currentBet = 0;
        this.potCarry = 0;
        this.lastSeat = 0;
    }

    /**
     * Chooses and applies a random action for the current computer-controlled seat.
     * <p>
     * Called from {@link #updateActionState()} after the action set is sent.
     * </p>
     */
    public void chooseAiAction() {
        int seatIndex = getCursor();
        int randomValue = AppHelper.random.nextInt(100);
        int chosenAction = 1;

        switch (this.actionMenu) {
            case 6:
                if (randomValue < 5) {
                    chosenAction = 1;
                } else if (randomValue < 70) {
                    chosenAction = 4;
                } else {
                    chosenAction = 5;
                }
                break;
            case 7:
                if (randomValue < 5) {
                    chosenAction = 1;
                } else if (randomValue < 60) {
                    chosenAction = 2;
                } else {
                    chosenAction = 5;
                }
                break;
            case 8:
                if (randomValue < 5) {
                    chosenAction = 1;
                } else if (randomValue < 30) {
                    chosenAction = 2;
                } else if (randomValue < 70) {
                    chosenAction = 3;
                } else {
                    chosenAction = 5;
                }
                break;
            case 9:
                if (randomValue < 5) {
                    chosenAction = 1;
                } else {
                    chosenAction = 4;
                }
                break;
        }
        applyAction(seatIndex, chosenAction);
    }

    /**
     * Hook run at the end of {@link #beginRound(long, int)}; does nothing here.
     */
    public void prepareRound() {
    }

    /**
     * Splits an encoded message at {@code \u001f} and appends the parts to {@link NetworkHub#priorityQueueMid}.
     * <p>
     * Inside a message body, {@code \u0001} separates values and {@code \u0002} separates groups.
     * </p>
     *
     * @param message encoded protocol message.
     */
    public void enqueueMessage(String message) {
        synchronized (NetworkHub.priorityQueueMid) {
            NetworkHub.priorityQueueMid.addLast(message.split("\u001f", -1));
        }
    }

    /**
     * Moves the blinds, posts them and deals the new hand.
     */
    public void startHand() {
        if (this.bigBlindSeat == this.smallBlindSeat) {
            this.bigBlindSeat = indexOfValue(super.getSum());
            this.smallBlindSeat = next(this.bigBlindSeat);
        } else {
            this.smallBlindSeat = previous(this.smallBlindSeat);
            this.bigBlindSeat = previous(this.smallBlindSeat);
        }

        for (int i = 0; i < 8; i++) {
            this.roundBets[i] = 0;
        }
        this.roundBets[this.smallBlindSeat] = this.blind >> 1;
        this.roundBets[this.bigBlindSeat] = this.blind;
        this.currentBet = this.blind;

        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3010L));
        sb.append("\u001f");
        sb.append(this.smallBlindSeat);
        sb.append("\u0001");
        sb.append(this.bigBlindSeat);
        enqueueMessage(sb.toString());

        dealRound();
    }

    /**
     * Updates the table state and broadcasts the state change message.
     *
     * @param stateValue target state value.
     */
    public void changeState(int stateValue) {
        setState(stateValue);

        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3023L));
        sb.append("\u001f");
        sb.append(stateValue);
        enqueueMessage(sb.toString());
    }

    /**
     * Picks the action set for the seat to act, sends it and lets a computer seat act.
     */
    public void updateActionState() {
        int seatIndex = getCursor();

        switch (this.stage) {
            case 0:
                if (seatIndex == this.bigBlindSeat && this.lastActions[seatIndex] == 0) {
                    if (this.roundBets[seatIndex] == this.currentBet) {
                        this.actionMenu = 7;
                    } else if (this.currentBet < this.betCaps[this.stage]) {
                        this.actionMenu = 6;
                    } else {
                        this.actionMenu = 9;
                    }
                } else if (this.currentBet < this.betCaps[this.stage]) {
                    this.actionMenu = 6;
                } else {
                    this.actionMenu = 9;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (this.roundBets[seatIndex] == this.currentBet) {
                    this.actionMenu = 8;
                } else if (this.currentBet < this.betCaps[this.stage]) {
                    this.actionMenu = 6;
                } else {
                    this.actionMenu = 9;
                }
                break;
        }

        sendActionState();
        if (isSpecial(seatIndex)) {
            chooseAiAction();
        }
    }

    /**
     * Ends the hand when only one seat is left or the showdown stage is reached.
     *
     * @return {@code true} when the hand-end flow has been started.
     */
    public boolean checkRoundEnd() {
        int activePlayers = 0;

        for (int i = 0; i < 8; i++) {
            if (this.inHand[i] && this.lastActions[i] != 1) {
                activePlayers++;
                this.lastSeat = i;
            }
        }

        if (activePlayers == 1 || this.stage == 4) {
            if (activePlayers == 1) {
                if (isOccupied(this.lastSeat)) {
                    enqueueMessage(ServerConnection.getMessage(3016L));
                    this.phase = 2;
                } else {
                    sendShowdown(AppHelper.random.nextBoolean());
                }
            } else {
                finishGame(false);
            }
            return true;
        }
        return false;
    }

    /**
     * Applies one player action to the table and broadcasts the result.
     *
     * @param seatIndex acting seat index.
     * @param actionCodeValue action code carried by the message.
     */
    public void applyAction(int seatIndex, int actionCodeValue) {
        if (seatIndex != getCursor()) {
            return;
        }
        if (isActionRejected(actionCodeValue)) {
            return;
        }

        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3013L));
        sb.append("\u001f");
        sb.append(seatIndex);
        sb.append("\u0001");
        sb.append(actionCodeValue);
        sb.append("\u0001");

        this.lastActions[seatIndex] = actionCodeValue;
        boolean handledAction = false;

        switch (this.stage) {
            case 0:
                if (actionCodeValue == 4) {
                    this.roundBets[seatIndex] = this.currentBet;
                    sb.append(this.currentBet);
                    handledAction = true;
                } else if (actionCodeValue == 5) {
                    this.currentBet += this.betSteps[this.stage] << 1;
                    if (this.currentBet > this.betCaps[this.stage]) {
                        this.currentBet = this.betCaps[this.stage];
                    }
                    this.roundBets[seatIndex] = this.currentBet;
                    sb.append(this.currentBet);
                    handledAction = true;
                }
                break;
            case 1:
            case 2:
            case 3:
                if (actionCodeValue == 3) {
                    this.currentBet += this.betSteps[this.stage];
                    this.roundBets[seatIndex] = this.currentBet;
                    sb.append(this.currentBet);
                    handledAction = true;
                } else if (actionCodeValue == 4) {
                    this.roundBets[seatIndex] = this.currentBet;
                    sb.append(this.currentBet);
                    handledAction = true;
                } else if (actionCodeValue == 5) {
                    this.currentBet += this.betSteps[this.stage] << 1;
                    if (this.currentBet > this.betCaps[this.stage]) {
                        this.currentBet = this.betCaps[this.stage];
                    }
                    this.roundBets[seatIndex] = this.currentBet;
                    sb.append(this.currentBet);
                    handledAction = true;
                }
                break;
        }

        if (!handledAction) {
            sb.append("0");
        }
        enqueueMessage(sb.toString());

        boolean stageComplete = true;
        for (int i = 0; i < 8; i++) {
            if (this.inHand[i] && this.lastActions[i] != 1
                    && (this.lastActions[i] == 0 || this.roundBets[i] != this.currentBet)) {
                stageComplete = false;
            }
        }

        if (stageComplete) {
            for (int i = 0; i < 8; i++) {
                if (this.inHand[i] && this.lastActions[i] != 1) {
                    this.lastActions[i] = 0;
                }
            }
            this.stage++;
        }

        if (checkRoundEnd()) {
            return;
        }

        if (stageComplete) {
            sendStageCards();
            setCursor(next(this.smallBlindSeat));
        }

        do {
            retreatCursor();
        } while (!this.inHand[getCursor()] || this.lastActions[getCursor()] == 1);

        updateActionState();
    }

    /**
     * Checks whether an action code is not offered by the current action set.
     *
     * @param actionCodeValue action code candidate.
     * @return {@code true} when the current action set rejects this action.
     */
    public boolean isActionRejected(int actionCodeValue) {
        if (actionCodeValue == 1) {
            return false;
        }
        switch (this.actionMenu) {
            case 6:
                return actionCodeValue != 4 && actionCodeValue != 5;
            case 7:
                return actionCodeValue != 2 && actionCodeValue != 5;
            case 8:
                return actionCodeValue != 2 && actionCodeValue != 3 && actionCodeValue != 5;
            case 9:
                return actionCodeValue != 4;
            default:
                return false;
        }
    }

    /**
     * Leaves the waiting state; a zero value starts the next hand.
     */
    public void handleReset(int ready) {
        this.phase = 0;
        if (ready == 0) {
            startGame();
        }
    }

    /**
     * Resets all seat state after a finished hand.
     */
    public void resetGame() {
        for (int i = 0; i < 8; i++) {
            this.seatHands[i].clear();
            this.inHand[i] = false;
            this.roundBets[i] = 0;
            this.payouts[i] = 0;
            this.adjustments[i] = 0;
            this.totalScores[i] = 0;
        }
        super.onFinish();
        this.currentBet = 0;
        this.potCarry = 0;
        this.phase = 3;
        clearNotified();
    }

    /**
     * Passes a new point total to the base pile.
     */
    public void updatePoints(long points) {
        super.setTotal(points);
    }

    /**
     * Sends the flop, turn or river community cards for the current stage.
     */
    public void sendStageCards() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3014L));
        sb.append("\u001f");
        sb.append(this.stage);
        sb.append("\u0001");

        switch (this.stage) {
            case 1:
                sb.append(this.deck.get(0).toIndexString());
                sb.append("\u0001");
                sb.append(this.deck.get(1).toIndexString());
                sb.append("\u0001");
                sb.append(this.deck.get(2).toIndexString());
                break;
            case 2:
                sb.append(this.deck.get(3).toIndexString());
                break;
            case 3:
                sb.append(this.deck.get(4).toIndexString());
                break;
        }
        enqueueMessage(sb.toString());
    }

    /**
     * Shuffles the deck, deals two hole cards to every taken seat and sends the local seat's cards.
     * <p>
     * The first five deck cards are kept for the board.
     * </p>
     */
    public void dealRound() {
        Card.shuffleDeck(this.deck);

        for (int i = 0; i < 8; i++) {
            if (super.isEmptySlot(i)) {
                continue;
            }

            this.inHand[i] = true;
            for (int j = 0; j < 2; j++) {
                this.seatHands[i].addCard(this.deck.get((i * 2) + 5 + j));
            }
        }

        ArrayList<Card> myCards = getSeatHand(this.localSeat).getCards();
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3011L));
        sb.append("\u001f");
        sb.append(myCards.get(0).toIndexString());
        sb.append("\u0002");
        sb.append(myCards.get(1).toIndexString());
        sb.append("\u0002");

        for (int i = 0; i < 8; i++) {
            sb.append(this.inHand[i] ? "1" : "0");
            if (i < 7) {
                sb.append("\u0001");
            }
        }

        enqueueMessage(sb.toString());
        continueRound();
    }

    /**
     * Gives each computer-controlled seat a distinct avatar from 1 to 10, skipping 3 and the
     * avatar of the first other seat.
     */
    public void shuffleAvatars() {
        long takenAvatar = AppHelper.randomDigit();

        for (int i = 0; i < 8; i++) {
            if (!super.isSpecial(i)) {
                takenAvatar = this.seatAvatars[i];
                break;
            }
        }

        List<Integer> avatars = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            if (i != 3 && i != takenAvatar) {
                avatars.add(i);
            }
        }

        Collections.shuffle(avatars);

        int avatarIndex = 0;
        for (int i = 0; i < 8; i++) {
            if (super.isSpecial(i)) {
                this.seatAvatars[i] = avatars.get(avatarIndex);
                avatarIndex++;
            }
        }
    }

    /**
     * Settles the hand, broadcasts the result, stores the local records and resets the table.
     *
     * @param uncontested {@code true} to pay the last remaining seat directly; {@code false} to
     *                    evaluate all remaining hands.
     */
    public void finishGame(boolean uncontested) {
        super.onFlag(true);
        changeState(3);
        enqueueMessage(ServerConnection.getMessage(3015L));

        int potTotal = this.potCarry;
        for (int i = 0; i < 8; i++) {
            potTotal += this.roundBets[i];
            this.payouts[i] = 0;
            this.adjustments[i] = 0;
        }

        Card placeholderCard = new Card();

        if (uncontested) {
            int awardedPot = potTotal - 0;
            Card[][] publicHoleCards = new Card[8][2];

            for (int i = 0; i < 8; i++) {
                this.payouts[i] = -this.roundBets[i];
                if (i == this.lastSeat) {
                    publicHoleCards[i][0] = this.seatHands[i].getCards().get(0);
                    publicHoleCards[i][1] = this.seatHands[i].getCards().get(1);
                } else {
                    publicHoleCards[i][0] = placeholderCard;
                    publicHoleCards[i][1] = placeholderCard;
                }
            }

            this.payouts[this.lastSeat] += awardedPot;
            this.adjustments[this.lastSeat] = 0;

            if (this.lastSeat == 2) {
                NetworkHub.selfStats.incrementAllFoldCount();
                NetworkHub.selfStats.incrementWinRounds();
                NetworkHub.selfStats.addTotalWon(this.payouts[2]);
            } else {
                NetworkHub.selfStats.incrementLoseRounds();
                NetworkHub.selfStats.addTotalLost(-this.payouts[2]);
            }

            StringBuilder sb = new StringBuilder(128);
            sb.append(ServerConnection.getMessage(3018L));
            sb.append("\u001f");
            for (int i = 0; i < 8; i++) {
                sb.append(i == this.lastSeat ? "1" : "0");
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(publicHoleCards[i][0].toIndexString());
                sb.append("\u0001");
                sb.append(publicHoleCards[i][1].toIndexString());
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(this.roundBets[i]);
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            sb.append(this.potCarry);
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(this.payouts[i]);
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            sb.append(0);
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                this.totalScores[i] += this.payouts[i];
                sb.append(this.totalScores[i]);
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            enqueueMessage(sb.toString());
        } else {
            Card[] board = new Card[5];
            for (int i = 0; i < 5; i++) {
                board[i] = this.deck.get(i);
            }

            ArrayList<ArrayList<Card>> holeCards = new ArrayList<>(8);
            for (int i = 0; i < 8; i++) {
                ArrayList<Card> slotCards;
                if (this.inHand[i] && this.lastActions[i] != 1) {
                    slotCards = new ArrayList<>(2);
                    slotCards.add(this.seatHands[i].getCards().get(0));
                    slotCards.add(this.seatHands[i].getCards().get(1));
                } else {
                    slotCards = new ArrayList<>(1);
                }
                holeCards.add(slotCards);
            }

            ArrayList<SeatPlan> evalResults = new ArrayList<>(8);
            int winnerCount = HandEvaluator.evaluateHands(board, holeCards, evalResults);

            boolean[] winners = new boolean[8];
            int[] winningRank = new int[8];
            Card[][] publicHoleCards = new Card[8][2];
            Card[][] publicBestCards = new Card[8][7];

            for (int i = 0; i < winnerCount; i++) {
                winners[evalResults.get(i).seat] = true;
            }

            int awardedPot = potTotal / winnerCount - 0;
            for (int i = 0; i < 8; i++) {
                this.payouts[i] = -this.roundBets[i];
                if (winners[i]) {
                    this.payouts[i] += awardedPot;
                }
                winningRank[evalResults.get(i).seat] = evalResults.get(i).result;
                if (evalResults.get(i).result != 0) {
                    publicHoleCards[evalResults.get(i).seat][0] = this.seatHands[evalResults.get(i).seat].getCards().get(0);
                    publicHoleCards[evalResults.get(i).seat][1] = this.seatHands[evalResults.get(i).seat].getCards().get(1);
                } else {
                    publicHoleCards[evalResults.get(i).seat][0] = placeholderCard;
                    publicHoleCards[evalResults.get(i).seat][1] = placeholderCard;
                }
                this.totalScores[i] += this.payouts[i];
            }

            for (int i = 0; i < 8; i++) {
                Card card;
                int seat = evalResults.get(i).seat;
                if (evalResults.get(i).result != 0) {
                    int rowIndex = evalResults.get(i).row;
                    Hand bestFiveHand = new Hand();

                    // Indexes below 5 point at the board, 5 and 6 at the seat's two hole cards.
                    for (int j = 0; j < 5; j++) {
                        if (HandEvaluator.primaryIndex[rowIndex][j] < 5) {
                            card = board[HandEvaluator.primaryIndex[rowIndex][j]];
                        } else if (HandEvaluator.primaryIndex[rowIndex][j] == 5) {
                            card = this.seatHands[seat].getCards().get(0);
                        } else {
                            card = this.seatHands[seat].getCards().get(1);
                        }
                        bestFiveHand.addCard(card);
                    }

                    bestFiveHand.evaluate();
                    for (int j = 0; j < 5; j++) {
                        publicBestCards[seat][j] = bestFiveHand.getCards().get(j);
                    }

                    for (int j = 0; j < 2; j++) {
                        if (HandEvaluator.secondaryIndex[rowIndex][j] < 5) {
                            publicBestCards[seat][j + 5] = board[HandEvaluator.secondaryIndex[rowIndex][j]];
                        } else if (HandEvaluator.secondaryIndex[rowIndex][j] == 5) {
                            publicBestCards[seat][j + 5] = this.seatHands[seat].getCards().get(0);
                        } else {
                            publicBestCards[seat][j + 5] = this.seatHands[seat].getCards().get(1);
                        }
                    }

                    if (publicBestCards[seat][5].rank < publicBestCards[seat][6].rank) {
                        Card swap = publicBestCards[seat][5];
                        publicBestCards[seat][5] = publicBestCards[seat][6];
                        publicBestCards[seat][6] = swap;
                    }
                } else {
                    for (int j = 0; j < 7; j++) {
                        publicBestCards[seat][j] = placeholderCard;
                    }
                }
            }

            StringBuilder sb = new StringBuilder(128);
            sb.append(ServerConnection.getMessage(3019L));
            sb.append("\u001f");
            for (int i = 0; i < 8; i++) {
                sb.append(winners[i] ? "1" : "0");
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(winningRank[i]);
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(publicHoleCards[i][0].toIndexString());
                sb.append("\u0001");
                sb.append(publicHoleCards[i][1].toIndexString());
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(publicBestCards[i][0].toIndexString());
                sb.append("\u0001");
                sb.append(publicBestCards[i][1].toIndexString());
                sb.append("\u0001");
                sb.append(publicBestCards[i][2].toIndexString());
                sb.append("\u0001");
                sb.append(publicBestCards[i][3].toIndexString());
                sb.append("\u0001");
                sb.append(publicBestCards[i][4].toIndexString());
                sb.append("\u0001");
                sb.append(publicBestCards[i][5].toIndexString());
                sb.append("\u0001");
                sb.append(publicBestCards[i][6].toIndexString());
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(this.roundBets[i]);
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            sb.append(this.potCarry);
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(this.payouts[i]);
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            sb.append("\u0002");
            sb.append(0);
            sb.append("\u0002");
            for (int i = 0; i < 8; i++) {
                sb.append(this.totalScores[i]);
                if (i < 7) {
                    sb.append("\u0001");
                }
            }
            enqueueMessage(sb.toString());

            switch (winningRank[2]) {
                case 7:
                    NetworkHub.selfStats.incrementFullHouseCount();
                    break;
                case 8:
                    NetworkHub.selfStats.incrementFourOfAKindCount();
                    break;
                case 9:
                    NetworkHub.selfStats.incrementStraightFlushCount();
                    break;
            }

            if (winners[2]) {
                NetworkHub.selfStats.incrementWinRounds();
                NetworkHub.selfStats.addTotalWon(this.payouts[2]);
            } else {
                NetworkHub.selfStats.incrementLoseRounds();
                NetworkHub.selfStats.addTotalLost(-this.payouts[2]);
            }
        }

        NetworkHub.selfStats.addPlayTime((System.currentTimeMillis() - this.handStartTime) / 1000L);

        SharedPreferences.Editor editor = Log2.context.getSharedPreferences(AppHelper.prefsName, 0).edit();
        editor.putString("Record_TotalWinPoint", AppHelper.encodeId(NetworkHub.selfStats.getTotalWon()));
        editor.putString("Record_TotalLosePoint", AppHelper.encodeId(NetworkHub.selfStats.getTotalLost()));
        editor.putString("Record_WinRounds", AppHelper.encodeId(NetworkHub.selfStats.getWinRounds()));
        editor.putString("Record_LoseRounds", AppHelper.encodeId(NetworkHub.selfStats.getLoseRounds()));
        editor.putString("Record_FullHouseTimes", AppHelper.encodeId(NetworkHub.selfStats.getFullHouseCount()));
        editor.putString("Record_FourOfAKindTimes", AppHelper.encodeId(NetworkHub.selfStats.getFourOfAKindCount()));
        editor.putString("Record_StraightFlushTimes", AppHelper.encodeId(NetworkHub.selfStats.getStraightFlushCount()));
        editor.putString("Record_ActionTimes", AppHelper.encodeId(NetworkHub.selfStats.getActionCount()));
        editor.putString("Record_FoldTimes", AppHelper.encodeId(NetworkHub.selfStats.getFoldCount()));
        editor.putString("Record_CheckTimes", AppHelper.encodeId(NetworkHub.selfStats.getCheckCount()));
        editor.putString("Record_BetTimes", AppHelper.encodeId(NetworkHub.selfStats.getBetCount()));
        editor.putString("Record_CallTimes", AppHelper.encodeId(NetworkHub.selfStats.getCallCount()));
        editor.putString("Record_RaiseTimes", AppHelper.encodeId(NetworkHub.selfStats.getRaiseCount()));
        editor.putString("Record_AllFoldTimes", AppHelper.encodeId(NetworkHub.selfStats.getAllFoldCount()));
        editor.putString("Record_PlayTime", AppHelper.encodeId(NetworkHub.selfStats.getPlayTime()));
        editor.putString("Record_PlayCount", AppHelper.encodeId(NetworkHub.selfStats.getPlayCount()));
        editor.putString("Record_Point", AppHelper.encodeId(NetworkHub.entryBuckets.values[this.localSeat] + this.payouts[this.localSeat]));
        NetworkHub.selfStats.setBalance(NetworkHub.entryBuckets.values[this.localSeat] + this.payouts[this.localSeat]);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        editor.putString("Record_Time", Log2.formatTime(calendar));
        editor.apply();

        resetGame();
    }

    /**
     * Announces a new hand with the scores (resetGame starts them again after each hand), resets the seat hands and starts the hand.
     */
    public void startGame() {
        this.newSession = !this.resumed;
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3009L));
        sb.append("\u001f");
        sb.append(this.newSession ? "1" : "0");
        sb.append("\u0002");
        for (int i = 0; i < 8; i++) {
            sb.append(this.totalScores[i]);
            if (i < 7) {
                sb.append("\u0001");
            }
        }
        sb.append("\u0002");
        sb.append(10);
        enqueueMessage(sb.toString());

        this.handStartTime = System.currentTimeMillis();
        for (int i = 0; i < 8; i++) {
            getSeatHand(i).reset(isOccupied(i));
        }

        this.stage = 0;
        this.handStartTime = System.currentTimeMillis();
        super.incrementMark();

        changeState(2);
        this.phase = 1;
        clearNotified();
        startHand();
    }

    /**
     * Returns the hand bucket of one seat.
     *
     * @param seatIndex seat index.
     * @return seat hand bucket.
     */
    public Bucket getSeatHand(int seatIndex) {
        return this.seatHands[seatIndex];
    }

    /**
     * Seats the local player and fills the remaining seats.
     *
     * @param playerId local player's id.
     * @param seatIndex player seat index.
     */
    public void beginRound(long playerId, int seatIndex) {
        this.localSeat = seatIndex;
        super.setSlot(seatIndex, playerId);
        super.setSum(playerId);
        this.seatAvatars[seatIndex] = NetworkHub.selfStats.getPoints();
        this.joinTimes[seatIndex] = System.currentTimeMillis();
        super.setCount(super.getCount() + 1);
        super.fill((this.localSeat + 1) % 8, 3);
        shuffleAvatars();
        prepareRound();
    }

    /**
     * Decodes one inbound protocol message and routes it to the matching handler.
     *
     * @param message encoded message.
     */
    public void handleMessage(String message) {
        String[] messageParts = message.split("\u001f", -1);
        int code = (int) ServerConnection.parseCode(messageParts[0]);

        switch (code) {
            case 3008:
                if (!isDone()) {
                    startNewGame();
                }
                break;
            case 3013:
                if (this.phase == 1 && messageParts.length > 1) {
                    String[] actionParts = messageParts[1].split("\u0001", -1);
                    if (actionParts.length < 2) {
                        break;
                    }
                    int actingSeat;
                    int actionCodeValue;
                    try {
                        actingSeat = Integer.parseInt(actionParts[0]);
                        actionCodeValue = Integer.parseInt(actionParts[1]);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    applyAction(actingSeat, actionCodeValue);
                }
                break;
            case 3016:
                if (this.phase == 2 && messageParts.length > 1) {
                    sendShowdown(!"0".equals(messageParts[1]));
                }
                break;
            case 3024:
                if (messageParts.length > 1) {
                    String[] resetParts = messageParts[1].split("\u0001", -1);
                    int ready;
                    try {
                        ready = Integer.parseInt(resetParts[0]);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    handleReset(ready);
                }
                break;
        }
    }

    /**
     * Clears the notification flags of all seats.
     */
    public void clearNotified() {
        for (int i = 0; i < 8; i++) {
            this.notified[i] = false;
        }
    }

    /**
     * Sends the seat to act and its action set.
     */
    public void sendActionState() {
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3012L));
        sb.append("\u001f");
        sb.append(getCursor());
        sb.append("\u0001");
        sb.append(this.actionMenu);
        enqueueMessage(sb.toString());
    }

    /**
     * Sets the blind and derives the bet step and bet cap of every stage from it.
     *
     * @param rawBlind blind used unless a fixed blind is set.
     */
    public void setBlind(int rawBlind) {
        this.blind = this.fixedBlind ? this.fixedBlindValue : rawBlind;
        for (int i = 0; i < 4; i++) {
            this.betSteps[i] = (int) (this.blind * BetLimits.stepFactors[i]);
            this.betCaps[i] = this.blind * BetLimits.capFactors[i];
        }
    }

    public void setTimeLimit(int seconds) {
        this.timeLimit = seconds;
    }

    /**
     * Sends the show message for the last remaining seat and settles the hand.
     *
     * @param showHoleCards show flag sent with the message.
     */
    public void sendShowdown(boolean showHoleCards) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(ServerConnection.getMessage(3017L));
        sb.append("\u001f");
        sb.append(showHoleCards ? "1" : "0");
        sb.append("\u0001");
        sb.append(this.lastSeat);
        sb.append("\u0001");
        sb.append(this.seatHands[this.lastSeat].getCards().get(0).toIndexString());
        sb.append("\u0001");
        sb.append(this.seatHands[this.lastSeat].getCards().get(1).toIndexString());
        enqueueMessage(sb.toString());
        finishGame(true);
    }

    /**
     * Announces a fresh game and starts its first hand.
     */
    public void startNewGame() {
        enqueueMessage(ServerConnection.getMessage(3002L));
        enqueueMessage(ServerConnection.getMessage(3008L));
        startGame();
    }

    /**
     * Moves the cursor next to the big blind, clears the last actions and offers the first action.
     */
    public void continueRound() {
        setCursor(previous(this.bigBlindSeat));
        for (int i = 0; i < 8; i++) {
            this.lastActions[i] = 0;
        }
        updateActionState();
    }
}
