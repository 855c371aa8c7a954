/*
 * Holds no state, and its one method ignores both the canvas and the paint it is given.
 */
package app.tordedex;

import android.graphics.Canvas;
import android.graphics.Paint;

/** The table's top layer. Nothing is placed on it, so drawing it leaves the canvas as it is. */
public class Stage {
    public void draw(Canvas canvas, Paint paint) {
    }
}
