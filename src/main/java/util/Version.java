/*
 * Represents a major.minor.patch version whose three parts, each 0 to 255, are packed into one
 * int. Ordering, equality and hashing all use that packed int, while toString prints the parts.
 * CURRENT is built once, when the class loads, from VersionKt.
 */
package util;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Version implements Comparable<Version> {
    public static final Version CURRENT;
    private final int major;
    private final int minor;
    private final int packed;
    private final int patch;

    static {
        new Companion(null);
        CURRENT = VersionKt.currentVersion();
    }

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        // Packing runs in the constructor, so an out-of-range part makes construction throw and no
        // object is created.
        this.packed = pack(major, minor, patch);
    }

    private final int pack(int major, int minor, int patch) {
        boolean valid = true;
        if (major < 0 || 255 < major || minor < 0 || 255 < minor || patch < 0 || 255 < patch) {
            valid = false;
        }
        if (valid) {
            // Version 1.5.30 packs to 65536 + 1280 + 30 = 66846; each part takes its own byte, so
            // comparing packed values orders by major, then minor, then patch.
            return (major << 16) + (minor << 8) + patch;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Version components are out of range: ");
        sb.append(major);
        sb.append('.');
        sb.append(minor);
        sb.append('.');
        sb.append(patch);
        // Version(256, 0, 0) fails with the message "Version components are out of range:
        // 256.0.0".
        throw new IllegalArgumentException(sb.toString());
    }

    public int compareTo(Version other) {
        Intrinsics.checkNotNull(other, "other");
        // Packed values lie between 0 and 0xFFFFFF, so the subtraction cannot overflow and its
        // sign gives the order.
        return this.packed - other.packed;
    }

    public boolean equals(Object obj) {
        Version version;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Version)) {
            version = null;
        } else {
            version = (Version) obj;
        }
        if (version == null || this.packed != version.packed) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.packed;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.major);
        sb.append('.');
        sb.append(this.minor);
        sb.append('.');
        sb.append(this.patch);
        return sb.toString();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
