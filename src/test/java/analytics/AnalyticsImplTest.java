package analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;

import events.EventSubscriber;
import settings.DataCollectionChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsImplTest {
    private EventSubscriber.Handler<? super DataCollectionChange> handler;

    @Test
    public void oneConnectorFollowsDataCollectionChanges() {
        EventSubscriber subscriber = new EventSubscriber() {
            @SuppressWarnings("unchecked")
            public <T> void subscribe(Class<T> type, java.util.concurrent.Executor executor, Handler<? super T> h) {
                handler = (Handler<? super DataCollectionChange>) h;
            }
        };
        FirebaseApp app = new FirebaseApp(true, true);
        AnalyticsConnector connector = AnalyticsImpl.getInstance(app, RuntimeEnvironment.getApplication(), subscriber);
        assertSame(connector, AnalyticsImpl.getInstance(app, RuntimeEnvironment.getApplication(), subscriber));
        assertTrue(((AnalyticsImpl) connector).sdk.isEnabled());

        handler.handle(() -> new DataCollectionChange(false));
        assertFalse(((AnalyticsImpl) connector).sdk.isEnabled());
    }
}
