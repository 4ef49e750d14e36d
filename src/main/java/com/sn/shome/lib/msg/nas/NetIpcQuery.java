/*
 * Builds the XML payload of a query packet in the nq:netIPC namespace, with one nested subclass
 * per query kind. Each subclass only supplies getQueryType, and a() uses that string both as the
 * inner element name and to choose which of the shared fields become its attributes. Callers fill
 * the fields through the setters and addItem before calling a(), and the stored FeedItem objects
 * are then written as <i> children whatever the query kind. FavoriteFlag and SortOrder hold the
 * codes that a() writes into attributes.
 */
package com.sn.shome.lib.msg.nas;

import com.sn.shome.lib.entity.GeoLocation;
import com.sn.shome.lib.device.info.DeviceProperties;
import com.sn.shome.lib.device.info.FeedItem;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract so that each concrete query must name itself through getQueryType; all fields below are
 * shared by every kind, and a() reads only the ones that the branch for the current kind asks for.
 */
public abstract class NetIpcQuery extends org.jivesoftware.smack.c.d {
	
	/**
	 * Maps each category to a digit string, Other "0" through Child "5", returned by getValue.
	 */
	public enum PlaceCategory{
		Other("0"),	
		Natural("1"),	
		Street("2"),	
		Shop("3"),	
		Food("4"),
		Child("5");
		
		private String value;
		
		PlaceCategory(String v){
			value = v;
		}
		
		public String getValue(){
			return value;
		}
	}
	
    public enum PlaceKind{
    	Other("0"),	
		Natural("1"),	
		Street("2"),	
		Shop("3"),	
		Food("4"),
		Child("5");
		
		private String value;
		
		PlaceKind(String v){
			value = v;
		}
	}
    
    /**
     * a() writes getValue as the type attribute of a favorite query, "1" for favorite and "0" for
     * none.
     */
    public enum FavoriteFlag{
    	favorite("1"),
    	none("0");
    	private String value;
		
		FavoriteFlag(String v){
			value = v;
		}
		
		public String getValue(){
			return value;
		}
    }

	/**
	 * 排序类型 PlayDesc (播放降序) -1 PlayAsc (播放升序)1 ZanDesc (赞的降序) 2 ZanAsc (赞的升序) -2
	 * Date(时间倒序) 3
	 */
	public enum SortOrder {
		PlayDesc(-1),
		PlayAsc(1),
		ZanDesc(2),
		ZanAsc(-2),
		Date(3),
		/**
		 * Value 4 is the only rule for which a() also adds a location attribute to a list query.
		 */
		Location(4);

		private int value;

		SortOrder(int v) {
			value = v;
		}

		public int getValue() {
			return value;
		}
	}
	
	/**
	 * Raw list filled by addItem; a() casts it to List<FeedItem>, so each element must be a
	 * FeedItem.
	 */
	private List items = new ArrayList();

	/**
	 * Appended after "image/" for the vcover type element, so "png" is written as "image/png".
	 */
	private String imageType;
	/**
	 * Written for vcover only when imageType is also set and the array has at least one byte.
	 */
	private byte[] imageData;
	
	private String nodeId;

	private String subDeviceId;

	private String range;

	private String action;
	
	private String deviceId;

	private List covers = new ArrayList();
	
	/**
	 * Null leaves the rule attribute off a list query, and location is then ignored as well.
	 */
	private SortOrder rule = null;
	
	private GeoLocation location = null;
	
	private String secret = null;
	
	private String comment;
	
	private String commentText = null;
	
	private String filter;
	
	private String pid = null;
	
	private FavoriteFlag favorite = null;

	@Override
	public String f_() {
		return "nq:netIPC";
	}
	
	/**
	 * Each subclass returns a fixed lowercase name; a() matches it against string literals, so a
	 * name with no matching branch still gets the q wrapper and the <i> children but no
	 * type-specific attributes.
	 */
	public abstract String getQueryType();

	public static class FavoriteQuery extends NetIpcQuery {
		
		@Override
		public String getQueryType(){
			return "favorite";
		}
	}
	
	public static class MyQuery extends NetIpcQuery {
		
		@Override
		public String getQueryType(){
			return "my";
		}
	}
	
	public static class CommentQuery extends NetIpcQuery {
		
		@Override
		public String getQueryType(){
			return "comment";
		}
	}
	
	public static class VcoverQuery extends NetIpcQuery {
		
		@Override
		public String getQueryType(){
			return "vcover";
		}
	}

	public static class RefreshQuery extends NetIpcQuery {
		
		@Override
		public String getQueryType(){
			return "refresh";
		}
	}

	public static class SearchQuery extends NetIpcQuery {
		
		@Override
		public String getQueryType(){
			return "search";
		}
	}

	public static class ListQuery extends NetIpcQuery {
		
		@Override
		public String getQueryType(){
			return "list";
		}
	}

	public void addCover(DeviceProperties cover) {
		covers.add(cover);
	}

	public void addItem(FeedItem item) {
		items.add(item);
	}

	/**
	 * @param secret
	 *            the secret to set
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}

	/**
	 * @param imageData
	 *            the imageData to set
	 */
	public void setImageData(byte[] imageData) {
		this.imageData = imageData;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	/**
	 * @return the favorite
	 */
	public FavoriteFlag getFavorite() {
		return favorite;
	}

	/**
	 * @param imageType
	 *            the imageType to set
	 */
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}

	public void setSubDeviceId(String subDeviceId2) {
		this.subDeviceId = subDeviceId2;

	}

	/**
	 * @return the commentText
	 */
	public String getCommentText() {
		return commentText;
	}

	/**
	 * @param comment
	 *            the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the pid
	 */
	public String getPid() {
		return pid;
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * 获取设备ID
	 * 
	 * @return
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * 获取位置节点
	 * 
	 * @return
	 */
	public String getNodeId() {
		return nodeId;
	}

	/**
	 * @return the imageType
	 */
	public String getImageType() {
		return imageType;
	}

	/**
	 * @return the imageData
	 */
	public byte[] getImageData() {
		return imageData;
	}

	/**
	 * 获取子设备ID
	 * 
	 * @return
	 */
	public String getSubDeviceId() {
		return subDeviceId;
	}

	/**
	 * 获取查询范围
	 * 
	 * @return
	 */
	public String getRange() {
		return range;
	}

	/**
	 * 获取查询动作
	 * 
	 * @return
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Serializes this query as <q xmlns="nq:netIPC"> around one element named by getQueryType.
	 * Every type-specific attribute is written straight after that start tag, because
	 * XmlSerializer accepts attributes only before the first child element or text. Any exception
	 * is printed, and the method then returns null instead of a string.
	 */
	@Override
	public String a() {

		StringBuilder result = new StringBuilder();
		StringWriter writer = new StringWriter();

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer serializer = factory.newSerializer();
			serializer.setOutput(writer);
			serializer.startTag(null, "q");
			serializer.attribute(null, "xmlns", "nq:netIPC");
			serializer.startTag(null, getQueryType());
			// List and search queries write range, rule and filter only when set. location is
			// added only for rule 4, and only when one is present.
			if ("list".equals(getQueryType())) {
				if (getRange() != null) {
					serializer.attribute(null, "range", getRange());
				}
				if (rule != null) {
					serializer.attribute(null, "rule", String.valueOf(rule.getValue()));
					if (rule.getValue() == 4 && location != null) {
						serializer.attribute(null, "location", location.toCoordinateString());
					}
				}
			}
			if ("search".equals(getQueryType())) {
				if (getFilter() != null) {
					serializer.attribute(null, "filter", getFilter());
				}
				if (getRange() != null) {
					serializer.attribute(null, "range", getRange());
				}
			}
			if ("refresh".equals(getQueryType())) {
				// Refresh writes nid, passed through o.c, and subdid as given; the secret is
				// optional and its bytes go through a_2.a, with getBytes using the platform
				// default charset.
				serializer.attribute(null, "nid", org.jivesoftware.smack.g.o.c(getNodeId()));
				serializer.attribute(null, "subdid", getSubDeviceId());
				if (secret != null) {
					serializer.attribute(null, "secret", org.jivesoftware.smack.g.a_2.a(getSecret().getBytes()));
				}
			}
			if ("counting".equals(getQueryType())) {
				serializer.attribute(null, "nid", org.jivesoftware.smack.g.o.c(getNodeId()));
				serializer.attribute(null, "subdid", getSubDeviceId());
				serializer.attribute(null, "action", getAction());
			}
			if ("vcover".equals(getQueryType())) {
				serializer.attribute(null, "nid", org.jivesoftware.smack.g.o.c(getNodeId()));
				serializer.attribute(null, "subdid", getSubDeviceId());
				// The image is written as two child elements, type and binval, after all vcover
				// attributes; without a type or without image bytes the vcover element gets no
				// children.
				if (getImageType() != null && getImageData() != null && getImageData().length > 0) {
					serializer.startTag(null, "type");
					serializer.text("image/" + getImageType());
					serializer.endTag(null, "type");
					serializer.startTag(null, "binval");
					serializer.text(org.jivesoftware.smack.g.a_2.a(getImageData()));
					serializer.endTag(null, "binval");
				}
			}
			if ("comment".equals(getQueryType())) {
				serializer.attribute(null, "nid", org.jivesoftware.smack.g.o.c(getNodeId()));
				serializer.attribute(null, "subdid", getSubDeviceId());
				// The comment text is passed through a_2.a the same way as the refresh secret,
				// while pid and range are copied unchanged.
				if (getCommentText() != null) {
					serializer.attribute(null, "comment", org.jivesoftware.smack.g.a_2.a(getCommentText().getBytes()));
				}
				if (getPid() != null) {
					serializer.attribute(null, "pid", getPid());
				}
				if (getRange() != null) {
					serializer.attribute(null, "range", getRange());
				}
			}
			// Favorite and my guard every attribute, so with nothing set and no items the result
			// is just an empty favorite or my element inside q.
			if ("favorite".equals(getQueryType())) {
				if(getNodeId() != null){
					serializer.attribute(null, "nid", org.jivesoftware.smack.g.o.c(getNodeId()));
				}
				if(getSubDeviceId() != null){
					serializer.attribute(null, "subdid", getSubDeviceId());
				}
				if(getFavorite() != null){
					serializer.attribute(null, "type", getFavorite().getValue());
				}
			}
			if ("my".equals(getQueryType())) {
				if(getNodeId() != null){
					serializer.attribute(null, "nid", org.jivesoftware.smack.g.o.c(getNodeId()));
				}
				if(getDeviceId() != null){
					serializer.attribute(null, "did", getDeviceId());
				}
				if(getSubDeviceId() != null){
					serializer.attribute(null, "subdid", getSubDeviceId());
				}
			}

			// Items are written for every query type, after all attributes of the type element;
			// each <i> gets an attribute only for a getter that returns non-null, in the fixed
			// order below.
			for (FeedItem item : (List<FeedItem>) items) {
				serializer.startTag(null, "i");
				if (item.getNodeId() != null) {
					serializer.attribute(null, "nid", org.jivesoftware.smack.g.o.c(item.getNodeId()));
				}
				if (item.getDeviceId() != null) {
					serializer.attribute(null, "did", item.getDeviceId());
				}
				if (item.getSubDeviceId() != null) {
					serializer.attribute(null, "subdid", item.getSubDeviceId());
				}
				if (item.getName() != null) {
					serializer.attribute(null, "name", item.getName());
				}
				if (item.getOwnerId() != null) {
					// The owner id goes out under the attribute name remark, after its bytes pass
					// through a_2.a.
					serializer.attribute(null, "remark", org.jivesoftware.smack.g.a_2.a(item.getOwnerId().getBytes()));
				}
				if(item.getCategory() != null){
					serializer.attribute(null, "map", item.getCategory());
				}
				// getSecret yields a Boolean: null writes no issecret, true writes "1" followed by
				// the description as secret through a_2.a, and false writes "0" alone.
				if (item.getSecret() != null) {
					if (item.getSecret()) {
						serializer.attribute(null, "issecret", "1");
						if (item.getDescription() != null) {
							serializer.attribute(null, "secret", org.jivesoftware.smack.g.a_2.a(item.getDescription().getBytes()));
						}
					} else {
						serializer.attribute(null, "issecret", "0");
					}
				}
				serializer.endTag(null, "i");
			}

			serializer.endTag(null, getQueryType());
			serializer.endTag(null, "q");
			// endDocument closes the output so that the serializer's pending text reaches the
			// StringWriter before it is read.
			serializer.endDocument();
			writer.flush();
			return result.append(writer.toString()).toString();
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
	 * Returns the live list, not a copy, so items added or removed through it change the next
	 * output of a().
	 */
	public List getItems() {
		return items;
	}
}
