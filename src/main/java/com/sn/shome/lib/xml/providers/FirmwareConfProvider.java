/*
 * Builds a ProfileRequest from the current tag's attributes, reading FW as the profile name and a
 * as the profile id, without moving the parser.
 */
package com.sn.shome.lib.xml.providers;

import com.sn.shome.lib.connect.extension.system.ProfileRequest;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.xmlpull.v1.XmlPullParser;

public class FirmwareConfProvider implements b_2 {
    @Override
    public g a(XmlPullParser parser) {
        ProfileRequest profileRequest = new ProfileRequest();
        // getAttributeValue returns null for an absent attribute, so a missing FW or a passes null
        // to the setter.
        final String version = parser.getAttributeValue("", "FW");
        final String id = parser.getAttributeValue("", "a");
        profileRequest.setProfileName(version);
        profileRequest.setProfileId(id);
        return profileRequest;
    }
}
