// Stand-in for the Smack 3.x client library (modified fork, short names):
// PacketExtensionProvider. a() parses one extension element of a stanza.
package org.jivesoftware.smack.d;

import java.io.IOException;

import org.jivesoftware.smack.c.g;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public interface b_2 {
    g a(XmlPullParser parser) throws IOException, XmlPullParserException;
}
