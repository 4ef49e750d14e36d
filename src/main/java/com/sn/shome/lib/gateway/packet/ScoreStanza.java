/*
 * Builds a _gwScore element for a gateway score request or reply. Properties stored with
 * setProperty become attributes, written after an optional op attribute and an optional col
 * attribute that joins ScoreField values with &. toXml returns the element text, or null after
 * printing the stack trace if the serializer cannot be created or writing fails.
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

import com.sn.shome.lib.gateway.GatewayKeys.ScoreField;

/***
 * 
 *   网关评分
 */
public class ScoreStanza implements XmlElement {

    public String getElementName() {
        return "_gwScore";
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
     * Setting the same key twice keeps only the last value, since the map holds one value per key.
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
            // Trailing & removal: one column x gives x&, trimmed to x. The size check keeps
            // substring from running on an empty buffer, where length - 1 would be -1.
            if (this.columns.size() > 0) {
                StringBuffer cols = new StringBuffer();
                for (ScoreField col : (List<ScoreField>) this.columns) {
                    cols.append(col.getValue()).append("&");
                }
                serializer.attribute(null, "col", cols.toString().substring(0, cols.length() - 1));
            }
            // Property attributes follow op and col; their relative order follows HashMap
            // iteration, not insertion.
            for (Iterator iterator = this.properties.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry instance = (Map.Entry) iterator.next();
                serializer.attribute(null, (String) instance.getKey(), (String) instance.getValue());
            }
            serializer.endTag(null, this.getElementName());
            serializer.endDocument();
            // No startDocument call was made, so the returned text has no XML declaration in front
            // of the element.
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
        return null;
    }

}
