// Stand-in for Smack 3.x org.jivesoftware.smack.provider.PacketExtensionProvider (real name;
// ProviderManager d.c takes it beside the short d.b_2).
package org.jivesoftware.smack.provider;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParser;

public interface PacketExtensionProvider {
    PacketExtension parseExtension(XmlPullParser parser) throws Exception;
}
