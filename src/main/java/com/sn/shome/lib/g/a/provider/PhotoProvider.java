/*
 * Fills a CardElement from the children of an "e" element. Lowercase elements set card fields
 * directly. Uppercase TYPE and BINVAL fill a Photo that a PHOTO start tag creates and the PHOTO
 * end tag attaches to the card.
 */
package com.sn.shome.lib.g.a.provider;

import com.sn.shome.lib.connect.extension.CardElement;
import com.sn.shome.lib.connect.extension.CardElement.Photo;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PhotoProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		CardElement cardElement = new CardElement();
		Photo photo = null;
		boolean done = false;
		int eventType;
		String elementName;
		
		while(!done) {
			eventType = parser.next();
			elementName = parser.getName();
			
			if(eventType == XmlPullParser.START_TAG) {
				// nextText leaves the parser on the element's end tag, so that tag never reaches
				// the END_TAG branch. A repeated element overwrites the earlier value.
				if("nid".equals(elementName)) {
					cardElement.setNid(parser.nextText());
				} else if("PHOTO".equals(elementName)) {
					photo = new Photo();
				} else if("TYPE".equals(elementName)) {
					// A TYPE or BINVAL seen before any PHOTO start is dropped, because photo is
					// still null.
					if(photo != null) {
						photo.setType(parser.nextText());
					}
				} else if("BINVAL".equals(elementName)) {
					if(photo != null) {
						photo.setData(parser.nextText());
					}
				} else if("name".equals(elementName)) {
					cardElement.setName(parser.nextText());
				} else if("type".equals(elementName)) {
					cardElement.setType(parser.nextText());
				} else if("desc".equals(elementName)) {
					cardElement.setDescription(parser.nextText());
				} else if("invite".equals(elementName)) {
					cardElement.setInvite(parser.nextText());
				} else if("dt".equals(elementName)) {
					cardElement.setSpare(parser.nextText());
				}
				
			} else if(eventType == XmlPullParser.END_TAG) {
				if("e".equals(elementName)) {
					done = true;
				} else if("PHOTO".equals(elementName)) {
					cardElement.setPhoto(photo);
				}
			}
		}
		
		return cardElement;
	}

}
