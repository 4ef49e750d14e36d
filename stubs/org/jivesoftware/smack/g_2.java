// Stand-in for the Smack 3.x client library (modified fork, short names): ConnectionListener,
// told when the connection closes, normally or on an error.
package org.jivesoftware.smack;

/**
 * Smack's ConnectionListener also has three reconnection callbacks.
 */
public interface g_2 {
    void connectionClosed();

    void connectionClosedOnError(Exception e);
}
