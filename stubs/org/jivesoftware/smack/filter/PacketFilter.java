// Stand-in for Smack 3.x org.jivesoftware.smack.filter.PacketFilter: the filter every collector
// and listener is registered with.
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.c.f;

public interface PacketFilter {
    boolean accept(f packet);
}
