package app.poker.game;

public class BucketTable extends cards.Pile {

    /**
     * The per-slot arrays always hold 8 entries, whatever size is passed to the constructor.
     */
    public Bucket[] buckets = new Bucket[8];
    public long[] values = new long[8];
    public long[] avatars = new long[8];
    public int[] counts = new int[8];
    public boolean[] flags = new boolean[8];
    public boolean dirty = false;
    public int[] indices = new int[8];
    public int[] tmpA = new int[4];
    public int[] tmpB = new int[4];
    public int size2 = 0;

    public BucketTable(int size) {
        super(size);

        for (int i=0; i<8; i++) {
            buckets[i] = new Bucket();
            values[i]=0; 
            avatars[i] = 0; 
            counts[i]=0;
            flags[i]=false;
            indices[i]=0;
        }

        dirty = false;
        for (int i=0; i<4; i++) {
            tmpA[i] = tmpB[i] = 0;
        }
        size2 = 0;
    }

    public void clearAll() {
        onFinish();
        for (int i=0; i<8; i++)
            getBucket(i).clear();
        size2 = 0;
    }
    
    /**
     * The player count drops only when the slot is occupied. The slot and its cached value are
     * zeroed either way; a value no slot holds changes nothing.
     */
    public void clearValue(long value_) {
        int i = indexOfValue(value_);
        if (i == 0xFF) {
            return;
        }
        if (isOccupied(i)) {
            setCount(getCount() - 1);
        }
        setSlot(i,0);
        values[i] = 0;     
    }

    public Bucket getBucket(int i) { return buckets[i]; }

    public void resetAll() {
        reset();
        resetMark();
	for (int i=0; i<8; i++) {
            buckets[i].resetAll();
            values[i]=0; 
            avatars[i] = 0; 
            counts[i]=0;
            flags[i]=false;
            indices[i]=0;
	}
        dirty = false;
        for (int i=0; i<4; i++) {
            tmpA[i] = tmpB[i] = 0;
        }
        size2 = 0;
        this.clearAll();
    }

    /**
     * The slot is written first. The count and the cached value change only if the location is
     * then occupied.
     */
    public void put(int location, long value) {
        setSlot(location,value);
        if (isOccupied(location)) {
            setCount(getCount() + 1);
            values[location] = NetworkHub.findEntry(value).getPoints();
        }
    }
    
    /**
     * Rebuilds every cached value from occupied slots and zeroes the empty ones. avatars is
     * left untouched.
     */
    public void refresh() {
        for (int i=0; i<8; i++) {
            if (isOccupied(i))
            {
                values[i] = NetworkHub.findEntry(getSlot(i)).getPoints();

            }
            else
            {
                values[i] = 0;
            }
            
        }
    }

    /**
     * Consumes deltas, which needs at least 8 entries. Each delta is added, the result is floored
     * at zero, and the delta is cleared. Example: value 30 with delta -50 becomes 0.
     */
    public void applyDeltas(int[] deltas) {
        for (int i=0; i<8; i++) {
            values[i]+=deltas[i];
            if (values[i]<0) values[i]=0;
            deltas[i] = 0;
        }
    }
}
