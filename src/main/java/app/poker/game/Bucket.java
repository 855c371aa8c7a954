package app.poker.game;

import java.util.ArrayList;

public class Bucket extends cards.Flag {

    public ArrayList<cards.Card> cards = new ArrayList<cards.Card>(2);
    public int total = 0;

    public void addTotal(int amount) {
        total+=amount;
    }

    public void addCard(cards.Card c) {
	cards.add(c);
    }
    
    public ArrayList<cards.Card> getCards() { return cards; }

    public int getTotal() { return total; }
    
    public void clear() { 
        total = 0;
        cards.clear();
    }
    
    /**
     * Also resets the state inherited from cards.Flag. Calling clear alone keeps that state.
     */
    public void resetAll() {
        super.reset();
        clear();
    }

    /**
     * Empties the bucket for a new hand and sets its flag to the given value.
     */
    public void reset(boolean value) {
        resetAll();
        setValue(value);
    }

}
