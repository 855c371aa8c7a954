/*
 * Adds a frame number to a sprite: the column of the chip sheet that gives the chip its look. The
 * no-arg constructor leaves the frame at 0.
 */
package app.tordedex;

/** A chip of a bet or the pot: a Sprite with its look, the column it takes in the chip sheet. */
public class ChipSprite extends Sprite {
    public int frame;

    public ChipSprite() {
    }

    public ChipSprite(int frame) {
        this.frame = frame;
    }

    public void setFrame(int frame) { this.frame = frame; }

    public int getFrame() { return frame; }
}
