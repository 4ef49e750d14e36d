/*
 * Smack packet extension for an XMPP bits-of-binary "data" element in the urn:xmpp:bob namespace,
 * filled through setters and written out by toXML.
 */
package com.sn.shome.lib.connect.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class BobData implements PacketExtension
{
    private String cid;
    private String type = null;
    private String content = null;

    public BobData()
    {

    }

    @Override
    public String getElementName()
    {
        return "data";
    }

    public void setType(String type)
    {
        this.type = type;
    }

    @Override
    public String getNamespace()
    {
        return "urn:xmpp:bob";
    }

    public void setCid(String cid)
    {
        this.cid = cid;
    }

    @Override
    public String toXML()
    {
        // Built by plain string appends with no escaping, so type, cid and content must already be
        // XML-safe, and a null field is written as the text null. Example: type "image/png", cid
        // "c1" and content "abc" give <data xmlns="urn:xmpp:bob" type="image/png"
        // cid="c1">abc</data>.
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(this.getElementName()).append(" xmlns=\"").append(this.getNamespace());
        buf.append("\" type=\"").append(this.getType()).append("\" cid=\"").append(this.getCid()).append("\">");
        buf.append(this.getContent());
        buf.append("</").append(this.getElementName()).append(">");
        return buf.toString();
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getType()
    {
        return type;
    }

    public String getCid()
    {
        return cid;
    }

    public String getContent()
    {
        return content;
    }

}
