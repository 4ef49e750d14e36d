/*
 * Smack packet extension for an out-of-band data element named "x" in the jabber:x:oob namespace,
 * carrying one URL. setUrl wraps the string in a UrlHolder, toXML writes it out through an XmlPull
 * serializer, and getUrl reads it back from the holder.
 */
package com.sn.shome.lib.connect.extension;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.packet.PacketExtension;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class OutOfBand implements PacketExtension
{
    /**
     * Null until setUrl runs; each call to setUrl replaces the holder, so only the latest URL is
     * kept.
     */
    private UrlHolder link;

    public OutOfBand()
    {
        
    }
    
    @Override
    public String getElementName()
    {
        return "x";
    }

    public void setUrl(String url)
    {
        this.link = new UrlHolder(url);
    }

    @Override
    public String getNamespace()
    {
        return "jabber:x:oob";
    }

    @Override
    public String toXML()
    {
        // The url child is written only after setUrl. It goes out as element text, so the
        // serializer escapes it. Example: "a&b" gives <url>a&amp;b</url>.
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
            // xmlns goes out as a plain attribute with a null namespace, not as a namespace
            // declaration.
            serializer.attribute(null, "xmlns", this.getNamespace());
            if (this.link != null)
            {
                serializer.startTag(null, "url");
                serializer.text(this.link.url);
                serializer.endTag(null, "url");
            }
            serializer.endTag(null, this.getElementName());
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
        // Null when one of the caught exceptions stops serialization; the stack trace is only
        // printed.
        return xml;
    }

    /**
     * Precondition: setUrl has been called, since link is dereferenced directly here.
     */
    public String getUrl()
    {
        return this.link.getUrl();
    }

    /**
     * Inner non-static class, so each holder belongs to an OutOfBand instance; it only stores the
     * string.
     */
    class UrlHolder
    {
        private String url;

        public UrlHolder(String url)
        {
            super();
            this.url = url;
        }

        public String getUrl()
        {
            return url;
        }

    }
}
