/*
 * Keeps one animation's frames and timing. setup sets every field and starts the clock. tick moves
 * frame forward at most once per call. getFrameRect turns frame into a source rectangle. x, y and
 * visible are only stored here for whoever draws the strip.
 */
package app.tordedex;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * An animated frame strip: frameCount frames cut from one bitmap, each frame the first frame's
 * rectangle moved by (dx, dy) (its own width to the right when both are 0), or the rectangles of
 * frames when given. tick() shows the next frame once period ms have passed; loops counts
 * the rounds (-1 plays forever), and onEnd runs after the last one.
 */
public class FrameStrip {
    public Bitmap bitmap;
    public Rect first = new Rect();
    public Rect[] frames;
    /**
     * A single Rect is reused by every getFrameRect call, so a caller must copy it to keep it.
     */
    public final Rect current = new Rect();
    public int frameCount = 1, loops = -1, dx, dy, frame, period;
    public float x, y;
    public boolean visible;
    public Runnable onEnd;
    public long frameTime;

    public void setup(Bitmap bitmap, Rect first, int frameCount, int loops, Rect[] frames, Bitmap[] images,
                      Runnable onEnd, float x, float y, int dx, int dy, int startFrame, int period) {
        // Falls back to the first of images only when bitmap is null and images is given.
        this.bitmap = bitmap != null || images == null ? bitmap : images[0];
        this.frameCount = Math.max(1, frameCount);
        this.loops = loops;
        this.onEnd = onEnd;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.frame = startFrame;
        this.period = period;
        setBounds(first, frames);
        // Starting the clock now makes the first frame last a full period.
        frameTime = System.currentTimeMillis();
    }

    public void setBounds(Rect first, Rect[] frames) {
        this.first.set(first);
        this.frames = frames;
    }

    public void setImage(Bitmap bitmap) { this.bitmap = bitmap; }

    public Bitmap getBitmap() { return bitmap; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public int getFrame() { return frame; }

    public Rect getFrameRect() {
        if (frames != null) {
            // With explicit frames, frame wraps around by modulo.
            current.set(frames[frame % frames.length]);
        } else {
            current.set(first);
            // With first at (0,0,50,50) and dx = dy = 0, frame 3 gives (150,0,200,50). With dx = 0
            // and dy = 10 it gives (0,30,50,80).
            current.offset(dx == 0 && dy == 0 ? first.width() * frame : dx * frame, dy * frame);
        }
        return current;
    }

    public void tick() {
        long now = System.currentTimeMillis();
        // When loops is 0 the strip has stopped. A call that comes late still moves only one
        // frame.
        if (loops == 0 || now - frameTime < period) {
            return;
        }
        frameTime = now;
        if (++frame < frameCount) {
            return;
        }
        frame = 0;
        // A negative loops value is never counted down. With frameCount 4 and loops 2, the second
        // pass ends on frame 3 and runs onEnd once, and later ticks return at once.
        if (loops > 0 && --loops == 0) {
            frame = frameCount - 1;
            if (onEnd != null) {
                onEnd.run();
            }
        }
    }
}
