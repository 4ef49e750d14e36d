/*
 * Picks a parser by the name of the first child tag of the current element and hands the parser to
 * it. The constructor maps seven child names to their parsers. Method a advances to the child and
 * findProvider resolves its name. The child parser's result, or null for an unmapped name, is the
 * result of the whole element.
 */
package com.sn.shome.lib.xml.providers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.parse.provider.device.DeviceProvider;
import com.sn.shome.lib.parse.provider.device.LinkageProvider;
import com.sn.shome.lib.xmpp.provider.CalendarProvider;
import com.sn.shome.lib.xmpp.provider.MediaFileListProvider;
import com.sn.shome.lib.xmpp.provider.PathProvider;
import com.sn.shome.lib.xmpp.provider.UpgradeProvider;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DataIqProvider implements b_2 {
    private static String TAG = DataIqProvider.class.getCanonicalName();

    /**
     * Lookup table filled only in the constructor; a name maps to one shared parser instance that
     * is reused on every call.
     */
    private Map providers;

    public DataIqProvider() {
        providers = new HashMap();
        providers.put("_gwRdatT", new DeviceMacProvider());
        providers.put("_niOdlT", new UpgradeProvider());
        providers.put("_niFileT", new PathProvider());
        providers.put("_niMedFileT", new MediaFileListProvider());
        providers.put("_shSensorT", new DeviceProvider());
        providers.put("_shLinkageT", new LinkageProvider());
        providers.put("_niMedCalT", new CalendarProvider());
    }

    private b_2 findProvider(String key) {
        b_2 provider = (b_2) providers.get(key);
        if (provider == null) {
            LogUtils.debug(TAG, "unable to find the IQProvider of " + key);
            // An unmapped name is logged and served by a fresh UnknownDataIqProvider, whose parse
            // step returns null without moving the parser.
            provider = new UnknownDataIqProvider(this);
        }

        return provider;
    }

    @Override
    public g a(XmlPullParser parser) throws IOException, XmlPullParserException {
        // The parser must sit on the outer start tag. nextTag moves it to the child, e.g.
        // <_niFileT .../>, so PathProvider sees the child's attributes rather than the outer
        // element's.
        parser.nextTag();
        String elementName = parser.getName();

        g iq = null;
        // When there is no name to look up, no child parser runs and null is returned.
        if (elementName != null) {
            b_2 provider = findProvider(elementName);
            iq = provider.a(parser);
        }

        return iq;
    }
}
