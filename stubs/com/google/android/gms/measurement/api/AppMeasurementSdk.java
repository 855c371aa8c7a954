// Stand-in for Play services' measurement SDK: keeps whether data collection is on; sends nothing.
package com.google.android.gms.measurement.api;

public class AppMeasurementSdk {
    private boolean enabled;

    public AppMeasurementSdk(boolean enabled) {
        this.enabled = enabled;
    }

    /** Turns data collection on or off. */
    public void zza(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
