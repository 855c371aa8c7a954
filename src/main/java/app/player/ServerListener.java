/*
 * Gives the server-select screen callbacks for each login outcome: open the lobby, reset, show an
 * error, or hide progress.
 */
package app.player;

/** The server-select screen, told of the login steps by NetworkHub's dispatcher. */
public interface ServerListener {
    void openLobby();

    void resetLoginState();

    void scheduleErrorDialog();

    void dismissProgress();
}
