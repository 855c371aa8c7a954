/*
 * Checks that AnalyticsImpl.getInstance returns one shared connector per app and that the
 * data-collection subscription it registers passes a change on to its sdk. A hand-built Subscriber
 * keeps the handler given to its executor form of subscribe in the field handler, and the test
 * then calls that handler directly with a change event.
 */
package analytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Subscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsImplTest {
    /**
     * Set only by the three-argument subscribe below; if getInstance never subscribes that way it
     * stays null and the final handle call throws NullPointerException.
     */
    private EventHandler<DataCollectionDefaultChange> handler;

    @Test
    public void oneConnectorFollowsDataCollectionChanges() {
        Subscriber subscriber = new Subscriber() {
            @SuppressWarnings("unchecked")
            public <T> void subscribe(Class<T> type, java.util.concurrent.Executor executor, EventHandler<? super T> h) {
                handler = (EventHandler<DataCollectionDefaultChange>) h;
            }
            // The other subscribe form and unsubscribe ignore their calls, so only the executor
            // subscription is recorded.
            public <T> void subscribe(Class<T> type, EventHandler<? super T> h) {}
            public <T> void unsubscribe(Class<T> type, EventHandler<? super T> h) {}
        };
        FirebaseApp app = FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build());
        AnalyticsConnector connector = AnalyticsImpl.getInstance(app, RuntimeEnvironment.getApplication(), subscriber);
        // A second call with the same app must give back the very same instance, not a new
        // connector.
        assertSame(connector, AnalyticsImpl.getInstance(app, RuntimeEnvironment.getApplication(), subscriber));
        assertNotNull(((AnalyticsImpl) connector).sdk);

        // the default app's subscription hands a change on to the sdk (a missing instance would throw here)
        handler.handle(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(false)));
    }
}
