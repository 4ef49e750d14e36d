/*
 * Carries the location, room id and image path that VisitorProvider reads from a visitor element's
 * location, roomid and imgpath attributes. Each field stays null when its attribute is absent or
 * no visitor start tag is reached.
 */
package com.sn.shome.lib.parse.iq;

import org.jivesoftware.smack.c.g;

public class VisitorIq implements g {

	private String location;
	private String roomId;  
	private String imgPath;
	@Override
	public String a() {
		return "e";
	}

	/**
	 * This "ne:ess_visitor" value is what sets this class apart from the others here.
	 */
	@Override
	public String b() {
		return "ne:ess_visitor";
	}

	@Override
	public String c() {
		return null;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getLocation() {
		return location;
	}
	public String getRoomId() {
		return roomId;
	}

	public String getImgPath() {
		return imgPath;
	}

	
}
