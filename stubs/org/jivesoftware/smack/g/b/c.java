// Stand-in for the Smack 3.x client library (modified fork, short names): util.dns.SRVRecord, a
// host address with priority (d()) and weight.
package org.jivesoftware.smack.g.b;

public class c extends b_2 {
    private final int priority;
    private final int weight;

    public c(String host, int port, int priority, int weight) {
        super(host, port);
        // Unlike Smack, there is no 0 to 65535 range check.
        this.priority = priority;
        this.weight = weight;
    }

    public int d() { return priority; }

    public int getWeight() { return weight; }
}
