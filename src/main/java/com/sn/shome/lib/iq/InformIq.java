/*
 * Builds the XML payload of an inform message: a q element in the nq:inform namespace holding an
 * app element with the application's name and version, and a loader element with the device's
 * model, OS, MAC, serial number and time. The setters store values in two string maps under fixed
 * keys. a() reads the values back through the getters while serializing, so values must be set
 * before a() is called. An unset (null) value only omits its attribute; the app and loader
 * elements are written even when empty.
 */
package com.sn.shome.lib.iq;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @Description:消息节
 *  <q xmlns="nq:inform">
	    <app na="ssss" ver="1.0"/>
	    <loader mo="asdfas" os="df" mac="4345" sn="45235" tm="111"/>
	</q>
 */
public class InformIq extends d {
    private Map<String, String> attributes = new HashMap<String, String>();

    /**
     * Application values under the keys "name" and "version". A missing key reads as null and
     * drops the matching attribute.
     */
    private Map<String, String> appValues = new HashMap<String, String>();
    
    /**
     * Device values under the keys "model", "os", "mac", "sn" and "tm". a() reads each one through
     * its getter.
     */
    private Map<String, String> deviceValues = new HashMap<String, String>();
    
    @Override
    public String a() {
    	// Stays null unless serialization finishes, so a caller gets null after any exception.
    	String xml = null;
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
        	// A new factory and serializer are made on every call, so repeated calls produce
        	// independent strings from the current map contents.
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer xmlSerializer = factory.newSerializer();
        	xmlSerializer.setOutput(writer);
        	xmlSerializer.startTag(null, "q");
        	// The namespace is written as an ordinary attribute rather than through a prefix
        	// mapping.
        	xmlSerializer.attribute(null, "xmlns", "nq:inform");
        	
        	xmlSerializer.startTag(null,"app");
        	if(getAppName() != null) {
        		xmlSerializer.attribute( null, "na", getAppName() );
        	}
        	if(getAppVersion() != null) {
        		xmlSerializer.attribute( null, "ver", getAppVersion() );
        	}
        	xmlSerializer.endTag(null,"app");
        	
        	xmlSerializer.startTag(null,"loader");
        	if(getModel() != null) {
        		xmlSerializer.attribute( null, "mo", getModel() );
        	}
        	if(getOs() != null) {
        		xmlSerializer.attribute( null, "os", getOs() );
        	}
        	// Attributes keep the fixed order mo, os, mac, sn, tm. For example, with only model
        	// "X1" and mac "AA" set, loader carries just mo="X1" and mac="AA".
        	if(getMac() != null) {
        		xmlSerializer.attribute( null, "mac", getMac() );
        	}
        	if(getSn() != null) {
        		xmlSerializer.attribute( null, "sn", getSn() );
        	}
        	if(getTime() != null) {
        		xmlSerializer.attribute( null, "tm", getTime() );
        	}
        	xmlSerializer.endTag(null,"loader");
        	
        	xmlSerializer.endTag(null, "q");
        	// endDocument closes any open tags and flushes the serializer into the writer before
        	// the writer's text is read.
        	xmlSerializer.endDocument();
        	writer.flush();
        	buf.append(writer.toString());
        	xml = buf.toString();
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
    	
        return xml;
    }
    
    public void setAppName(String name) {
    	// A null name is stored as a value too; it reads back as null and so omits the na
    	// attribute.
    	this.appValues.put("name", name);
    }
    
    public String getAppName() {
    	return this.appValues.get("name");
    }
    
    public void setAppVersion(String version) {
    	this.appValues.put("version", version);
    }
    
    public String getAppVersion() {
    	return this.appValues.get("version");
    }
    
    public void setModel(String model) {
    	this.deviceValues.put("model", model);
    }
    
    public String getModel() {
    	return this.deviceValues.get("model");
    }
    
    public void setOs(String os) {
    	this.deviceValues.put("os", os);
    }
    
    public String getOs() {
    	return this.deviceValues.get("os");
    }
    
    public void setSn(String sn) {
    	this.deviceValues.put("sn", sn);
    }
    
    public String getSn() {
    	return this.deviceValues.get("sn");
    }
    
    public void setMac(String mac) {
    	this.deviceValues.put("mac", mac);
    }
    
    public String getMac() {
    	return this.deviceValues.get("mac");
    }
    
    /**
     * Returns the "tm" value, which a() writes as the tm attribute when it is non-null.
     */
    public String getTime() {
    	return this.deviceValues.get("tm");
    }
}
