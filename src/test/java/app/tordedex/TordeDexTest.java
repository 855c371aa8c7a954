package app.tordedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
        assertEquals(10, dex.getRoleId(2));
        assertEquals(2, dex.indexOfId(7L));

        dex.setHeadAction(2, 8, false);   // the player leaves the seat
        assertTrue(dex.isSeatEmpty(2));
    }
}
