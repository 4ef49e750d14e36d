/*
 * Routes an element to a parser chosen by the name of its first child tag. The constructor fills a
 * map from child tag names to parser instances. Method a moves the parser onto that child,
 * findProvider looks up its name, and the chosen parser reads on from that position; its result is
 * returned as is. Names missing from the map end in a null result.
 */
package com.sn.shome.lib.xml.providers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.parse.provider.alarm.AlarmProvider;
import com.sn.shome.lib.parse.provider.device.DeviceProvider;
import com.sn.shome.lib.xmpp.provider.DeviceActionProvider;
import com.sn.shome.lib.xmpp.provider.FreeSpaceProvider;
import com.sn.shome.lib.xmpp.provider.UpgradeProvider;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlarmDeviceIqProvider implements b_2 {
    private static String TAG = AlarmDeviceIqProvider.class.getCanonicalName();

    /**
     * Keys are exact, case-sensitive tag names. The map is filled once in the constructor and only
     * read afterwards.
     */
    private Map providers;

    public AlarmDeviceIqProvider() {
        providers = new HashMap();
        providers.put("_gwDevinf", new GatewayUpgradeProvider());
        providers.put("_niDisk", new FreeSpaceProvider());
        providers.put("_ipcalarm", new DeviceActionProvider());
        providers.put("_niOdlT", new UpgradeProvider());
        providers.put("_shSensorT", new DeviceProvider());
        providers.put("alarm", new AlarmProvider());
    }

    private b_2 findProvider(String key) {
        b_2 provider = (b_2) providers.get(key);
        if (provider == null) {
            LogUtils.debug(TAG, "unable to find the IQProvider of " + key);
            // A new fallback is built on every miss and it yields null, so a first child such as
            // <foo> costs one debug log line and a null result.
            provider = new UnknownAlarmDeviceIqProvider(this);
        }

        return provider;
    }

    @Override
    public g a(XmlPullParser parser) throws IOException, XmlPullParserException {
        // nextTag skips whitespace and leaves the parser on the next tag. For a first child
        // <_niDisk .../> the key becomes _niDisk, and FreeSpaceProvider starts parsing on that
        // start tag.
        parser.nextTag();
        String elementName = parser.getName();

        g iq = null;
        if (elementName != null) {
            b_2 provider = findProvider(elementName);
            iq = provider.a(parser);
        }

        return iq;
    }
}
