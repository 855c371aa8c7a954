/*
 * Holds a table piece's position, angle and flags, and moves them between a start and a target:
 * flyTo records both ends, the ease exponent and the step count, and each tick advances the step
 * counter by one and recomputes position and angle from the start. moveTo, launch and animate all
 * go through flyTo and fill in current values for what they leave out. isMoving compares step with
 * steps, so a caller keeps ticking until it turns false.
 */
package app.tordedex;

/**
 * A tween object of the table (a card, a chip, a marker): a position and an angle that move
 * toward a target in a fixed number of steps, one step per tick() call. The motion eases out:
 * after step k of n the way covered is 1 - (1 - k/n)^ease.
 */
public class Sprite {
    public float x, y, angle;
    public boolean visible;
    public boolean active;
    public float fromX, fromY, fromAngle, toX, toY, toAngle;
    /**
     * Exponent of the ease-out curve: 1 gives equal steps, and larger values cover more ground
     * early and slow down near the target.
     */
    public int ease = 1;
    public int steps;
    public int step;

    public void reset() {
        x = y = angle = 0f;
        visible = active = false;
        // Clearing steps and step makes isMoving false, so tick does nothing afterwards; the from
        // and to fields and ease keep their old values.
        steps = step = 0;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getAngle() { return angle; }

    public void setAngle(float angle) { this.angle = angle; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setActive(boolean active) { this.active = active; }

    /** Starts at (fromX, fromY, fromAngle) and moves to (toX, toY, toAngle) in steps steps. */
    public void flyTo(float fromX, float fromY, float fromAngle, float toX, float toY, float toAngle, int ease, int steps) {
        // The chained assignments set both the current value and the start value, so the sprite
        // jumps to the start before its first tick.
        x = this.fromX = fromX;
        y = this.fromY = fromY;
        angle = this.fromAngle = fromAngle;
        this.toX = toX;
        this.toY = toY;
        this.toAngle = toAngle;
        this.ease = ease;
        this.steps = steps;
        step = 0;
        // A zero or negative step count puts the sprite on the target at once; step 0 is not below
        // steps, so isMoving is false and tick returns immediately.
        if (steps <= 0) {
            setPosition(toX, toY);
            angle = toAngle;
        }
    }

    public void moveTo(float toX, float toY, int ease, int steps) {
        // The current angle is both the start and the target, so only the position moves.
        flyTo(x, y, angle, toX, toY, angle, ease, steps);
    }

    public void launch(float toX, float toY, float toAngle, int ease, int steps) {
        flyTo(x, y, angle, toX, toY, toAngle, ease, steps);
    }

    public void animate(float fromX, float fromY, float toX, float toY, int ease, int steps) {
        flyTo(fromX, fromY, angle, toX, toY, angle, ease, steps);
    }

    public boolean isMoving() { return step < steps; }

    public boolean isFinished() { return !isMoving(); }

    /** One step of the move; the last step lands exactly on the target. */
    public void tick() {
        if (step >= steps) {
            return;
        }
        step++;
        // Example: ease 2, steps 4, step 2 gives f = 1 - (1 - 0.5)^2 = 0.75, so three quarters of
        // the way; when step equals steps, f is exactly 1.
        float f = 1f - (float) Math.pow(1f - (float) step / steps, ease);
        x = fromX + (toX - fromX) * f;
        y = fromY + (toY - fromY) * f;
        angle = fromAngle + (toAngle - fromAngle) * f;
    }
}
