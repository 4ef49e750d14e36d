/*
 * Produces a _gwSysinfo element holding system information as attributes. setProperty fills a map
 * whose entries are written after an optional op attribute and an optional col attribute built
 * from BindField values joined by &. toXml returns the element text, or null once a serializer
 * error has been printed.
 */
package com.sn.shome.lib.gateway.packet;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import com.sn.shome.lib.gateway.GatewayKeys.BindField;

/***
 *  系统信息
 */
public class SysInfoStanza implements XmlElement {

    public String getElementName() {
        return "_gwSysinfo";
    }


    /**
     * 获取或设置列
     */
    private List columns = new ArrayList();

    /**
     * 属性
     */
    private Map properties = new HashMap();


    private GwOperation.Action operation = null;


    private String namespace = "nq:m-p";


    /**
     * A later call with an existing key overwrites its value, so each key is written once.
     */
    public void setProperty(String key, String value) {
        this.properties.put(key, value);
    }


    @Override
    public String toXml() {
        final StringBuilder sb = new StringBuilder();
        final StringWriter writer = new StringWriter();
        final XmlSerializer serializer;
        try {
            serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            serializer.startTag(null, this.getElementName());
            if (this.operation != null) {
                serializer.attribute(null, "op", this.operation.toString());
            }
            // Example: BindField values a, b and c join to a&b&c&, and cutting the last character
            // leaves a&b&c. An empty list skips the attribute.
            if (this.columns.size() > 0) {
                StringBuffer cols = new StringBuffer();
                for (BindField col : (List<BindField>) this.columns) {
                    cols.append(col.getValue()).append("&");
                }
                serializer.attribute(null, "col", cols.toString().substring(0, cols.length() - 1));
            }

            // Attribute order comes from the HashMap and is not tied to the order of setProperty
            // calls.
            for (Iterator iterator = this.properties.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry instance = (Map.Entry) iterator.next();
                serializer.attribute(null, (String) instance.getKey(), (String) instance.getValue());
            }

            // endTag must use the same name as startTag; getElementName supplies both, so they
            // cannot drift apart.
            serializer.endTag(null, this.getElementName());
            serializer.endDocument();
            writer.flush();
            return sb.append(writer.toString()).toString();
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

        // Reached after any caught exception, so callers receive null rather than a partial
        // element.
        return null;
    }

}
