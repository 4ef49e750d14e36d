// Stand-in for the Smack 3.x client library (modified fork, short names): util.dns.DNSResolver,
// which looks up a service's SRV records.
package org.jivesoftware.smack.g.b;

import java.util.List;

public interface a_2 {
    List<c> a(String name);
}
