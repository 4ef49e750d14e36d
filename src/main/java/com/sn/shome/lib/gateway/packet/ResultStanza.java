/*
 * Serializes a table of result rows into a _gwRstT element. Each ResultEntry is a key/value map
 * added with addEntry. toXml writes an optional op attribute and an optional col attribute of
 * joined column names, then the rows. A single row is flattened into attributes of the root
 * element, while zero or several rows each become an i child element, so readers must accept both
 * shapes.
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

import com.sn.shome.lib.gateway.GatewayKeys.StatusField;

public class ResultStanza implements XmlElement {

    public String getElementName() {
        return "_gwRstT";
    }


    /**
     * 行信息
     */
    private List entries = new ArrayList();

    /**
     * Static, so entries can be created without a ResultStanza; setValue replaces any earlier
     * value for the same key.
     */
    public static class ResultEntry {
        private Map values = new HashMap();

        public void setValue(String key, String value) {
            this.values.put(key, value);
        }
    }

    public void addEntry(ResultEntry entry) {
        this.entries.add(entry);
    }

    /**
     * Read as StatusField values when joined; each value is followed by & and the last separator
     * is cut.
     */
    private List columns = new ArrayList();

    private GwOperation.Action operation = null;

    private String namespace = "ne:m-p";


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
            // Example: columns with values p and q give p&q&, trimmed to p&q. An empty list writes
            // no col attribute, and the size check keeps substring from being called with length -
            // 1 equal to -1.
            if (this.columns.size() > 0) {
                StringBuffer cols = new StringBuffer();
                for (StatusField col : (List<StatusField>) this.columns) {
                    cols.append(col.getValue()).append("&");
                }
                serializer.attribute(null, "col", cols.toString().substring(0, cols.length() - 1));
            }
            // With exactly one entry, its pairs land on _gwRstT itself and no i element is
            // written.
            if (this.entries.size() == 1) {
                final ResultEntry instance = (ResultEntry) this.entries.get(0);
                final Iterator iterator = instance.values.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry values = (Map.Entry) iterator.next();
                    serializer.attribute(null, (String) values.getKey(), (String) values.getValue());
                }
            } else {
                // Covers zero entries, which writes nothing here, and two or more, each in its own
                // i tag in insertion order.
                for (ResultEntry entry : (List<ResultEntry>) this.entries) {
                    serializer.startTag(null, "i");
                    for (Iterator iterator = entry.values.entrySet().iterator(); iterator.hasNext();) {
                        Map.Entry instance = (Map.Entry) iterator.next();
                        serializer.attribute(null, (String) instance.getKey(), (String) instance.getValue());
                    }
                    serializer.endTag(null, "i");
                }
            }
            serializer.endTag(null, this.getElementName());
            serializer.endDocument();
            writer.flush();
            // Reached only when no step threw; otherwise the catch blocks print the error and fall
            // through to return null.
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
