// Stand-in for the Smack 3.x client library (modified fork, short names): IQProvider. a() parses
// the child element of an IQ, the parser standing on its start tag.
package org.jivesoftware.smack.d;

import org.xmlpull.v1.XmlPullParser;

public interface a_2 {
    org.jivesoftware.smack.c.d a(XmlPullParser parser) throws Exception;
}
