/*
 * Models a playing card as a suit index into SUITS and a rank index into RANKS, plus selected,
 * held and face-up flags. Index strings from 1 to 52 convert to and from cards, and shuffleDeck
 * resets and reorders a whole deck.
 */
package cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class Card {
	
	public static final String[] SUITS = {"C", "D", "H", "S"};
	public static final String RANKS[] = {"", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
	/**
	 * Ace maps to 14 so it outranks the king in comparisons; index 0 belongs to the blank rank.
	 */
	public static final int[] RANK_VALUES = {0, 14, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
	
	public int rank;
	public int suit;
	
	public boolean selected;
	public boolean held;
	public boolean faceUp;
	
	public Card() {
		this.rank = 0;
		this.suit = 0;
	}
	
	public Card(String index) {
		// The string "14" gives deckId 13, so suit 1 and rank 1, printing as [DA]; toIndexString
		// turns that card back into "14".
		int deckId = Integer.valueOf(index) - 1;
		this.suit = deckId / 13;
		this.rank = (deckId % 13) + 1;
	}
	
	public int getRank() {
		return rank;
	}
	
	public int getSuit() {
		return suit;
	}
	
	/**
	 * The list needs at least 52 cards; the first 52 are rewritten in place into a full,
	 * face-down, unmarked deck before the whole list is shuffled.
	 */
	public static void shuffleDeck(ArrayList<Card> cardList) {
		for (int i = 0; i < 4; i++) {
    		for (int j = 0; j < 13; j++) {
    			cardList.get(i*13+j).suit = i;
    			cardList.get(i*13+j).rank = j+1;
    			cardList.get(i*13+j).faceUp = false;
    			cardList.get(i*13+j).held = false;
    			cardList.get(i*13+j).selected = false;
    		}
    	}
		Collections.shuffle(cardList);
	}
	
	public String toIndexString() {
		return String.valueOf(this.suit * 13 + this.rank);
	}
	
	@Override
	public String toString() {
		return String.format(Locale.TAIWAN, "[%s%s]", SUITS[this.suit], RANKS[this.rank]);
	}
	
	@Override
	public boolean equals(Object c) {
		return (c instanceof Card) &&
			   (((Card)c).suit == this.suit) &&
			   (((Card)c).rank == this.rank);
	}
}
