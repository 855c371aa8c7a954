/*
 * Checks three small value types in one test. Version must order numerically, compare equal by
 * value, print CURRENT as dotted parts and reject an out-of-range part. Result failures built by
 * ResultKt must hand back, and rethrow, the very same cause. Pair must compare both slots in order
 * and tolerate null.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class UtilTest {
    @Test
    public void versionResultAndPair() {
        assertEquals("1.5.30", Version.CURRENT.toString());
        // 5 and 10 compare as numbers, not as text, so 1.5.30 sorts first.
        assertTrue(new Version(1, 5, 30).compareTo(new Version(1, 10, 0)) < 0);
        // The major part outranks any minor or patch value; 255 is still accepted here.
        assertTrue(new Version(2, 0, 0).compareTo(new Version(1, 255, 255)) > 0);
        assertEquals(Version.CURRENT, new Version(1, 5, 30));
        try {
            // 256 must throw, so a part may not exceed 255.
            new Version(1, 256, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }

        Object ok = Result.success(null);
        assertTrue(Result.isSuccess(ok));
        assertNull(Result.exceptionOrNull(ok));
        // On success this must return without throwing.
        ResultKt.throwOnFailure(ok);
        IOException cause = new IOException("down");
        Object failed = ResultKt.createFailure(cause);
        assertTrue(Result.isFailure(failed));
        assertSame(cause, Result.exceptionOrNull(failed));
        try {
            ResultKt.throwOnFailure(failed);
            fail();
        } catch (Exception e) {
            assertSame(cause, e);
        }

        assertEquals(new Pair<>(null, 2), new Pair<>(null, 2));
        assertFalse(new Pair<>(1, 2).equals(new Pair<>(2, 1)));
        assertEquals("(null, 2)", new Pair<>(null, 2).toString());
    }
}
