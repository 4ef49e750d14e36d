/*
 * Holds one command of an element for display. It combines the element-wide values (type, epid,
 * ctype, rw, icon) with per-item values copied from a DeviceItem, and keeps that DeviceItem itself
 * as command. Element.toElementViews creates and fills these views. The getters at the end return
 * the command, its oid and the epid under other names.
 */
package com.sn.shome.lib.data.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 终端视图对象
 */
public class ElementView implements Serializable {
	/**
	 * Filled by Element.toElementViews. order holds the item's place (its ord, getOrd), name
	 * its getName, resPath getNickname, cmdText and resUrl getIconPath, resId getIconName and nick
	 * getOrd.
	 */
	private String order;

	private String name;

	private String type;

	private String epid;

	private String ctype;

	private String rw;

	/**
	 * The DeviceItem this view was built from; getInstruction, getDeviceItem and getOid all read
	 * it.
	 */
	private DeviceItem command;

	private String cmdText;

	private String resId;
	
	private String resPath;

	private String nick = null;

	/**
	 * Marked transient, so a deserialized view has a null icon until setIcon is called again.
	 */
	private transient Bitmap icon;

	private boolean favorite = false;
	
	

	private String resUrl;
	
	public String getResUrl() {
		return resUrl;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	

	public void setCommand(DeviceItem command) {
		this.command = command;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNick() {
		return nick;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEpid() {
		return epid;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getCmdText() {
		return cmdText;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public String getResId() {
		return resId;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public DeviceItem getCommand() {
		return command;
	}

	public void setRw(String rw) {
		this.rw = rw;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setCmdText(String cmdText) {
		this.cmdText = cmdText;
	}

	public String getResPath() {
		return resPath;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setResPath(String resPath) {
		this.resPath = resPath;
	}



    // Names the managers and screens use.
    public DeviceItem getInstruction() {
        return command;
    }

    /**
     * Returns null when no command is set, instead of throwing.
     */
    public String getOid() {
        return command == null ? null : command.getOid();
    }


    public DeviceItem getDeviceItem() {
        return command;
    }

    public String getElementId() {
        return epid;
    }

    /**
     * Returns order, which Element.toElementViews fills from the item's getOrd.
     */
    public String getIndex() {
        return order;
    }
}
