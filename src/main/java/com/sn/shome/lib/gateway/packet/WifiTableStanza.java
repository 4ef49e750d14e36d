/*
 * Serializes a Wi-Fi table into a _gwDwifiT element. Rows are WifiEntry maps added through
 * addEntry. toXml writes an optional op attribute and a col attribute of SsidKey values joined by
 * &. It then emits a lone row as attributes of the root, and any other number of rows as i child
 * elements. Errors during serialization are printed and null is returned.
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

import com.sn.shome.lib.gateway.GatewayKeys.SsidKey;

public class WifiTableStanza implements XmlElement {


    /**
     * 获取或设置列
     */
    private List columns = new ArrayList();


    private GwOperation.Action operation = null;


    private String namespace = "nq:m-p";


    public String getElementName() {
        return "_gwDwifiT";
    }

    /**
     * 行信息
     */
    private List entries = new ArrayList();

    /**
     * An inner, non-static class, so each WifiEntry must be created through an existing
     * WifiTableStanza instance, e.g. table.new WifiEntry().
     */
    public class WifiEntry {

        private Map values = new HashMap();

        /**
         * Putting an existing key replaces its value; a row keeps one value per key.
         */
        public void setValue(String key, String value) {
            this.values.put(key, value);
        }
    }


    /**
     * Entries are kept in insertion order and written in that order when there are several.
     */
    public void addEntry(WifiEntry entry) {
        this.entries.add(entry);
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
            // For SsidKey values s and t the buffer becomes s&t&, trimmed to s&t. An empty list
            // writes no col attribute.
            if (this.columns.size() > 0) {
                StringBuffer cols = new StringBuffer();
                for (SsidKey col : (List<SsidKey>) this.columns) {
                    cols.append(col.getValue()).append("&");
                }
                serializer.attribute(null, "col", cols.toString().substring(0, cols.length() - 1));
            }
            // One row: its pairs are written straight onto _gwDwifiT, with no i element.
            if (this.entries.size() == 1) {
                final WifiEntry instance = (WifiEntry) this.entries.get(0);
                final Iterator iterator = instance.values.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry values = (Map.Entry) iterator.next();
                    serializer.attribute(null, (String) values.getKey(), (String) values.getValue());
                }
            } else {
                // No rows yields an empty _gwDwifiT; two or more rows each get an i tag with their
                // own attributes.
                for (WifiEntry entry : (List<WifiEntry>) this.entries) {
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
            // Returned only on success; on error the catch blocks print the trace and null is
            // returned below.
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
