/*
 * Lets the active lobby or table screen receive queued server notices and hear that the session
 * has closed.
 */
package app.player;

import app.core.AppHelper;

/** The lobby or table screen (NetworkHub.connectionListener): server notices and the session's end. */
public interface ConnectionListener {
    void queueEvent(AppHelper.Notice msg);

    void onSessionClosed();
}
