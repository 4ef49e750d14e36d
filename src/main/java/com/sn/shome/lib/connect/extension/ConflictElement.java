/*
 * Holds reason, jid, resource and text for a Smack packet extension named "e" in the "ne:conflict"
 * namespace; all four are set through setters, and only the reason can be read back.
 */
package com.sn.shome.lib.connect.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class ConflictElement implements PacketExtension
{
    private String reason;
    private String jid;
    private String resource;
    private String text;

    @Override
    public String getElementName()
    {
        return "e";
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    @Override
    public String getNamespace()
    {
        return "ne:conflict";
    }

    public void setJid(String jid)
    {
        this.jid = jid;
    }

    @Override
    public String toXML()
    {
        return null;
    }

    public void setResource(String resource)
    {
        this.resource = resource;
    }

    public String getReason()
    {
        return reason;
    }

    public void setText(String text)
    {
        this.text = text;
    }

}
