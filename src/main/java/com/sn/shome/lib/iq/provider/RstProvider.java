/*
 * Reads a result list element into a ResultStanza, one ResultEntry per child i element. parseRst
 * walks pull events from the start tag to the end tag named _gwRstT. It parses an entry at each i
 * start tag and adds it at the matching i end tag. parseRstItem copies every non-empty StatusField
 * attribute of the current element without moving the parser.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.StatusField;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.ResultStanza;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.io.IOException;
import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RstProvider implements ElementParser
{

    private ResultStanza parseRst(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        ResultStanza resultstanza = new ResultStanza();
        com.sn.shome.lib.gateway.packet.ResultStanza.ResultEntry resultentry1 = parseRstItem(xmlpullparser);
        com.sn.shome.lib.gateway.packet.ResultStanza.ResultEntry resultentry = resultentry1;
        for(boolean flag = false; !flag;)
        {
            int i = xmlpullparser.next();
            String s = xmlpullparser.getName();
            // 2 and 3 are the XmlPullParser START_TAG and END_TAG codes; other events, such as
            // text, are passed over.
            if(i == 2)
            {
                if("i".equals(s))
                    resultentry = parseRstItem(xmlpullparser);
                continue;
            }
            if(i != 3)
                continue;
            if("i".equals(s))
            {
                // An i with no non-empty known attributes parses to null and adds nothing, so the
                // entry count can be lower than the number of i elements.
                if(resultentry != null)
                    resultstanza.addEntry(resultentry);
                continue;
            }
            if("_gwRstT".equals(s))
                flag = true;
        }

        return resultstanza;
    }

    private ResultStanza.ResultEntry parseRstItem(XmlPullParser xmlpullparser)
    {
        boolean flag = false;
        com.sn.shome.lib.gateway.packet.ResultStanza.ResultEntry resultentry = new ResultStanza.ResultEntry();
        for(Iterator<StatusField> iterator = EnumSet.allOf(StatusField.class).iterator(); iterator.hasNext();)
        {
            StatusField statusfield = (StatusField)iterator.next();
            // Only null or zero-length values are skipped. Values are stored untrimmed, and null
            // is returned when no StatusField attribute had one.
            if(xmlpullparser.getAttributeValue("", statusfield.getValue()) == null || xmlpullparser.getAttributeValue("", statusfield.getValue()).length() == 0)
                continue;
            resultentry.setValue(statusfield.getValue(), xmlpullparser.getAttributeValue("", statusfield.getValue()));
            flag = true;
        }

        if(flag)
            return resultentry;
        else
            return null;
    }

    @Override
    public XmlElement parse(XmlPullParser xmlpullparser)
        throws IOException, XmlPullParserException
    {
        return parseRst(xmlpullparser);
    }
}
