/*
 * Null-checks both arguments, naming each in the error, then records exception as suppressed by
 * throwable through Kotlin's platform implementations.
 */
package util;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.Intrinsics;

class ExceptionsKt {
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Intrinsics.checkNotNull(throwable, "$this$addSuppressed");
        Intrinsics.checkNotNull(exception, "exception");
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException, so the
        // same object is skipped.
        if (throwable != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(throwable, exception);
        }
    }
}
