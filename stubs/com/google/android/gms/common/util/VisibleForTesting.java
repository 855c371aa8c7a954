// Stand-in for Play services' VisibleForTesting annotation (wider access only for tests).
package com.google.android.gms.common.util;

public @interface VisibleForTesting {
}
