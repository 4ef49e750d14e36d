/*
 * Builds bare open and/or close elements, each with a fixed namespace and the session id as sid,
 * without any enclosing q element. Which elements appear depends only on whether openInfo and
 * closeInfo are non-null. The session token is stored by setSessionToken but is not written.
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
 * <open xmlns="http://msg.example/p/http" sid="..."/>
 * <close xmlns="http://msg.example/p/http" sid="..."/>
 */
public class SessionIq extends d {
	private OpenInfo openInfo;
	
	private CloseInfo closeInfo;
	
	private String sessionToken;
	
	/**
	 * Written as sid in both elements; a() reads it through getSessionId at serialization time.
	 */
	private String sessionId;

    @Override
    public String a() {
    	String xml = null;
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer xmlSerializer = factory.newSerializer();
        	xmlSerializer.setOutput(writer);
        	// The two checks are independent rather than else-if, so with both set, open is
        	// written before close.
        	if (this.openInfo != null) {
        		xmlSerializer.startTag(null, "open");
        		xmlSerializer.attribute(null, "xmlns", "http://msg.example/p/http");
        		xmlSerializer.attribute(null, "sid", this.getSessionId());
        		xmlSerializer.endTag(null, "open");
        	}
        	
        	if (this.closeInfo != null) {
        		xmlSerializer.startTag(null, "close");
        		xmlSerializer.attribute(null, "xmlns", "http://msg.example/p/http");
        		xmlSerializer.attribute(null, "sid", this.getSessionId());
        		xmlSerializer.endTag(null, "close");
        	}
        	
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
    
    public void setSessionToken(String sessionToken) {
    	this.sessionToken = sessionToken;
    }
    
    public String getSessionId() {
    	return this.sessionId;
    }
    
    /**
     * This empty type carries no data; a() only checks whether closeInfo is null.
     */
    public static class CloseInfo {
    	
    }
    
    public static class OpenInfo {
    	
    }
}
