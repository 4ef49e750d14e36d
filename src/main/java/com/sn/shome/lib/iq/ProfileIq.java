/*
 * Serializes a user's profile into a q element in the nq:profile namespace. A Profile built with a
 * name, user id, phone, email and avatar is attached through setProfile. a() writes it as a single
 * profile element with the attributes na, nid, ph, mail and ava, in that order, each only when
 * non-null. With no profile attached, the q element is written empty, and any exception during
 * serialization is printed before a() returns null.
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
 * <q xmlns="nq:profile">
 * 		<profile nid="..." na="..." ph="..." mail="..." ava="..."/>  
	</q>
 */
public class ProfileIq extends d {
    /**
     * Optional. When null, the output is a q element with only its namespace attribute.
     */
    private Profile profile;
    
    @Override
    public String a(){
    	String xml = null;
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        try {
	    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    	XmlSerializer xmlSerializer = factory.newSerializer();
	    	xmlSerializer.setOutput(writer);
	    	xmlSerializer.startTag(null, "q");
	    	xmlSerializer.attribute(null, "xmlns", "nq:profile");
	    	
	    	if(profile != null) {
	    		xmlSerializer.startTag(null,"profile");
	    		// Example: new Profile("Ann", null, "123", null, null) gives a profile element
	    		// with only na="Ann" and ph="123".
	    		if(profile.getName() != null) {
	    			xmlSerializer.attribute( null, "na", profile.getName() );
	    		}
	    		if(profile.getUserId() != null) {
	    			xmlSerializer.attribute( null, "nid", profile.getUserId() );
	    		}
	    		if(profile.getPhone() != null) {
	        		xmlSerializer.attribute( null, "ph", profile.getPhone() );
	        	}
	    		if(profile.getEmail() != null) {
	        		xmlSerializer.attribute( null, "mail", profile.getEmail() );
	        	}
	    		if(profile.getAvatar() != null) {
	    			xmlSerializer.attribute( null, "ava", profile.getAvatar() ); 
	    		}
	    		xmlSerializer.endTag(null,"profile");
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
    
    public void setProfile(Profile p) {
    	this.profile = p;
    }
    
    public Profile getProfile() {
    	return this.profile;
    }
    
	/**
	 * @ClassName: Profile
	 * @Description: 基本信息实体
	 */
    public static class Profile{
    	
    	/**
    	 * 电话号码
    	 */
    	private String phone;
    	
    	/**
    	 * 用户名称
    	 */
    	private String name;
    	
    	/**
    	 * 用户的id
    	 */
    	private String userId;
    	
    	/**
    	 * 邮箱
    	 */
    	private String email;

    	/**
    	 * 头像地址
    	 */
    	private String avatar;
    	
    	/**
    	 * The parameter order is name, uid, phone, email, avatar, which differs from the field
    	 * declaration order, so callers must follow this signature.
    	 */
    	public Profile(String name, String uid, String phone, String email, String avatar){
    		this.phone = phone;
    		this.userId = uid;
    		this.name = name;
    		this.email = email;
    		this.avatar = avatar;
    	}
    	
    	public String getPhone() {
    		return phone;
    	}

    	public String getUserId() {
    		return userId;
    	}
    	
    	public String getName() {
    		return name;
    	}
    	
    	public String getEmail() {
    		return email;
    	}

		public String getAvatar() {
			return avatar;
		}
    }
}
