/*
 * Serializes routing data rows into a _gwRdatT element, optionally tagged with Bid and Mac
 * attributes. RouteEntry holds one row as a key/value map and is Comparable, so callers can sort a
 * list of rows by dataSeq from largest to smallest. toXml writes op, a col list of joined
 * DataField names, then Bid and Mac when set, then the rows. One row is flattened into root
 * attributes; otherwise each row goes in an i element. Failures print the stack trace and return
 * null.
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

import com.sn.shome.lib.gateway.GatewayKeys.DataField;

public class RouteDataStanza implements XmlElement {

    /**
     * 行信息
     */
    private List entries = new ArrayList();


    /**
     * 获取或设置列
     */
    private List columns = new ArrayList();


    private String bid;

    private String mac;

    private GwOperation.Action operation = null;

    private String namespace = "ne:m-p";


    public String getElementName() {
        return "_gwRdatT";
    }

    /**
     * Rows are stored and later written in the order added; toXml does not sort them.
     */
    public void addEntry(RouteEntry entry) {
        this.entries.add(entry);
    }

    /**
     * Raw Comparable: compareTo casts its argument, so comparing with anything that is not a
     * RouteEntry throws ClassCastException.
     */
    public static class RouteEntry implements Comparable {
        private Map values = new HashMap();

        /***
         * 按 dataSeq 数值降序排序：位数多者在前，位数相同按字符串倒序
         */
        public int compareByDataSeq(RouteEntry other) {
            // Length is compared first so digit strings without leading zeros order by magnitude.
            // Example: 100 against 99 has 3 digits versus 2, returns -1, and places 100 first.
            if (this.getValue(DataField.dataSeq.getValue()).length() > other.getValue(DataField.dataSeq.getValue()).length()) {
                return -1;
            } else if (this.getValue(DataField.dataSeq.getValue()).length() < other.getValue(DataField.dataSeq.getValue()).length()) {
                return 1;
            }
            // Equal lengths fall back to the negated string comparison. Example: this 31, other
            // 25: compareTo is positive, negated to negative, so 31 sorts ahead. Equal strings
            // give 0.
            return -this.getValue(DataField.dataSeq.getValue()).compareTo(other.getValue(DataField.dataSeq.getValue()));

        }


        /**
         * Returns null when the key was never set.
         */
        public String getValue(String key) {
            return (String) this.values.get(key);
        }

        public void setValue(String key, String value) {
            this.values.put(key, value);
        }

        @Override
        public int compareTo(Object another) {
            return this.compareByDataSeq((RouteEntry) another);
        }

    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setBid(String bid) {
        this.bid = bid;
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
            if (this.columns.size() > 0) {
                StringBuffer cols = new StringBuffer();
                for (DataField col : (List<DataField>) this.columns) {
                    cols.append(col.getValue()).append("&");
                }
                serializer.attribute(null, "col", cols.toString().substring(0, cols.length() - 1));
            }
            // Bid and Mac are written after col and before any row attributes, each only when set.
            if (this.bid != null) {
                serializer.attribute(null, "Bid", this.bid);
            }

            if (this.mac != null) {
                serializer.attribute(null, "Mac", this.mac);
            }
            // A single row's pairs become attributes of _gwRdatT itself, with no i wrapper.
            if (this.entries.size() == 1) {
                final RouteEntry instance = (RouteEntry) this.entries.get(0);
                final Iterator iterator = instance.values.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry values = (Map.Entry) iterator.next();
                    serializer.attribute(null, (String) values.getKey(), (String) values.getValue());
                }

            } else {
                // Zero rows write no children; two or more rows each get an i element, with
                // attributes in HashMap order.
                for (RouteEntry entry : (List<RouteEntry>) this.entries) {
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
