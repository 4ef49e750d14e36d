// Stand-in for the Smack 3.x client library (modified fork, short names): PacketCollector.
package org.jivesoftware.smack;

import org.jivesoftware.smack.filter.PacketFilter;

public class i extends PacketCollector {
    i(aa connection, PacketFilter filter) {
        super(connection, filter);
    }
}
