/*
 * Represents an outcome as a bare Object: success leaves the value as it is, and a failure is a
 * Failure that wraps its Throwable. The static checks test only for Failure, so any other object,
 * null included, counts as success; exceptionOrNull returns the wrapped Throwable or null.
 */
package util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Result<T> implements Serializable {
    public static final Companion Companion = new Companion(null);

    public static Object success(Object value) {
        return value;
    }

    public static final Throwable exceptionOrNull(Object obj) {
        return obj instanceof Failure ? ((Failure) obj).exception : null;
    }

    public static final boolean isFailure(Object obj) {
        return obj instanceof Failure;
    }

    public static final boolean isSuccess(Object obj) {
        return !(obj instanceof Failure);
    }

    public static final class Failure implements Serializable {
        public final Throwable exception;

        /**
         * The constructor check keeps exception non-null, which hashCode relies on.
         */
        public Failure(Throwable exception) {
            Intrinsics.checkNotNull(exception, "exception");
            this.exception = exception;
        }

        public boolean equals(Object other) {
            // Throwable does not override equals, so two failures match only when they share one
            // exception object, unless a subclass defines equality.
            return (other instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) other).exception);
        }

        public int hashCode() {
            return this.exception.hashCode();
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Failure(");
            sb.append(this.exception);
            sb.append(')');
            return sb.toString();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
