/*
 * Holds gateway device information as string key/value properties and turns a request into a
 * single _gwDevinf XML element. Callers fill it with setProperty and addDevInfoItems, then call
 * toXml. toXml writes the optional op attribute, joins the requested item names into one GwDevinf
 * attribute, and writes every property as its own attribute. The getters read the same property
 * map back, convert numeric and portal-state values, and return null when a key is absent or
 * cannot be converted.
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

import com.sn.shome.lib.gateway.GatewayKeys.DeviceField;
import com.sn.shome.lib.gateway.GatewayKeys.PortalState;

/***
 *  设备信息
 */
public class DeviceInfoStanza implements XmlElement {

    /**
     * Requested fields in the order they were added; duplicates are kept, and each appears again
     * in the joined GwDevinf list.
     */
    private List devInfoItems = new ArrayList();

    /**
     * 属性值对
     */
    private Map properties = new HashMap();

    /**
     * Written as the op attribute only when non-null, using its toString form.
     */
    private GwOperation.Action operation = null;

    private String namespace = "nq:m-p";

    public String getElementName() {
        return "_gwDevinf";
    }

   

    /**
     * A later call with the same key replaces the earlier value, so each key yields at most one
     * attribute.
     */
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

 

    /**
     * Appends in argument order; a call with no arguments changes nothing.
     */
    public void addDevInfoItems(DeviceField... items) {
        for (DeviceField item : items) {
            devInfoItems.add(item);
        }
    }

    /**
     * Returns the serialized element, or null after printing the stack trace if the serializer
     * cannot be created or any step throws. No startDocument call is made, so the text starts
     * directly at the element with no XML declaration.
     */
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

            // Skipped when empty, so the attribute is absent rather than empty. Example: items
            // with values a and b build a&b&, and the substring drops the trailing separator to
            // give a&b.
            if (devInfoItems.size() > 0) {
                StringBuffer items = new StringBuffer();
                for (DeviceField item : (List<DeviceField>) this.devInfoItems) {
                    items.append(item.getValue()).append("&");
                }
                serializer.attribute(null, "GwDevinf", items.toString().substring(0, items.length() - 1));
            }
            // HashMap order is unspecified, so property attributes can appear in a different order
            // than setProperty was called.
            for (Iterator iterator = properties.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry instance = (Map.Entry) iterator.next();
                serializer.attribute(null, (String) instance.getKey(), (String) instance.getValue());
            }
            serializer.endTag(null, this.getElementName());
            // endDocument closes the open element and flushes before the writer's text is read.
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

    /**
     * 获取网关设备类型
     */
    public String getDeviceType() {
        return (String) this.properties.get(DeviceField.gwDeviceType.getValue());
    }

    
    /***
     * 获取wan ip地址
     */
    public String getWanIpAddr() {
        return (String) this.properties.get(DeviceField.gwWanIPAddr.getValue());
    }
    
    /**
     * 获取网关新版本描述
     */
    public String getNewDescription() {
        return (String) this.properties.get(DeviceField.gwNewdescription.getValue());
    }


    /**
     * 获取网关是否存在新版本
     */
    public Integer getHasNewVersion() {
        // Checking the key first lets an absent entry return null without parsing. A present value
        // that is not a decimal integer, such as yes, makes Integer.valueOf throw; the exception
        // is printed and null is returned.
        if (this.properties.containsKey(DeviceField.gwHasNewVersion.getValue())) {
            try {
                return Integer.valueOf((String) this.properties.get(DeviceField.gwHasNewVersion.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取网关软件版本号
     */
    public String getSoftwareVersion() {
        return (String) this.properties.get(DeviceField.gwSoftwareVersion.getValue());
    }


    /**
     * 获取网关新版本号
     */
    public String getNewVersion() {
        return (String) this.properties.get(DeviceField.gwNewVersion.getValue());
    }


    
    /**
     * 获取网关运行时间
     */
    public String getUptime() {
        return (String) this.properties.get(DeviceField.gwUptime.getValue());
    }

    
    /**
     * 获取网关流量
     */
    public Long getFlow() {
        // Same pattern as getHasNewVersion but parsed as a Long, so a value beyond int range such
        // as 5000000000 still parses.
        if (this.properties.containsKey(DeviceField.gwFlow.getValue())) {
            try {
                return Long.valueOf((String) this.properties.get(DeviceField.gwFlow.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * 获取数据下行流量
     */
    public Long getFlowDown() {
        if (this.properties.containsKey(DeviceField.gwFlowDown.getValue())) {
            try {
                return Long.valueOf((String) this.properties.get(DeviceField.gwFlowDown.getValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
   /**
    * 获取网关特性
    */
    public String getCapability() {
        // The containsKey check gives the same result as a plain get, since a missing key also
        // yields null.
        if (this.properties.containsKey(DeviceField.gwCapability.getValue())) {
            return  (String) this.properties.get(DeviceField.gwCapability.getValue());
        }
        return null;
    }


    /**
     * 获取门户状态
     */
    public PortalState getPortal() {
        if (this.properties.containsKey(DeviceField.gwPortal.getValue())) {
            // Comparing with the constant's value on the left keeps a null stored value from
            // throwing. A string matching none of the three states' values yields null.
            final String portal = (String) (this.properties.get(DeviceField.gwPortal.getValue()));
            if (PortalState.off.getValue().equals(portal)) {
                return PortalState.off;
            } else if (PortalState.on.getValue().equals(portal)) {
                return PortalState.on;
            } else if (PortalState.com.getValue().equals(portal)) {
                return PortalState.com;
            }
        }
        return null;
    }
   
}
