// Stand-in for the Smack 3.x client library (modified fork, short names): AndFilter.
package org.jivesoftware.smack.b;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.c.f;
import org.jivesoftware.smack.filter.PacketFilter;

public class a_2 implements PacketFilter {
    private final List<PacketFilter> filters = new ArrayList<PacketFilter>();

    public a_2(PacketFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
    }

    /**
     * Unlike Smack's AndFilter, null filters are not rejected here.
     */
    public void a(PacketFilter filter) {
        filters.add(filter);
    }

    public boolean accept(f packet) {
        for (PacketFilter filter : filters) {
            if (!filter.accept(packet)) return false;
        }
        return true;
    }
}
