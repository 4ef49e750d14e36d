/*
 * Mutable description of a message. Its boxed fields start as null, and null means not set. Values
 * arrive through setters. The creation time is kept as a Date and rendered as text through the
 * shared DATE_FORMAT pattern.
 */
package com.sn.shome.lib.entity;

import com.sn.shome.lib.gateway.GatewayKeys.PortalState;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * the details of a message
 */
public class MessageDetails {

    /**
     * One static formatter is shared by all instances. The pattern gives local date and time
     * joined by 'T', followed by an RFC 822 zone offset such as +0800.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	private String nid = null;
	private String did = null;
	private String subDid = null;
	private String name = null;
	/**
	 * Start and end times are held as Long objects so that an unset time can stay null.
	 */
	private Long startTime = null;
	private Long endTime = null;
	private PortalState deviceMode = null;
	private String ip = null;
	private Integer type = null;
	private String mode = null;
	private String version = null;
	private Integer priority = null;
	private String sceneName = null;
	private String owner = null;
	private String ownerId = null;
	private String remark = null;
	private Date createTime = null;
	private String extra = null;

	public void setDid(String did){
		this.did = did;
	}
	public String getDid(){
		return did;
	}
    public String getMode() {
        return mode;
    }
    public void setMode(String mode) {
        this.mode = mode;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }
    public void setPriority(Integer priority) {
        this.priority = priority;
    }
    public Integer getPriority() {
        return priority;
    }
    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
    public void setDeviceMode(PortalState deviceMode) {
        this.deviceMode = deviceMode;
    }
    public void setNid(String nid) {
        this.nid = nid;
    }
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }
    public void setOwner(String owner) {
        this.owner = owner;
    }
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setCreateTime(Date createTime) {
        // A null argument is ignored, so an earlier creation time is kept rather than cleared.
        if(createTime != null) {
        	this.createTime = createTime;
        }
    }
    public String getCreateTimeText() {
        // Formats with DATE_FORMAT; createTime starts as null and stays null until setCreateTime
        // gets a non-null value.
        return DATE_FORMAT.format(createTime);
    }
    public String getName() {
        return name;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public String getExtra() {
        return extra;
    }
}
