// Stand-in for Play services' measurement client (zzee): builds the measurement SDK from its options.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class zzee {
    private final AppMeasurementSdk sdk;

    private zzee(Bundle options) {
        // Collection is on unless the options turn the default off.
        sdk = new AppMeasurementSdk(options == null || options.getBoolean("dataCollectionDefaultEnabled", true));
    }

    public static zzee zzg(Context context, String origin, String appId, String instanceId, Bundle options) {
        return new zzee(options);
    }

    public AppMeasurementSdk zzd() {
        return sdk;
    }
}
