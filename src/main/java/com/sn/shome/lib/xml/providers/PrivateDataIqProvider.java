package com.sn.shome.lib.xml.providers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.parse.provider.alarm.EpsProvider;
import com.sn.shome.lib.parse.provider.alarm.PrivateDataProvider;
import com.sn.shome.lib.xmpp.provider.ProfileProvider;
import com.sn.shome.lib.xmpp.provider.RecordingProvider;
import com.sn.shome.lib.xmpp.provider.UpgradeProvider;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Sends an element to one of five parsers according to the name of its first child tag. The
 * constructor builds the name table. Method a steps the parser onto the child, findProvider picks
 * the matching parser and that parser's result becomes the result. Unmatched names are logged and
 * give null through UnknownPrivateDataIqProvider.
 */
public class PrivateDataIqProvider implements b_2 {
    private static String TAG = PrivateDataIqProvider.class.getCanonicalName();

    /**
     * Written only in the constructor; each lookup reads it with the exact child tag name, e.g.
     * "eps" reaches EpsProvider.
     */
    private Map providers;

    public PrivateDataIqProvider() {
        providers = new HashMap();
        providers.put("_niOdlT", new UpgradeProvider());
        providers.put("_niNma", new ProfileProvider());
        providers.put("_niIPCStT", new RecordingProvider());
        providers.put("eps", new EpsProvider());
        providers.put("_pivatedata_conf", new PrivateDataProvider());
    }

    private b_2 findProvider(String key) {
        b_2 provider = (b_2) providers.get(key);
        if (provider == null) {
            LogUtils.debug(TAG, "unable to find the IQProvider of " + key);
            // The fallback is created per miss and ignores the parser, so the call returns null
            // with the parser still on the unmatched child tag.
            provider = new UnknownPrivateDataIqProvider(this);
        }

        return provider;
    }

    @Override
    public g a(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Assumes the parser is on the outer start tag; after nextTag it stands on the child whose
        // name is looked up.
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
