package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.concurrent.ConcurrentHashMap;

/** {@link AnalyticsConnector} implementation to interact with Analytics. */
public class AnalyticsImpl implements AnalyticsConnector {
  /**
   * volatile lets the unlocked first check see a fully built instance.
   */
  private static volatile AnalyticsConnector instance;

  @VisibleForTesting final AppMeasurementSdk sdk;

  /**
   * Initializes an {@link AnalyticsConnector} instance with an {@link AppMeasurementSdk}, if one is
   * not already instantiated.
   *
   * @param app {@link FirebaseApp} instance with which the Analytics instance needs to be
   *     initialized.
   * @param applicationContext Context to initialize Analytics instance with.
   * @param subscriber subscriber used to follow data collection changes.
   * @return non-null instance of {@link AnalyticsConnector}.
   */
  @KeepForSdk
  public static AnalyticsConnector getInstance(
      FirebaseApp app, Context applicationContext, Subscriber subscriber) {
    Preconditions.checkNotNull(app);
    Preconditions.checkNotNull(applicationContext);
    Preconditions.checkNotNull(subscriber);
    Preconditions.checkNotNull(applicationContext.getApplicationContext());

    // Double-checked so only the first call pays for the lock and the build.
    if (instance == null) {
      synchronized (AnalyticsImpl.class) {
        if (instance == null) {
          Bundle bundle = new Bundle(1);
          // Only when isDefaultApp() is true is the subscription added and the default from
          // isDataCollectionDefaultEnabled() passed in the bundle.
          if (app.isDefaultApp()) {
            subscriber.subscribe(
                DataCollectionDefaultChange.class, Runnable::run,
                event -> {
                  boolean isEnabled = event.getPayload().enabled;
                  // Holding the class lock makes a handler on another thread wait until instance
                  // is assigned below.
                  synchronized (AnalyticsImpl.class) {
                    ((AnalyticsImpl) Preconditions.checkNotNull(instance)).sdk.zza(isEnabled);
                  }
                });
            bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
          }

          // instance is assigned last, after the sdk is built, so readers never see a partial
          // object.
          instance = new AnalyticsImpl(zzee.zzg(applicationContext, null, null, null, bundle).zzd());
        }
      }
    }
    return instance;
  }

  AnalyticsImpl(AppMeasurementSdk sdk) {
    Preconditions.checkNotNull(sdk);
    this.sdk = sdk;
    new ConcurrentHashMap<>();
  }
}
