/*
 * Holds one shared media item: its ids, name, category, owner, thumbnail and image URL, counters,
 * and the secret and commentable flags. The counter and flag setters take raw strings and parse
 * them, keeping the previous value when the input is blank or cannot be parsed. toString joins the
 * main fields into key=value text.
 */
package com.sn.shome.lib.device.info;

import com.sn.shome.lib.msg.nas.NetIpcQuery;

import java.io.Serializable;

public class FeedItem implements Serializable{

	private String itemId;
	private String name;
	private String category;
	private String ownerId;
	/**是否赞*/
	private boolean praised;
	/**是否点踩*/
	private boolean stepped;
	/**
	 * Counters start at 0 and change only through their String setters.
	 */
	private int praiseCount = 0;
	private int stepCount = 0;
	private int playCount = 0;
	private String thumbnail;
	private String nodeId;
	private String deviceId;
	private String subDeviceId;
	/**是否私密*/
	private Boolean secret = null;
	/**是否可评论*/
	private Boolean commentable = null;
	private String imageUrl;
	private String description = null;
	private NetIpcQuery.PlaceKind extraInfo = null;
	private String tag = null;
	private NetIpcQuery.PlaceCategory mediaType = null;
	
	public void setName(String name) {
		this.name = name;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * groupId is compared with each PlaceCategory value in turn; null or text that matches none
	 * leaves mediaType as it was, without resetting it.
	 */
	public void setMediaType(String groupId){
		if(groupId == null){
			return ;
		}
		if(NetIpcQuery.PlaceCategory.Other.getValue().equals(groupId)){
			this.mediaType = NetIpcQuery.PlaceCategory.Other;
		}else if(NetIpcQuery.PlaceCategory.Natural.getValue().equals(groupId)){
			this.mediaType = NetIpcQuery.PlaceCategory.Natural;
		}else if(NetIpcQuery.PlaceCategory.Child.getValue().equals(groupId)){
			this.mediaType = NetIpcQuery.PlaceCategory.Child;
		}else if(NetIpcQuery.PlaceCategory.Food.getValue().equals(groupId)){
			this.mediaType = NetIpcQuery.PlaceCategory.Food;
		}else if(NetIpcQuery.PlaceCategory.Shop.getValue().equals(groupId)){
			this.mediaType = NetIpcQuery.PlaceCategory.Shop;
		}else if(NetIpcQuery.PlaceCategory.Street.getValue().equals(groupId)){
			this.mediaType = NetIpcQuery.PlaceCategory.Street;
		}
	}

	public void setLegacyValue(String isPraise) {
	}

	/**
	 * Null or blank input is ignored. The text is not trimmed, so " 12" and values past the int
	 * range log an error and keep the old count, while "12" sets 12.
	 */
	public void setPlayCount(String play) {
		if(play == null || play.trim().equals("")){
			return ;
		}
		try{
			playCount = Integer.valueOf(play);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same parsing rules as setPlayCount.
	 */
	public void setStepCount(String step) {
		if(step == null || step.trim().equals("")){
			return ;
		}
		try{
			stepCount = Integer.valueOf(step);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same parsing rules as setPlayCount.
	 */
	public void setPraiseCount(String praise) {
		if(praise == null || praise.trim().equals("")){
			return ;
		}
		try{
			praiseCount = Integer.valueOf(praise);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setSubDeviceId(String subDeviceId) {
		this.subDeviceId = subDeviceId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// Null fields print as "null", and secret prints null, true or false; an item holding only
		// id "5" begins "id=5&nid=null&".
		sb.append("id=").append(itemId).append("&")
		.append("nid=").append(nodeId).append("&")
		.append("did=").append(deviceId).append("&")
		.append("subDid=").append(subDeviceId).append("&")
		.append("name=").append(name).append("&")
		.append("isPraise=").append(praised).append("&")
		.append("isStep=").append(stepped).append("&")
		.append("praise=").append(praiseCount).append("&")
		.append("step=").append(stepCount).append("&")
		.append("play=").append(playCount).append("&")
		.append("isSecret=").append(secret);
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSubDeviceId() {
		return subDeviceId;
	}

	/**
	 * Only 1 makes the item secret, and 0 or any other integer makes it public; null or
	 * non-numeric text leaves the current value, which starts as null.
	 */
	public void setSecret(String secret){
		if(secret != null){
			try{
				int code = Integer.valueOf(secret);
				switch(code){
				case 0://公开
					this.secret = false;
					break;
				case 1://私密
					this.secret = true;
					break;
				default:
					this.secret = false;
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Follows the same rules as setSecret: 1 allows comments, any other integer forbids them, and
	 * null or unparsable text leaves commentable unchanged.
	 */
	public void setCommentable(String audit){
		if(audit != null){
			try{
				int code = Integer.valueOf(audit);
				switch(code){
				case 0://不可评论
					commentable = false;
					break;
				case 1://可评论
					commentable = true;
					break;
				default:
					commentable = false;
					break;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setImageUrl(String gifUrl) {
		this.imageUrl = gifUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public void setOwnerId(String ownerId){
		this.ownerId = ownerId;
	}
	
	/**
	 * May return null when setSecret has never parsed a value, so unboxing the result to boolean
	 * can throw.
	 */
	public Boolean getSecret(){
		return this.secret;
	}
	
	public String getOwnerId() {
		return ownerId;
	}

}
