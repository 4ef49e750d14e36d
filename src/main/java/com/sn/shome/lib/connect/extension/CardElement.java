/*
 * Smack packet extension for a card element named "e" in the "ne:card" namespace, whose fields are
 * set one by one and turned into XML by toXML through an XmlPull serializer. Each non-null field
 * becomes an empty child element that carries its value in an attribute of the same name. The
 * photo nests its own type and data children in the same way. Photo is a plain holder for those
 * two strings.
 */
package com.sn.shome.lib.connect.extension;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CardElement implements PacketExtension
{
    private String nid = null;
    private Photo photo = null;
    private String type = null;
    private String description = null;
    private String name = null;
    private String invite = null;
    private String spare = null;

    public CardElement()
    {

    }

    @Override
    public String getElementName()
    {
        return "e";
    }

    public void setPhoto(Photo photo)
    {
        this.photo = photo;
    }

    public void setSpare(String spare)
    {
        this.spare = spare;
    }

    @Override
    public String getNamespace()
    {
        return "ne:card";
    }

    public void setInvite(String invite)
    {
        this.invite = invite;
    }

    @Override
    public String toXML()
    {
        // Stays null, and is returned as null, when any of the four caught exceptions interrupts
        // serialization; the stack trace is only printed.
        String xml = null;
        StringBuilder buf = new StringBuilder();
        StringWriter formXml = new StringWriter();
        XmlPullParserFactory pullFactory = null;
        XmlSerializer serializer = null;
        try
        {
            pullFactory = XmlPullParserFactory.newInstance();
            serializer = pullFactory.newSerializer();
            serializer.setOutput(formXml);
            serializer.startTag(null, this.getElementName());
            // xmlns is written as an ordinary attribute with no namespace, not as a namespace
            // declaration. The serializer escapes attribute values, unlike the string appends in
            // BobData.
            serializer.attribute(null, "xmlns", this.getNamespace());
            // Children follow a fixed order: nid, PHOTO, name, type, desc, invite. Example: nid
            // "7" and name "Hall" give an nid child with nid="7" followed by a name child with
            // name="Hall".
            if (this.nid != null)
            {
                serializer.startTag(null, "nid");
                serializer.attribute("", "nid", this.getNid());
                serializer.endTag(null, "nid");
            }
            if (this.photo != null)
            {
                // PHOTO is written whenever a Photo object is set, so a Photo with neither type
                // nor data still gives an empty PHOTO element.
                serializer.startTag(null, "PHOTO");
                if (this.photo.getType() != null)
                {
                    serializer.startTag(null, "TYPE");
                    serializer.attribute("", "TYPE", this.photo.getType());
                    serializer.endTag(null, "TYPE");
                }
                if (this.photo.getData() != null)
                {
                    serializer.startTag(null, "BINVAL");
                    // The image data goes into an attribute, so it is escaped as attribute text
                    // rather than written as element content.
                    serializer.attribute("", "BINVAL", this.photo.getData());
                    serializer.endTag(null, "BINVAL");
                }
                serializer.endTag(null, "PHOTO");
            }
            if (this.name != null)
            {
                serializer.startTag(null, "name");
                serializer.attribute("", "name", this.getName());
                serializer.endTag(null, "name");
            }
            if (this.type != null)
            {
                serializer.startTag(null, "type");
                serializer.attribute("", "type", this.getType());
                serializer.endTag(null, "type");
            }
            if (this.description != null)
            {
                serializer.startTag(null, "desc");
                serializer.attribute("", "desc", this.getDescription());
                serializer.endTag(null, "desc");
            }
            if (this.invite != null)
            {
                serializer.startTag(null, "invite");
                serializer.attribute("", "invite", this.getInvite());
                serializer.endTag(null, "invite");
            }
            serializer.endTag(null, this.getElementName());
            // endDocument completes the output before the StringWriter is read.
            serializer.endDocument();
            formXml.flush();
            buf.append(formXml.toString());
            xml = buf.toString();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        return xml;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getInvite()
    {
        return invite;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public void setNid(String nid)
    {
        this.nid = nid;
    }

    public String getDescription()
    {
        return description;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getNid()
    {
        return nid;
    }

    public String getType()
    {
        return type;
    }

    /**
     * Static nested class, so it can be built without a CardElement; toXML reads its
     * package-private fields through the getters.
     */
    public static class Photo
    {
        String type;
        String data;

        public Photo()
        {
        }

        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type;
        }

        public String getData()
        {
            return data;
        }

        public void setData(String data)
        {
            this.data = data;
        }

    }

}
