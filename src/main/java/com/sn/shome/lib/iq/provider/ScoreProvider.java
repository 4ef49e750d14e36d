/*
 * Copies the non-empty attributes of one score element into a ScoreStanza, one per ScoreField
 * constant and keyed by the attribute name, without moving the parser. parse forwards to
 * parseScoreAttributes.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.ScoreField;
import com.sn.shome.lib.gateway.packet.ElementParser;
import com.sn.shome.lib.gateway.packet.ScoreStanza;
import com.sn.shome.lib.gateway.packet.XmlElement;

import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class ScoreProvider implements ElementParser {

	private ScoreStanza parseScore(XmlPullParser xmlpullparser) {
		return parseScoreAttributes(xmlpullparser);
	}

	private ScoreStanza parseScoreAttributes(XmlPullParser xmlpullparser) {
		boolean flag = false;
		ScoreStanza scorestanza = new ScoreStanza();
        for(Iterator<ScoreField> iterator = EnumSet.allOf(ScoreField.class).iterator(); iterator.hasNext();)
        {
            ScoreField scorefield = (ScoreField)iterator.next();
            // Only null or zero-length values count as missing, so whitespace is kept as received.
            if(xmlpullparser.getAttributeValue("", scorefield.getValue()) == null || xmlpullparser.getAttributeValue("", scorefield.getValue()).length() == 0)
                continue;
            scorestanza.setProperty(scorefield.getValue(), xmlpullparser.getAttributeValue("", scorefield.getValue()));
            flag = true;
        }

		// Returning null when no field had a value lets IqParser leave the element out of the
		// query.
		if (flag) {
			return scorestanza;
		} else {
			return null;
		}
	}

	@Override
	public XmlElement parse(XmlPullParser xmlpullparser) {
		return parseScore(xmlpullparser);
	}
}
