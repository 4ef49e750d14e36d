/*
 * Describes a presence element for a node. Setters store the node id, action type, invite text and
 * memo, and toXml writes each non-null one as an attribute of a single presence tag. ActionType
 * supplies the numeric codes used for the tp attribute. Any serialization exception is printed and
 * null is returned.
 */
package com.sn.shome.lib.gateway.packet;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PresenceStanza implements XmlElement {


    private String nodeId;

    private ActionType type;


    private String invite;


    private String memo;


    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public void setInvite(String invite) {
        this.invite = invite;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }


    public String getElementName() {
        return "presence";
    }

    @Override
    public String toXml() {
        String ret = null;
        final StringBuilder sb = new StringBuilder();
        final StringWriter writer = new StringWriter();
        final XmlSerializer serializer;
        try {
            serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            serializer.startTag(null, this.getElementName());
            // Unset fields are simply omitted, so an object with nothing set produces a bare
            // presence element.
            if (this.nodeId != null) {
                serializer.attribute(null, "nid", this.nodeId);
            }

            if (this.type != null) {
                serializer.attribute(null, "tp", this.type.getValue());
            }

            if (this.invite != null) {
                serializer.attribute(null, "invite", this.invite);
            }

            // The memo is not written as plain text. Its bytes, in the platform default charset,
            // are passed to org.jivesoftware.smack.g.a_2.a, and that call's result becomes the
            // attribute value.
            if (this.memo != null) {
                serializer.attribute(null, "memo", org.jivesoftware.smack.g.a_2.a(this.memo.getBytes()));
            }
            serializer.endTag(null, this.getElementName());
            serializer.endDocument();
            writer.flush();
            // No startDocument call precedes this, so the returned string begins at the presence
            // tag with no XML declaration.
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


    /**
     * Each constant carries the fixed code string sent in tp: add is 1, del is 2, remove is 3. The
     * constant names themselves never reach the XML.
     */
    public static enum ActionType {
        /**
         * 添加
         */
        add("1"),

        /**
         * 删除
         */
        del("2"),

        /**
         * 移除
         */
        remove("3");


        private String value;

        private ActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
