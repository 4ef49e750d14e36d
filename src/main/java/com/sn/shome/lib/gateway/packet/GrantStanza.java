/*
 * Builds a grant XML element carrying an optional node id, action type, access result and
 * identity, each as a short coded attribute. toXml writes only the non-null fields, maps the enums
 * to numeric strings, and returns null if serialization fails.
 */
package com.sn.shome.lib.gateway.packet;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class GrantStanza implements XmlElement {

    private AccessResult result;

    private Identity identity;

    /**
     * Encoded with PresenceStanza.ActionType values, so tp uses the same 1/2/3 codes as a presence
     * element.
     */
    private PresenceStanza.ActionType type;

    private String nodeId;


    public String getElementName() {
        return "grant";
    }

    @Override
    public String toXml() {
        // Stays null unless every serializer step succeeds.
        String ret = null;
        final StringBuilder sb = new StringBuilder();
        final StringWriter writer = new StringWriter();
        final XmlSerializer serializer;
        try {
            serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            serializer.startTag(null, this.getElementName());
            if (this.nodeId != null) {
                serializer.attribute(null, "nid", this.nodeId);
            }

            if (this.type != null) {
                serializer.attribute(null, "tp", this.type.getValue());
            }

            // allow becomes res=1, notAllow becomes res=0, and any other value, i.e. running,
            // becomes res=2.
            if (this.result != null) {
                if (result == AccessResult.allow) {
                    serializer.attribute(null, "res", "1");
                } else if (result == AccessResult.notAllow) {
                    serializer.attribute(null, "res", "0");
                } else {
                    serializer.attribute(null, "res", "2");
                }
            }

            // rooter becomes iden=1 and device becomes iden=2; the final branch writes 3 for any
            // other constant.
            if (this.identity != null) {
                if (this.identity == Identity.rooter) {
                    serializer.attribute(null, "iden", "1");
                } else if (identity == Identity.device) {
                    serializer.attribute(null, "iden", "2");
                } else {
                    serializer.attribute(null, "iden", "3");
                }
            }
            serializer.endTag(null, this.getElementName());
            // No startDocument was called, so the output has no XML declaration. endDocument
            // closes the grant tag and flushes.
            serializer.endDocument();
            writer.flush();
            ret = sb.append(writer.toString()).toString();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static enum AccessResult {
        /**
         * 允许
         */
        allow,
        /**
         * 禁止
         */
        notAllow,
        running;
    }

    public static enum Identity {
        /**
         * 路由器
         */
        rooter,

        /**
         * 设备
         */
        device;
    }
}
