/*
 * Collects the PHOTO elements of a vCard into a VCardIq, ending at the vCard end tag. A PHOTO
 * start tag opens a new VCardPhoto, and the texts of TYPE and BINVAL fill it. The PHOTO end tag
 * adds the photo and clears the reference.
 */
package com.sn.shome.lib.providers;

import java.io.IOException;

import com.sn.shome.lib.iq.VCardIq;
import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VCardPhotoProvider implements org.jivesoftware.smack.d.a_2 {

    private VCardIq parseVCard(XmlPullParser parser) throws IOException, XmlPullParserException {
        VCardIq vCard = new VCardIq();
        // The mime type starts as the VCardIq default before any photo is read.
        vCard.setMimeType(vCard.getDefaultMimeType());

        VCardIq.VCardPhoto photo = null;

        boolean done = false;

        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("PHOTO")) {
                    photo = new VCardIq.VCardPhoto();
                } else if (parser.getName().equals("TYPE")) {
                    String type = parser.nextText();
                    // TYPE or BINVAL outside a PHOTO element is read and dropped, since photo is
                    // null then.
                    if (photo != null) {
                        photo.setType(type);
                    }
                } else if (parser.getName().equals("BINVAL")) {
                    String base64 = parser.nextText();
                    if (photo != null) {
                        photo.setBase64(base64);
                    }
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("vCard")) {
                    done = true;

                } else if (parser.getName().equals("PHOTO")) {
                    vCard.addPhoto(photo);
                    // Clearing photo keeps later TYPE or BINVAL elements from changing a photo
                    // already added.
                    photo = null;
                }
            }
        }

        return vCard;
    }

    @Override
    public d a(XmlPullParser parser) throws IOException, XmlPullParserException {

        return parseVCard(parser);
    }

}
