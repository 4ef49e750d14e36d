/*
 * Builds a q element in the nq:version namespace that may hold one app element with name and
 * version attributes. a() writes the app element only when an AppVersion is attached, and writes
 * each attribute only when its field is non-null. VersionDetails, set through setDetails, holds
 * revision, build and channel strings that a() does not write.
 */
package com.sn.shome.lib.iq;

import java.io.IOException;
import java.io.StringWriter;

import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @Description:消息节
 * <q xmlns="nq:version"><app name="ssss" version="1.0"/></q>
 */
public class VersionIq extends d {
	/**
	 * When null, a() emits just the q element with its namespace attribute.
	 */
	private AppVersion app;
	
	private VersionDetails details;

    @Override
    public String a() {
    	String xml = null;
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer xmlSerializer = factory.newSerializer();
        	xmlSerializer.setOutput(writer);
        	xmlSerializer.startTag(null, "q");
        	xmlSerializer.attribute(null, "xmlns", "nq:version");
        	
        	if (this.app != null) {
        		xmlSerializer.startTag(null,"app");
        		// a() reads AppVersion's private fields directly, which Java allows because
        		// AppVersion is nested in this class.
        		if(app.name != null) {
        			xmlSerializer.attribute( null, "name", app.name );
        		}
        		if(app.version != null) {
        			xmlSerializer.attribute( null, "version", app.version );
        		}
        		xmlSerializer.endTag(null,"app");
        	}
        	
        	xmlSerializer.endTag(null, "q");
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
    
    /**
     * Replaces any earlier details; null is accepted.
     */
    public void setDetails(VersionDetails v) {
    	this.details = v;
    }
    
    /**
     * Holds the app name and version that a() reads. Its fields are private and have no accessors,
     * so only code inside VersionIq can reach them.
     */
    public static class AppVersion{
    	private String name;
    	
    	private String version;
    }
    
    public static class VersionDetails{
    	private String revision;
    	
    	private String build;
    	
    	private String channel;
    	
    	public void setBuild(String v) {
    		this.build = v;
    	}
    	
    	public void setRevision(String v) {
    		this.revision = v;
    	}
    	
    	public void setChannel(String v) {
    		this.channel = v;
    	}
    }
}
