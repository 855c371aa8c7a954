// Stand-in for Play services' KeepForSdk annotation (marks members the SDK keeps public).
package com.google.android.gms.common.annotation;

public @interface KeepForSdk {
}
