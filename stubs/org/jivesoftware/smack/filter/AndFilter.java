// Stand-in for Smack 3.x org.jivesoftware.smack.filter.AndFilter: the real-named twin of b.a_2.
package org.jivesoftware.smack.filter;

public class AndFilter extends org.jivesoftware.smack.b.a_2 {
    public AndFilter(PacketFilter... filters) {
        super(filters);
    }
}
