// Stand-in for the Smack 3.x client library (modified fork, short names): util.dns.HostAddress,
// a host and port; a() host, b() port.
package org.jivesoftware.smack.g.b;

public class b_2 {
    private final String host;
    private final int port;

    public b_2(String host, int port) {
        this.host = host;
        // Unlike Smack, there is no null or port-range check.
        this.port = port;
    }

    public String a() { return host; }

    public int b() { return port; }

    @Override
    public String toString() { return host + ":" + port; }
}
