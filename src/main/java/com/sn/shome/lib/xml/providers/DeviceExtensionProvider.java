/*
 * Chooses a parser from a table of nine child tag names and returns whatever that parser builds
 * for the element. The constructor fills the table. Method a steps onto the first child tag, and
 * findProvider maps that tag's name to a parser, falling back to UnknownDeviceExtensionProvider.
 * Several entries are attribute-only parsers from this package, such as DeviceMacProvider and
 * LinkConfProvider, which read the child's attributes at the position a leaves them.
 */
package com.sn.shome.lib.xml.providers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.parse.provider.device.DeviceProvider;
import com.sn.shome.lib.parse.provider.device.LinkageProvider;
import com.sn.shome.lib.parse.provider.device.NameItemProvider;
import com.sn.shome.lib.xmpp.provider.AudioConfigProvider;
import com.sn.shome.lib.xmpp.provider.UpgradeProvider;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceExtensionProvider implements b_2 {
    private static String TAG = DeviceExtensionProvider.class.getCanonicalName();

    /**
     * Raw map from tag name to parser; entries are cast back when read, and only the constructor
     * writes to it.
     */
    private Map providers;

    public DeviceExtensionProvider() {
        providers = new HashMap();

        // Each key must match the child tag name exactly; for example <_gwFWConf FW=.../> reaches
        // FirmwareConfProvider.
        providers.put("_gwRdatT", new DeviceMacProvider());
        providers.put("_gwWlConf", new LinkConfProvider());
        providers.put("_gwDevinf", new GatewayUpgradeProvider());
        providers.put("_swDevinf", new NameItemProvider());
        providers.put("_niOdlT", new UpgradeProvider());
        providers.put("_niDefT", new AudioConfigProvider());
        providers.put("_shSensorT", new DeviceProvider());
        providers.put("_shLinkageT", new LinkageProvider());
        providers.put("_gwFWConf", new FirmwareConfProvider());
    }

    private b_2 findProvider(String key) {
        b_2 provider = (b_2) providers.get(key);
        // No entry for the name: one debug line, then a fallback object that returns null, so the
        // whole element parses to null.
        if (provider == null) {
            LogUtils.debug(TAG, "unable to find the ExtensionProvider of " + key);
            provider = new UnknownDeviceExtensionProvider(this);
        }

        return provider;
    }


    @Override
    public g a(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Moves from the outer start tag to the next tag so that its name, not the outer one,
        // drives the lookup.
        parser.nextTag();
        String elementName = parser.getName();

        g extension = null;
        if (elementName != null) {
            b_2 provider = findProvider(elementName);
            extension = provider.a(parser);
        }

        return extension;
    }
}
