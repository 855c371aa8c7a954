package app.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionTest {
    private static void run() {
        for (int i = 0; i < 5; i++) {
            ActionRunner.update();
        }
    }

    @Test
    public void zeroLengthActionFinishesAndIsRemoved() {
        Layer layer = new Layer();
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
}
