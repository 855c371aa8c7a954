/*
 * Builds failure values for Result and rethrows the stored throwable when a value is a failure;
 * any other value, null included, passes through throwOnFailure with no effect.
 */
package util;

import kotlin.jvm.internal.Intrinsics;

public final class ResultKt {
    public static final Object createFailure(Throwable exception) {
        Intrinsics.checkNotNull(exception, "exception");
        return new Result.Failure(exception);
    }

    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            // T is fixed as RuntimeException, so no throws clause is needed here; the original
            // exception, checked or not, is what propagates, since sneakyThrow never returns.
            throw ResultKt.<RuntimeException>sneakyThrow(((Result.Failure) result).exception);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
