/*
 * Builds a vCard update element named "x" in the vcard-temp:x:update namespace by string appends,
 * adding photo and name children only when those fields are non-null.
 */
package com.sn.shome.lib.connect.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class VCardUpdate implements PacketExtension
{
    private String photo;
    private String name;

    public VCardUpdate()
    {

    }

    @Override
    public String getElementName()
    {
        return "x";
    }

    public void setPhoto(String photo)
    {
        this.photo = photo;
    }

    @Override
    public String getNamespace()
    {
        return "vcard-temp:x:update";
    }

    @Override
    public String toXML()
    {
        StringBuilder buf = new StringBuilder();

        buf.append("<").append(this.getElementName()).append(" xmlns=\"").append(this.getNamespace()).append("\">");

        // Values are appended without escaping, so the photo string must already be XML-safe.
        // Example: photo "abc" gives <x xmlns="vcard-temp:x:update"><photo>abc</photo></x>.
        if (this.photo != null)
        {
            buf.append("<photo>").append(this.photo).append("</photo>");
        }

        if (this.name != null)
        {
            buf.append("<name>").append(this.name).append("</name>");
        }

        buf.append("</").append(this.getElementName()).append(">");

        return buf.toString();
    }

}
