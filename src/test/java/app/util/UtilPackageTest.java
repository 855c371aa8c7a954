/*
 * Checks that ImagePackage.loadBitmap returns null for an entry missing from a package that does
 * not exist, and returns a bitmap once a placeholder drawable id has been set.
 */
package app.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilPackageTest {
    @Test
    public void missingFileInAssetPackageGivesPlaceholder() {
        // Log2 must be initialised first, because the placeholder id below is resolved through
        // Log2.resources and Log2.context.
        Log2.init(RuntimeEnvironment.getApplication());
        ImagePackage q = new ImagePackage();
        q.loadPackage("nothing.pkg");
        assertNull(q.loadBitmap("none.png", new BitmapFactory.Options()));
        q.setPlaceholder(Log2.resources.getIdentifier("empty", "drawable", Log2.context.getPackageName()));
        assertNotNull(q.loadBitmap("none.png", new BitmapFactory.Options()));
    }
}
