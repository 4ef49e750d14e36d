// Stand-in for Smack 3.x org.jivesoftware.smack.SmackConfiguration: the reply timeout (b() /
// a(int)) and the keep-alive interval (b(int)); z is the short twin.
package org.jivesoftware.smack;

public class SmackConfiguration {
    /**
     * These defaults are fixed; Smack 3.x reads these values from its smack-config.xml when the
     * class loads.
     */
    private static volatile int packetReplyTimeout = 5000;
    private static volatile int keepAliveInterval = 30000;

    protected SmackConfiguration() {
    }

    public static int b() { return packetReplyTimeout; }

    public static int getPacketReplyTimeout() { return b(); }

    public static void a(int timeout) {
        if (timeout <= 0) throw new IllegalArgumentException();
        packetReplyTimeout = timeout;
    }

    public static void setPacketReplyTimeout(int timeout) { a(timeout); }

    /** The keep-alive interval; the app sets 0 (off) and keeps alive with its own ping task. */
    public static void b(int interval) { keepAliveInterval = interval; }

    public static int getKeepAliveInterval() { return keepAliveInterval; }
}
