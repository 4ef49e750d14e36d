// Stand-in for the Smack 3.x extensions (smackx, modified fork, short names):
// ping.provider.PingProvider.
package org.jivesoftware.a.b.b;

import org.xmlpull.v1.XmlPullParser;

public class a_2 implements org.jivesoftware.smack.d.a_2 {
    public org.jivesoftware.smack.c.d a(XmlPullParser parser) throws Exception {
        return new org.jivesoftware.a.b.a.a_2();
    }
}
