/*
 * Orders cards strongest first: a higher RANK_VALUES entry comes earlier, so aces lead, and equal
 * ranks fall back to suit index descending, spades before clubs.
 */
package cards;

import java.util.Comparator;

public class CardComparator implements Comparator<Card> {

	@Override
	public int compare(Card c0, Card c1) {
		if (Card.RANK_VALUES[c0.getRank()] > Card.RANK_VALUES[c1.getRank()])
			return -1;
		else if (Card.RANK_VALUES[c0.getRank()] < Card.RANK_VALUES[c1.getRank()])
			return 1;
		else {
			if (c0.getSuit() > c1.getSuit())
				return -1;
			else if (c0.getSuit() < c1.getSuit())
				return 1;
			else
				return 0;
		}
	}

}
