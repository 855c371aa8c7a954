/*
 * Supplies the fixed version 1.5.30 that Version.CURRENT is built from.
 */
package util;

final class VersionKt {
    static {
        new VersionKt();
    }

    private VersionKt() {
    }

    public static final Version currentVersion() {
        return new Version(1, 5, 30);
    }
}
