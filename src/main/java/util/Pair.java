/*
 * Holds two immutable values of any type, null allowed, with value-based equality, hashing and a
 * "(first, second)" string form; component1 and component2 return the same fields as the getters.
 */
package util;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A component1() {
        return this.first;
    }

    public final B component2() {
        return this.second;
    }

    public final A getFirst() {
        return this.first;
    }

    public final B getSecond() {
        return this.second;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Intrinsics.areEqual treats two nulls as equal and otherwise uses equals, so Pair(null,
        // x) matches another Pair(null, x).
        if ((o instanceof Pair) && Intrinsics.areEqual(this.first, ((Pair) o).first) && Intrinsics.areEqual(this.second, ((Pair) o).second)) {
            return true;
        }
        return false;
    }

    public int hashCode() {
        int firstHash;
        A a = this.first;
        int secondHash = 0;
        if (a != null) {
            firstHash = a.hashCode();
        } else {
            firstHash = 0;
        }
        // Null parts hash as 0; Pair(1, 2) yields 1 * 31 + 2 = 33.
        int firstPart = firstHash * 31;
        B b = this.second;
        if (b != null) {
            secondHash = b.hashCode();
        }
        return firstPart + secondHash;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('(');
        sb.append(this.first);
        sb.append(", ");
        sb.append(this.second);
        sb.append(')');
        return sb.toString();
    }
}
