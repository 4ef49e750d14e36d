/*
 * Reads the children of a gateway query element into one GwQuery, choosing a parser for each child
 * by its element name. The constructor fills a name-to-parser map once. Method a reads pull
 * events, hands every named start tag to getProvider(name).parse and adds each non-null result to
 * the query in document order, stopping at the end tag named q. Parsers that read only attributes
 * leave the pull parser on their start tag, so the loop goes on to see their nested tags too. The
 * list parsers consume events up to their own closing tag.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.GwQuery;
import com.sn.shome.lib.gateway.packet.XmlElement;
import com.sn.shome.lib.xml.EpsParser;
import com.sn.shome.lib.xml.EpsTimeParser;
import com.sn.shome.lib.xml.ProjectParser;
import com.sn.shome.lib.xml.StudyParser;
import com.sn.shome.lib.xml.TimerParser;
import com.sn.shome.lib.xml.VirtualUnitParser;
import com.sn.shome.lib.xmpp.provider.linkage.LinkActionParser;
import com.sn.shome.lib.xmpp.provider.linkage.LinkageParser;
import com.sn.shome.lib.xmpp.provider.linkage.SensorParser;
import com.sn.shome.lib.comment.parser.DefinitionIQProvider;
import com.sn.shome.lib.comment.parser.FileIQProvider;
import com.sn.shome.lib.comment.parser.IpcStatusIQProvider;
import com.sn.shome.lib.comment.parser.MediaCallIQProvider;
import com.sn.shome.lib.comment.parser.MediaFileIQProvider;
import com.sn.shome.lib.comment.parser.MediaIndexTableIQProvider;
import com.sn.shome.lib.comment.parser.MediaResultIQProvider;
import com.sn.shome.lib.comment.parser.MediaVisitIQProvider;
import com.sn.shome.lib.comment.parser.ObjectAttributesIQProvider;
import com.sn.shome.lib.comment.parser.OdlIQProvider;
import com.sn.shome.lib.comment.parser.PlainAttributesIQProvider;
import com.sn.shome.lib.comment.parser.SimpleAttributesIQProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IqParser implements org.jivesoftware.smack.d.a_2 {

    private static String TAG = IqParser.class.getCanonicalName(); 
    /**
     * Maps an element name to the ElementParser used for it. Each parser is created once per
     * IqParser and reused for every query, so any state a parser keeps in fields lasts across
     * calls.
     */
    private Map providers;

    /**
     * Keys must match child element names exactly, because lookup is a plain HashMap get on the
     * name that getName returns.
     */
    public IqParser()
    {
        providers = new HashMap();
        providers.put("_gwDevinf", new DevInfoProvider());
        providers.put("_gwSysinfo", new SysinfoProvider());
        providers.put("_gwWebConf", new WebConfProvider());
        providers.put("_gwWlConf", new WlConfProvider());
        providers.put("_gwWanConf", new WanConfProvider());
        providers.put("_gwRdatT", new RdatProvider());
        providers.put("_gwRstT", new RstProvider());
        providers.put("_shSensorT", new SensorParser());
        providers.put("_shLinkageT", new LinkActionParser());
        providers.put("_niOdlT", new OdlIQProvider());
        providers.put("_niMedFileT", new MediaFileIQProvider());
        providers.put("_niMedVisT", new MediaVisitIQProvider());
        providers.put("_niMedResT", new MediaResultIQProvider());
        providers.put("_niNma", new ObjectAttributesIQProvider());
        providers.put("_niIPCStT", new IpcStatusIQProvider());
        providers.put("_niFolder", new PlainAttributesIQProvider());
        providers.put("_niFileT", new FileIQProvider());
        providers.put("_niDisk", new SimpleAttributesIQProvider());
        providers.put("_niDefT", new DefinitionIQProvider());
        providers.put("_gwScore", new ScoreProvider());
        providers.put("_niMedCalT", new MediaCallIQProvider());
        providers.put("_niMedIdT", new MediaIndexTableIQProvider());
        providers.put("_gwDwifiT", new WifiProvider());
        
        providers.put("eps", new EpsParser());
        providers.put("timer", new TimerParser());
        providers.put("epstime", new EpsTimeParser());
        providers.put("virtualunit", new VirtualUnitParser());
        providers.put("irstudy", new StudyParser());
        providers.put("_shCLampPrjT", new ProjectParser());
        providers.put("linkage", new LinkageParser());
    }

    // falls back to a parser that yields nothing for unknown element names
    private ElementParser getProvider(String s)
    {
        ElementParser iqprovider = (ElementParser)providers.get(s);
        if(iqprovider == null)
        {
            LogUtils.debug(TAG, "unable to find the IQProvider of " + s);
            // Each miss logs a message and builds a new instance rather than sharing one fallback;
            // its parse returns null, so the element is skipped without error.
            iqprovider = new UnknownIqProvider(this);
        }
        return iqprovider;
    }

    @Override
    public org.jivesoftware.smack.c.d a(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        GwQuery gwquery = new GwQuery();
        boolean flag = false;
        // 2 = START_TAG, 3 = END_TAG; reads child elements until </q>
        while(!flag)
        {
            int i = xmlpullparser.next();
            String s = xmlpullparser.getName();
            if(i == 2)
            {
                if(s != null)
                {
                    // The chosen parser gets the pull parser positioned on this start tag, and
                    // whatever position it leaves it in is where the next iteration continues.
                    XmlElement packetextension = getProvider(s).parse(xmlpullparser);
                    if(packetextension != null)
                        gwquery.addElements(packetextension);
                }
                continue;
            }
            // End tags with other names, including those of nested children, are ignored, so only
            // the closing q ends the loop.
            if(i == 3 && s.equals("q"))
                flag = true;
        }
        return gwquery;
    }
}
