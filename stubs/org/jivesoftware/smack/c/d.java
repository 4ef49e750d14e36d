// Stand-in for the Smack 3.x client library (modified fork, short names): IQ. Subclasses write
// their child element in a(); a_2 is the short name of IQ.Type.
package org.jivesoftware.smack.c;

import org.jivesoftware.smack.packet.IQ;

public abstract class d extends IQ {
    public abstract String a();

    /** The namespace of the child element, where a subclass names it. */
    public String f_() {
        return null;
    }

    @Override
    public String getChildElementXML() {
        return a();
    }

    public static class a_2 extends IQ.Type {
        protected a_2(String value) {
            super(value);
        }
    }
}
