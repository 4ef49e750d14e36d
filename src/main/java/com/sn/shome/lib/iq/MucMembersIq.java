/*
 * Serializes a q element in the nq:mucx namespace with one member child for each MucMember passed
 * to addMember, in insertion order. The member elements get no attributes or children, so only the
 * number of added members shows in the output. MucMember holds a JID plus an optional name,
 * affiliation and reason, and a Subscription that starts as subscribed.
 */
package com.sn.shome.lib.iq;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.d;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * @Description:消息节
 * <q xmlns='nq:mucx'>
 * 		<member/>
 * </q>
 */
public class MucMembersIq extends d {
	/**
	 * Grows only through addMember. Duplicates and nulls are kept as separate entries, and each
	 * one still yields a member element.
	 */
	private List<MucMember> members = new ArrayList<MucMember>();
	
    @Override
    public String a() {
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
        	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        	XmlSerializer xmlSerializer = factory.newSerializer();
        	xmlSerializer.setOutput(writer);
        	xmlSerializer.startTag(null, "q");
        	xmlSerializer.attribute(null, "xmlns", "nq:mucx");
        	
        	// An empty list yields just the q element with its namespace attribute.
        	for (MucMember m : this.members) {
        		xmlSerializer.startTag(null, "member");
        		
        		xmlSerializer.endTag(null, "member");
        	}
        	
    		xmlSerializer.endTag(null, "q");
    		xmlSerializer.endDocument();
        	writer.flush();
        	buf.append(writer.toString());
        	// On success the method returns here. Any exception is printed and falls through to
        	// the null return below.
        	return buf.toString();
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
    
    public void addMember(MucMember member) {
    	this.members.add(member);
    }
    
    
    public static class MucMember{
    	private String jid;
    	
    	private String name;
    	
    	private String affiliation;
    	
    	private String reason;
    	
    	/**
    	 * Starts as subscribed for every new member.
    	 */
    	private Subscription subscription = Subscription.subscribed;
    	
    	/**
    	 * Only the JID is required. The other string fields stay null until their setters run.
    	 */
    	public MucMember(String jid) {
    		this.jid = jid;
    	}
    	
    	public void setName(String name) {
    		this.name = name;
    	}
    	
    	public void setAffiliation(String a) {
    		this.affiliation = a;
    	}
    	
    	public void setReason(String r) {
    		this.reason = r;
    	}
    }


	/**
	 * @Description:Subscription的可选值
	 */
	public enum Subscription{
		/**
		 * @Description: 订阅
		 */
    	subscribed,
    	
    	/**
    	 * @Description: 解除订阅
    	 */
    	unsubscribed
    }
}
