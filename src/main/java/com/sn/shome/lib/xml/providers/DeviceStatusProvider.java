/*
 * Reads the events of an element until its closing </e> tag and returns one MucExtension holding a
 * single item. A <destroy> child becomes a MucRoomConfig. A <presence> child becomes a
 * MucRoomAdmin when its res attribute is missing or empty, otherwise a MucRoomMember. The item is
 * stored only when </e> is reached. If several such children occur, the last one wins, and with
 * none the stored item is null.
 */
package com.sn.shome.lib.xml.providers;

import java.io.IOException;

import com.sn.shome.lib.connect.extension.system.MucExtension;
import com.sn.shome.lib.gateway.packet.GrantStanza;
import com.sn.shome.lib.gateway.packet.PresenceStanza;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.jivesoftware.smack.g.a_2;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceStatusProvider implements b_2 {
    @Override
    public g a(final XmlPullParser parser) throws IOException,
            XmlPullParserException {
        MucExtension mucExtension = new MucExtension();
        boolean done = false;
        // Holds the most recent parsed child; each destroy or presence tag replaces it.
        MucExtension.MucItem mucItem = null;

        while (!done) {
            // next also returns text and other events; the code acts only on start tags, plus the
            // </e> end tag that stops the loop.
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                if (elementName.equals("destroy")) {
                    String id = parser.getAttributeValue("", "a");
                    String dna = parser.getAttributeValue("", "dna");
                    String identity = parser.getAttributeValue("", "iden");
                    String deviceId = parser.getAttributeValue("", "did");
                    String time = parser.getAttributeValue("", "dt");

                    GrantStanza.Identity roomIdentity = null;

                    // iden must be a decimal integer, or Integer.valueOf throws
                    // NumberFormatException out of the method. A value of 1 maps to rooter and 2
                    // to device; any other number leaves the identity null.
                    switch (Integer.valueOf(identity)) {
                        case 1:
                            roomIdentity = GrantStanza.Identity.rooter;
                            break;
                        case 2:
                            roomIdentity = GrantStanza.Identity.device;
                            break;
                    }

                    mucItem = new MucExtension.MucRoomConfig(id, deviceId, roomIdentity, dna, time);
                } else if (elementName.equals("presence")) {
                    // Both candidates are built up front; the res check below decides which one is
                    // filled in and kept.
                    MucExtension.MucRoomAdmin mucRoomAdmin = new MucExtension.MucRoomAdmin();
                    MucExtension.MucRoomMember mucRoomMember = new MucExtension.MucRoomMember();

                    mucItem = mucRoomMember;

                    final String nickname = parser.getAttributeValue("", "nid");
                    final String type = parser.getAttributeValue("", "tp");
                    final String result = parser.getAttributeValue("", "res");
                    final String nickName = parser.getAttributeValue("", "na");
                    final String time = parser.getAttributeValue("", "dt");
                    final String dna = parser.getAttributeValue("", "dna");
                    final String deviceId = parser.getAttributeValue("", "did");
                    // memo is read as a plain String; when present it is replaced by the text
                    // built from the bytes of a_2.a.
                    String alias = parser.getAttributeValue("", "memo");

                    // the memo arrives encoded
                    if ( alias != null )
                    {
                        String em = new String(a_2.a(alias));
                        alias = em;
                    }

                    // Example: res absent or "" gives an admin item whose role is the decoded
                    // memo; res="1" gives a member whose role is AccessResult.allow.
                    if (null == result || result.length() <= 0) {//if it is room-admin
                        mucRoomAdmin.setNodeId(nickname);
                        mucRoomAdmin.setNickname(nickName);
                        mucRoomAdmin.setTime(time);
                        mucRoomAdmin.setJid(dna);
                        mucRoomAdmin.setDeviceId(deviceId);

                        mucRoomAdmin.setRole(alias);

                        // Every ActionType whose value equals tp is applied in turn, so with
                        // duplicate values the last constant in declaration order is kept; a
                        // missing tp leaves the member unset.
                        for (final PresenceStanza.ActionType temp : PresenceStanza.ActionType.values()) {
                            if (null != type && type.equals(temp.getValue())) {
                                mucRoomAdmin.setMember(temp);
                            }
                        }

                        mucItem = mucRoomAdmin;

                    } else {//room-member
                        mucRoomMember.setNodeId(nickname);
                        // A non-empty res that is not a number throws NumberFormatException.
                        // Numbers outside 0 to 2 leave the member's role unset.
                        switch (Integer.valueOf(result)) {
                            case 0:
                                mucRoomMember.setRole(GrantStanza.AccessResult.notAllow);
                                break;

                            case 1:
                                mucRoomMember.setRole(GrantStanza.AccessResult.allow);
                                break;

                            case 2:
                                mucRoomMember.setRole(GrantStanza.AccessResult.running);
                                break;

                        }

                        if (null != type && type.length() > 0) {
                            for (final PresenceStanza.ActionType temp : PresenceStanza.ActionType.values()) {
                                if (type.equals(temp.getValue())) {
                                    mucRoomMember.setMember(temp);
                                }
                            }
                        }

                        mucRoomMember.setNickname(nickName);
                        mucRoomMember.setTime(time);
                        mucRoomMember.setJid(dna);
                        mucRoomMember.setDeviceId(deviceId);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                // Only the end tag named e stores the item and stops the loop; other end tags,
                // such as </presence>, are passed over.
                if ("e".equals(elementName)) {
                    mucExtension.setItem(mucItem);

                    done = true;
                }
            }
        }

        return mucExtension;
    }
}
