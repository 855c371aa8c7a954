/*
 * Lets the screen on top hear, through one callback, that the connection is lost.
 */
package app.player;

/** The screen on top while connected (NetworkHub.eventListener): told when the connection ends. */
public interface EventListener {
    void onConnectionLost();
}
