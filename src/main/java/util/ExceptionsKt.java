package util;

import platform.Platforms;
import runtime.Checks;

class ExceptionsKt {
    public static void addSuppressed(Throwable th, Throwable exception) {
        Checks.checkNotNull(th, "$this$addSuppressed");
        Checks.checkNotNull(exception, "exception");
        // Throwable.addSuppressed rejects self-suppression, so the same object is skipped.
        if (th != exception) {
            Platforms.IMPLEMENTATIONS.addSuppressed(th, exception);
        }
    }
}
