// Stand-in for Firebase's event subscriber: the caller hands one in and delivers each published event
// of a type to the handlers subscribed to it.
package events;

import java.util.concurrent.Executor;

public interface EventSubscriber {
    <T> void subscribe(Class<T> type, Executor executor, Handler<? super T> handler);

    interface Handler<T> {
        void handle(Event<T> event);
    }

    interface Event<T> {
        T getPayload();
    }
}
