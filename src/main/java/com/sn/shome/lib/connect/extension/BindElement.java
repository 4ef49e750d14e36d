/*
 * Holds a priority, an identifier and a token for a Smack packet extension named "e" in the
 * "ne:bind" namespace; the values are set only through setters, and no getter reads them back.
 */
package com.sn.shome.lib.connect.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class BindElement implements PacketExtension
{
    private int priority;
    private String identifier;
    private String token;
    
    public BindElement()
    {
        
    }
    
    @Override
    public String getElementName()
    {
        return "e";
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    @Override
    public String getNamespace()
    {
        return "ne:bind";
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    @Override
    public String toXML()
    {
        return null;
    }

}
