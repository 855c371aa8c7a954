/*
 * Classifies a five-card poker hand into a category (rank) and a tiebreak number (score), so hands
 * order first by category and then by score. Cards arrive through addCard. evaluate then sorts
 * them with CARD_ORDER, counts ranks and suits, and reorders the list so the deciding cards come
 * first before it builds score from them. compareTo and equals read only rank and score, so both
 * hands must be evaluated before they are compared, and reset clears a hand for reuse.
 */
package app.poker.game;

import cards.Card;
import java.util.ArrayList;

public class Hand  implements Comparable<Hand>  {

    /**
     * Shared by every hand; the position checks in evaluate rely on cards of equal rank sitting
     * next to each other after this sort.
     */
    private final static cards.CardComparator CARD_ORDER = new cards.CardComparator();

    public ArrayList<cards.Card> cards = new ArrayList<cards.Card>(5);

    /**
     * Category set by evaluate, from 1 to 9. It stays 0 until a five-card hand is evaluated.
     */
    public int rank = 0;

    /**
     * Tiebreak within one rank, built in base 20 from the values of the reordered cards.
     */
    public long score = 0;

    public boolean evaluated = false;

    public void addCard(cards.Card c) {
        cards.add(c);
    }

    /**
     * Rank decides first, and score is consulted only when ranks tie; equal rank and score give 0,
     * matching equals.
     */
    public int compareTo(Hand h) {
        if (rank > h.rank)
            return 1;
        else if (rank < h.rank)
            return -1;
        else {
            if (score > h.score)
                return 1;
            else if (score < h.score)
                return -1;
        }
        return 0;
    }
    
    public void evaluate() {
        // A second call, or a hand without exactly five cards, leaves rank, score and card order
        // untouched.
        if (evaluated || cards.size() != 5)
            return;
        evaluated = true;
        score = 0;

        java.util.Collections.sort(cards,CARD_ORDER);

        int[] suits = new int[4];

        // Indexed by card rank 1 to 13, so slot 0 stays unused.
        int[] counters = new int[14];

        for (int i=0; i<5; i++) {
            ++(counters[cards.get(i).getRank()]);
            ++(suits[cards.get(i).getSuit()]);
        }

        for (int j=1; j<=13; j++) {
            if (counters[j] == 4) {
                rank = 8;
                // If the first two ranks differ, the odd card sorted first; moving it to the end
                // leaves the quad at 0 to 3 and the kicker at 4.
                if (cards.get(0).getRank()!=cards.get(1).getRank()) {
                    cards.add(cards.get(0));
                    cards.remove(0);
                }
                score = (Card.RANK_VALUES[cards.get(0).getRank()]*20 
                        + Card.RANK_VALUES[cards.get(4).getRank()]);
                return;
            }
        }

        // product of the rank multiplicities identifies the pattern (6 = full house)
        int t = 1;

        // The product of the nonzero multiplicities tells the patterns apart: counts 3 and 2 give
        // 6, counts 3, 1 and 1 give 3, and counts 2, 2 and 1 give 4.
        for (int k=1; k<=13; k++)
            if (counters[k]!=0)
                t *= counters[k];

        if (t==6) {
            rank = 7;
            // A differing pair at positions 1 and 2 means the pair sorted first; two rotations
            // move it behind the triple, so the triple is at 0 and the pair at 3.
            if (cards.get(1).getRank()!=cards.get(2).getRank()) {
                cards.add(cards.get(0));
                cards.remove(0);
                cards.add(cards.get(0));
                cards.remove(0);
            }

            score = (Card.RANK_VALUES[cards.get(0).getRank()]*20 
                    + Card.RANK_VALUES[cards.get(3).getRank()]);
            return;
        }

        // No return here, because the straight check below can raise a flush to rank 9.
        if ((suits[0]==5) || (suits[1]==5) || (suits[2]==5) || (suits[3]==5)) {
            rank = 6;
            // The weights 160000, 8000, 400, 20 and 1 are powers of 20, so the order holds only
            // while every value is below 20.
            score = (Card.RANK_VALUES[cards.get(0).getRank()]*8000*20
                    +Card.RANK_VALUES[cards.get(1).getRank()]*400*20
                    +Card.RANK_VALUES[cards.get(2).getRank()]*20*20
                    +Card.RANK_VALUES[cards.get(3).getRank()]*20
                    +Card.RANK_VALUES[cards.get(4).getRank()]);
        }

        // m from 1 to 9 tests the five ranks m through m+4. m equal to 10 tests ranks 10 to 13
        // together with rank 1.
        for(int m=1;m<=10;m++) {
            if(m!=10) {
                if(counters[m]==1 && counters[m+1]==1 && counters[m+2]==1 &&
                        counters[m+3]==1 && counters[m+4]==1) {
                    if(rank==6)
                        rank = 9;
                    else
                        rank = 5;
                    if(m==1) {
                        cards.add(cards.get(0));
                        cards.remove(0);
                    }
                    score = Card.RANK_VALUES[cards.get(0).getRank()];
                    return;
                }
            } else {
                if(counters[10]==1 && counters[11]==1 && counters[12]==1 &&
                        counters[13]==1 && counters[1]==1) {
                    if(rank==6)
                        rank = 9;
                    else
                        rank = 5;
                    score = Card.RANK_VALUES[cards.get(0).getRank()];
                    return;
                }
            }
        }

        // A flush that is not a straight keeps the flush score computed above.
        if (rank == 6) {
            return;
        }

        t = 1;

        for (int k=1; k<14; k++)
            if (counters[k]!=0)
                t *= counters[k];

        // 1 = high card, 2 = one pair, 3 = three of a kind, 4 = two pair
        switch(t) {
            case 1:
                rank = 1;
                score = (Card.RANK_VALUES[cards.get(0).getRank()]*8000*20
                        +Card.RANK_VALUES[cards.get(1).getRank()]*400*20
                        +Card.RANK_VALUES[cards.get(2).getRank()]*20*20
                        +Card.RANK_VALUES[cards.get(3).getRank()]*20
                        +Card.RANK_VALUES[cards.get(4).getRank()]);
                break;
            case 2:
                rank = 2;
                // Pair at 1 and 2: the three moves give [c1,c2,c0,c3,c4], so the pair comes first
                // and the kickers keep their sorted order.
                if (cards.get(1).getRank()==cards.get(2).getRank()) {
                    cards.add(cards.get(0));
                    cards.remove(0);
                    cards.add(cards.get(2));
                    cards.remove(2);
                    cards.add(cards.get(2));
                    cards.remove(2);
                } else if (cards.get(2).getRank()==cards.get(3).getRank()) {
                    cards.add(cards.get(0));
                    cards.remove(0);
                    cards.add(cards.get(0));
                    cards.remove(0);
                    cards.add(cards.get(2));
                    cards.remove(2);
                } else if (cards.get(3).getRank()==cards.get(4).getRank()) {
                    cards.add(cards.get(0));
                    cards.remove(0);
                    cards.add(cards.get(0));
                    cards.remove(0);
                    cards.add(cards.get(0));
                    cards.remove(0);
                }

                score = (Card.RANK_VALUES[cards.get(0).getRank()]*400*20
                        +Card.RANK_VALUES[cards.get(2).getRank()]*20*20
                        +Card.RANK_VALUES[cards.get(3).getRank()]*20
                        +Card.RANK_VALUES[cards.get(4).getRank()]);
                break;
            // A product of 4 is two pair, which gets rank 3 and ranks below three of a kind.
            case 4:
                rank = 3;
                // With pairs at 0 and 1 and at 3 and 4, the kicker at 2 moves to the end; pairs at
                // 1 and 2 and at 3 and 4 send the kicker at 0 there instead.
                if (cards.get(0).getRank()==cards.get(1).getRank() && 
                        cards.get(3).getRank()==cards.get(4).getRank()) {
                    cards.add(cards.get(2));
                    cards.remove(2);
                } else if (cards.get(1).getRank()==cards.get(2).getRank() && 
                        cards.get(3).getRank()==cards.get(4).getRank()) {
                    cards.add(cards.get(0));
                    cards.remove(0);
                }
                score = (Card.RANK_VALUES[cards.get(0).getRank()]*20*20
                        +Card.RANK_VALUES[cards.get(2).getRank()]*20
                        +Card.RANK_VALUES[cards.get(4).getRank()]);
                break;
            case 3:
                rank = 4;
                // A triple at 2 to 4 is rotated twice to the front. A triple at 1 to 3 becomes
                // [c1,c2,c3,c0,c4] after moving c0 and then c4.
                if (cards.get(0).getRank()==cards.get(1).getRank() || 
                        cards.get(3).getRank()==cards.get(4).getRank()) {
                    if (cards.get(0).getRank()==cards.get(1).getRank() || 
                            cards.get(1).getRank()==cards.get(2).getRank()) {
                    } else {
                        cards.add(cards.get(0));
                        cards.remove(0);
                        cards.add(cards.get(0));
                        cards.remove(0);
                    }  
                } else {
                    cards.add(cards.get(0));
                    cards.remove(0);
                    cards.add(cards.get(3));
                    cards.remove(3);
                }
                score = (Card.RANK_VALUES[cards.get(0).getRank()]*20*20
                        +Card.RANK_VALUES[cards.get(3).getRank()]*20
                        +Card.RANK_VALUES[cards.get(4).getRank()]);

                break;
        }
    }

    public ArrayList<cards.Card> getCards() {
        return cards;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Cards are not compared, so two different hands with the same rank and score are equal.
     */
    public boolean equals(Object h) {
        if (h instanceof Hand)
        return (rank == ((Hand) h).rank && score == ((Hand)h).score);
        return false;
    }

    public long getScore() {
        return score;
    }

    /**
     * Clears evaluated as well, so the next evaluate runs again on new cards.
     */
    public void reset() {
        cards.clear();
        rank = 0;
        score = 0;
        evaluated = false;
    }

}
