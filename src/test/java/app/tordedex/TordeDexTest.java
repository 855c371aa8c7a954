/*
 * Drives TordeDex under Robolectric. Each test loads the table from the app's resources at scale
 * 1, seats roles with setSeatRole, and then changes a seat through setHeadAction. The second test
 * has no final assertion, so it passes as long as update, draw and the leave action all complete
 * without throwing for a role that has no action resources.
 */
package app.tordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TordeDexTest {
    @Test
    public void theTableLoadsAndSeatsTheDealerAndAPlayer() {
        Context c = RuntimeEnvironment.getApplication();
        TordeDex dex = new TordeDex();
        assertTrue(dex.load(c.getResources(), c.getPackageName(), 1f, 1f));
        assertTrue(dex.setSeatRole(4294967280L, 8, 61441, 0, 0));
        assertTrue(dex.setSeatRole(7L, 2, 3, 0, 0));
        // The seat reports role id 10 here, not the 3 that was passed to setSeatRole.
        assertEquals(10, dex.getRoleId(2));
        assertEquals(2, dex.indexOfId(7L));

        dex.setHeadAction(2, 8, false);   // the player leaves the seat
        assertTrue(dex.isSeatEmpty(2));
    }

    @Test
    public void aRoleWithoutActionsIsSeatedDrawnAndAskedToLeave() {
        Context c = RuntimeEnvironment.getApplication();
        TordeDex dex = new TordeDex();
        assertTrue(dex.load(c.getResources(), c.getPackageName(), 1f, 1f));
        assertTrue(dex.setSeatRole(9L, 3, 11, 0, 0));     // role 11 has no action resources
        assertEquals(11, dex.getRoleId(3));
        dex.update();
        dex.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)), new Paint());
        dex.setHeadAction(3, 8, false);
    }
}
