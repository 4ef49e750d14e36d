/*
 * Wraps a geographic position in a q element whose xmlns is the value returned by f_, with a
 * nested location element. a() writes longitude and latitude as string attributes, plus the
 * trimmed address as a third attribute when one is present. Without a prior setLocation call the
 * location element is written with no attributes. Serialization errors are printed and produce
 * null.
 */
package com.sn.shome.lib.gateway.packet;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.sn.shome.lib.gateway.GatewayKeys.LocationField;
import com.sn.shome.lib.entity.GeoLocation;

/***
 * 
 *     位置信息
 */
public class LocationStanza extends org.jivesoftware.smack.c.d {


    /**
     * Null until setLocation is called; a null location still yields the q and location tags, just
     * without attributes.
     */
    private GeoLocation location = null;

    private String namespace = "nq:location";

    public String getElementName() {
        return "location";
    }

    /***
     * 设置坐标
     */
    public void setLocation(GeoLocation location) {
        this.location = location;
    }

 

    /**
     * 生成 q 元素，内含 location 元素
     */
    @Override
    public String a() {
        String ret = null;
        final StringBuilder sb = new StringBuilder();
        final StringWriter writer = new StringWriter();
        final XmlSerializer serializer;
        try {
            serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            serializer.startTag(null, "q");
            // Set as a plain attribute rather than through a namespace prefix, so the namespace
            // string appears verbatim on q.
            serializer.attribute(null, "xmlns", this.f_());
            serializer.startTag(null, this.getElementName());
            if (this.location != null) {
                // String.valueOf renders whatever getLongitude and getLatitude return in its
                // default text form.
                serializer.attribute(null, LocationField.longitude.getValue(), String.valueOf(this.location.getLongitude()));
                serializer.attribute(null, LocationField.latitude.getValue(), String.valueOf(this.location.getLatitude()));
                // Only the address is trimmed; a null address omits the position attribute
                // entirely.
                if (this.location.getAddress() != null)
                    serializer.attribute(null, LocationField.position.getValue(), this.location.getAddress().trim());
            }
            serializer.endTag(null, this.getElementName());
            // The inner tag must close before q, matching the nesting opened above.
            serializer.endTag(null, "q");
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


    @Override
    public String f_() {
        return this.namespace;
    }
}
