/*
 * Keeps a fixed-size ring of long slots where 0 means empty, values from 0xFFFFFF00 up count as
 * markers, and other nonzero values count as occupied. fill places generated markers into empty
 * slots, while next, previous and retreatCursor walk the ring and skip empty slots. reset brings
 * the counters and slots back to zero around the onPrepare and onFinish hooks.
 */
package cards;

public class Pile {
	
	public int index;
	public int cursor;
	public int mark;
	public int count;
	public int size;
	public int head;
	public int state;
	public int spare;
	public long total;
	public long sum;
	public long extra;
	public long sentinel;
	public long[] slots;
	public boolean done;
	
	public Pile(int size) {
		init(0, size);
	}
	
	public Pile(int head, int size) {
		init(head, size);
	}
	
	private void init(int head, int size) {
		// Set one below the first marker, so the first nextValue call yields 0xFFFFFF00.
		this.sentinel = 0xFFFFFEFFL;
		this.head = head;
		// A fresh pile starts in state 1, while reset puts state at 0.
		this.state = 1;
		this.size = size;
		this.slots = new long[size];
		this.sum = 0;
		this.count = 0;
		this.mark = 0;
		this.index = 0;
		this.total = 0;
		this.extra = 0;
		this.cursor = 0;
		this.done = false;
	}
	
	public void resetIndex() {
		index = 0;
	}
	
	public void resetDone() {
		done = false;
	}
	
	/**
	 * head, size and spare are left unchanged; onPrepare runs after the slots and count are
	 * cleared but before mark, index and the rest.
	 */
	public void reset() {
		resetSentinel();
		resetState();
		resetSum();
		clearSlots();
		resetCount();
		onPrepare();
		resetMark();
		resetIndex();
		resetTotal();
		resetExtra();
		resetCursor();
		resetDone();
		onFinish();
	}
	
	public void resetSum() {
		sum = 0;
	}
	
	public void resetState() {
		state = 0;
	}
	
	public void resetExtra() {
		extra = 0;
	}
	
	public void resetCursor() {
		cursor = 0;
	}
	
	// Fills up to count empty slots with marker values, starting at start and wrapping around once.
	public void fill(int start, int count) {
		int i = start;
		int j = 0;
		int k = 0;
		// A start at or past size does nothing, as does a zero count; the count parameter hides
		// the field, which is not changed. At most size slots are visited, so fewer than count may
		// be filled. With size 4, slots [5,0,0,0] and fill(2, 3), slots 2 and 3 get markers, slot
		// 0 is skipped and slot 1 gets the third.
		if (start < size) {
			if (count != 0) {
				while (k < size) {
					if (j < count) {
						if (slots[i] == 0) {
							setSlot(i, nextValue());
							j++;
						}
						i = ++i % size;
						k++;
					} else {
						break;
					}
				}
			}
		}
	}
	
	public void setTotal(long value) {
		total = value;
	}
	
	public void setCount(int value) {
		count = value;
	}
	
	public void onFlag(boolean flag) {}
	
	public void setSlot(int i, long value) {
		slots[i] = value;
	}
	
	public void setSum(long value) {
		sum = value;
	}
	
	public void setHead(int value) {
		head = value;
	}
	
	public void setState(int value) {
		state = value;
	}
	
	public void setExtra(long value) {
		extra = value;
	}
	
	public void incrementMark() {
		mark++;
	}
	
	public long getTotal() {
		return total;
	}
	
	public int getCount() {
		return count;
	}
	
	public int indexOfValue(long v) {
		for (int i = 0; i < size; i++) {
			if (slots[i] == v)
				return i;
		}
		// 0xFF is returned when no slot holds v, so callers must tell it apart from a real index.
		return 0xFF;
	}
	
	// Steps back to the previous non-empty slot, wrapping around.
	public int previous(int i) {
		// The loop stops only on a nonzero slot, so it relies on a nonzero count meaning at least
		// one slot is filled; with count 0 the index comes back unchanged.
		if (count != 0) {
			do {
				i = (i + size - 1) % size;
			} while(slots[i] == 0);
		}
		return i;
	}
	
	public long getSlot(int i) {
		return slots[i];
	}
	
	// Steps forward to the next non-empty slot, wrapping around.
	public int next(int i) {
		if (count != 0) {
			do {
				i = (i + 1) % size;
			} while(slots[i] == 0);
		}
		return i;
	}
	
	public long getSum() {
		return sum;
	}
	
	public int getState() {
		return state;
	}
	
	public long getExtra() {
		return extra;
	}
	
	public int getCursor() {
		return cursor;
	}
	
	public void setCursor(int value) {
		cursor = value;
	}
	
	public boolean isSpecial(int index) {
		return slots[index] >= 0xFFFFFF00L;
	}
	
	public boolean isEmptySlot(int index) {
		return (slots[index] == 0);
	}
	
	public boolean isOccupied(int index) {
		return (slots[index] != 0) && (slots[index] < 0xFFFFFF00L);
	}
	
	public boolean isDone() {
		return done;
	}
	
	public void retreatCursor() {
		if (count != 0) {
			do {
				cursor = (cursor + size - 1) % size;
			} while (slots[cursor] == 0);
		}
	}
	
	// Marker values cycle within 0xFFFFFF00..0xFFFFFFEF.
	public long nextValue() {
		sentinel++;
		// The range holds 240 values; after 0xFFFFFFEF the next call returns 0xFFFFFF00 again.
		if (sentinel > 0xFFFFFFEFL)
			sentinel = 0xFFFFFF00L;
		return sentinel;
	}
	
	public void resetSentinel() {
		sentinel = 0xFFFFFEFFL;
	}
	
	public void resetTotal() {
		total = 0;
	}
	
	public void onPrepare() {}
	
	public void resetCount() {
		count = 0;
	}
	
	public void onFinish() {}
	
	public void clearSlots() {
		for (int i = 0; i < size; i++) {
			slots[i] = 0;
		}
	}
	
	public void resetMark() {
		mark = 0;
	}
}
