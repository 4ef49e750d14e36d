/*
 * Serializes a roster as a q element in the nq:roster namespace with one i child per RosterItem,
 * in the order added. Each item gets a JID and name from its constructor, plus an optional data
 * type, subscription, avatar, group and extra. a() writes nid, na, dt, sub and ava for whichever
 * of these are non-null; group and extra are stored but not written. addItem and a() both lock the
 * items list, so an add from another thread waits until serialization has finished walking it.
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
 * <q xmlns="nq:roster">  
	<i nid="..." na="..." dt="..." sub="..." ava="..." />  
	</q>  
 */
public class RosterIq extends d {
    /**
     * This final list also serves as the lock that both addItem and a() synchronize on.
     */
    private final List<RosterItem> items = new ArrayList<RosterItem>();

    @Override
    public String a() {
        StringBuilder buf = new StringBuilder();
        StringWriter writer = new StringWriter();
        
        try {
	    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    	XmlSerializer xmlSerializer = factory.newSerializer();
	    	xmlSerializer.setOutput(writer);
	    	xmlSerializer.startTag(null, "q");
	    	xmlSerializer.attribute(null, "xmlns", "nq:roster");
	    	
	        // Holding the lock keeps a concurrent addItem from changing the list mid-iteration,
	        // which would make the for-each loop throw ConcurrentModificationException.
	        synchronized (items) {
	            for (RosterItem item: items) {
	        		xmlSerializer.startTag(null,"i");
	        		// Example: an item ("u1", "Bob") with subscription "both" yields an i element
	        		// with nid="u1", na="Bob" and sub="both"; dt and ava are skipped because they
	        		// are null.
	        		if(item.getJid() != null) {
	        			xmlSerializer.attribute( null, "nid", item.getJid() );
	        		}
	        		if(item.getName() != null) {
	        			xmlSerializer.attribute( null, "na", item.getName() );
	        		}
	        		if(item.getDataType() != null) {
	        			xmlSerializer.attribute( null, "dt", item.getDataType() );
	        		}
	        		if(item.getSubscription() != null) {
	        			xmlSerializer.attribute( null, "sub", item.getSubscription() );
	        		}
	        		if(item.getAvatar() != null) {
	        			xmlSerializer.attribute( null, "ava", item.getAvatar() );
	        		}
	        		xmlSerializer.endTag(null,"i");
	            }
	        }
	    	xmlSerializer.endTag(null, "q");
	        xmlSerializer.endDocument();
        	writer.flush();
        	buf.append(writer.toString());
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
    
    /**
	 *  
	 * @Description:添加item到roasteritems
	 * @param: @param item
	 * @return: void
	 */
    public void addItem(RosterItem item) {
	    synchronized (items) {
	    	items.add(item);
	    }
    }
    
    /**
	 * @Description:获取items列表
	 */
    public List getItems() {
        // Returns the live list itself, not a copy. A caller's iteration is not covered by the
        // lock unless that caller also synchronizes on the list.
        return items;
    }

    /**
     * 封装一个roster消息节的item实体
     */
    public static class RosterItem {
    	/**
    	 * 用户的id地址
    	 */
        private String jid;
        /**
         * 用户名称
         */
        private String name;
        /**
         * 分组名称
         */
        private String group;
        /**
         * 用户分类
         */
        private String dataType;
        /**
         * 头像地址
         */
        private String avatar;
        /**
         * 订阅状态
         */
        private String subscription;
        
        private String extra;
        
        /**
         * Only jid and name are set here. dataType, subscription and avatar stay null until their
         * setters run, and a() omits each one that is still null.
         */
        public RosterItem(String jid, String name){
        	this.jid = jid;
        	this.name = name;
        }

		public String getSubscription() {
			return subscription;
		}
		
		public void setSubscription(String subscription) {
			this.subscription = subscription;
		}
		
		public String getName() {
			return name;
		}
		
		public void setDataType(String type) {
			this.dataType = type;
		}

		public String getJid() {
			return jid;
		}

		/**
		 * The group is kept on the item, but a() does not write it.
		 */
		public void setGroup(String group) {
			this.group = group;
		}

		public String getGroup() {
			return group;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getDataType() {
			return dataType;
		}

		public void setExtra(String extra) {
			this.extra = extra;
		}
		
		public String getAvatar() {
			return avatar;
		}
		
		public String getExtra() {
			return extra;
		}
    }
}
