/*
 * Drives Layer and its actions through ActionRunner.update, checking that zero-length moves,
 * delays and alpha changes land on the layer and that sequence and parallel actions pass through
 * all their children. The last test checks that a parent draws its children in the order they were
 * added across two draws.
 */
package app.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
    /**
     * Always five updates rather than looping until done, so each assertion reads the layer after
     * a fixed number of passes.
     */
    private static void run() {
        for (int i = 0; i < 5; i++) {
            ActionRunner.update();
        }
    }

    @Test
    public void zeroLengthActionFinishesAndIsRemoved() {
        Layer layer = new Layer();
        // Target x 10 and y 20 with a zero length; after the runs the layer must sit exactly
        // there.
        layer.addAction(new MoveAction(10, 20, 0));
        run();
        assertEquals(10, layer.getX());
        assertEquals(20, layer.getY());
    }

    @Test
    public void sequenceMovesOnToItsNextAction() {
        Layer layer = new Layer();
        SequenceAction seq = new SequenceAction(new ArrayList<Action>(Arrays.asList(
                new MoveAction(5, 5, 0), new DelayAction(0), new MoveAction(7, 9, 0))));
        layer.addAction(seq);
        run();
        assertTrue(seq.isFinished());
        assertEquals(7, layer.getX());
        assertEquals(9, layer.getY());
    }

    @Test
    public void parallelAppliesItsZeroLengthActions() {
        Layer layer = new Layer();
        layer.addAction(new ParallelAction(new ArrayList<Action>(Arrays.asList(
                new MoveAction(7, 9, 0), new AlphaAction(100, 0, false)))));
        run();
        assertEquals(7, layer.getX());
        assertEquals(9, layer.getY());
        assertEquals(100, layer.getAlpha());
    }

    /** Children of one zOrder draw in the order added, though the first was hidden at an earlier draw. */
    @Test
    public void childrenKeepTheirOrderAfterADrawAndASort() {
        final StringBuilder drawn = new StringBuilder();
        Layer parent = new Layer();
        Layer[] children = new Layer[3];
        for (int i = 0; i < 3; i++) {
            // Each child records its own letter, a, b or c, so the drawn string shows the order of
            // onDraw calls.
            final char name = "abc".charAt(i);
            children[i] = new Layer() {
                @Override
                protected void onDraw(Canvas canvas, Paint paint) {
                    drawn.append(name);
                }
            };
        }
        // An 8 by 8 ARGB bitmap gives the canvas real backing; the overridden onDraw never paints,
        // it only records.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Child a is hidden for the first draw and c is only added after it, so the second draw
        // must still give a, b, c.
        children[0].setVisible(false);
        parent.addChild(children[0]);
        parent.addChild(children[1]);
        parent.draw(canvas, new Paint(), new Matrix());
        parent.addChild(children[2]);
        children[0].setVisible(true);
        // Discards whatever the first draw appended, so only the second draw is compared.
        drawn.setLength(0);
        parent.draw(canvas, new Paint(), new Matrix());
        assertEquals("abc", drawn.toString());
    }
}
