/*
 * Returns a TicketPacket holding the text of a ticket element, reading until a q end tag. Both
 * names are matched ignoring case. Later ticket elements overwrite earlier ones; without one, the
 * ticket stays unset.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.TicketPacket;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TicketProvider implements org.jivesoftware.smack.d.a_2 {

	private d parseTicket(XmlPullParser parser) throws IOException, XmlPullParserException {
        TicketPacket packet = new TicketPacket();

        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equalsIgnoreCase("ticket")) {
                    // nextText stops on the ticket end tag, which is why only q is checked in the
                    // END_TAG branch.
                    String ticket = parser.nextText();
                    packet.setTicket(ticket);
                }
            }else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equalsIgnoreCase("q")) {
                    done = true;
                }
            }
        }

        return packet;
    }


	@Override
	public d a(XmlPullParser parser) throws IOException, XmlPullParserException {
		return parseTicket(parser);
	}

}
