package util;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.Intrinsics;

class ExceptionsKt {
    public static void addSuppressed(Throwable th, Throwable exception) {
        Intrinsics.checkNotNull(th, "$this$addSuppressed");
        Intrinsics.checkNotNull(exception, "exception");
        // Throwable.addSuppressed rejects self-suppression, so the same object is skipped.
        if (th != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(th, exception);
        }
    }
}
