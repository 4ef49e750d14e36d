/*
 * Writes a fixed one-item query whose Did attribute is nodeId inserted as it is, so setNodeId must
 * be called before a().
 */
package com.sn.shome.lib.msg.nas;

import org.jivesoftware.smack.c.d;

/**
 * Asks a gateway to upgrade one of its devices: an nq:m-op query carrying one _niUpgrade item
 * keyed by the device's Did.
 */
public class UpgradeMessage extends d {

	private String nodeId;

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public String a() {
		return "<q xmlns=\"nq:m-op\"><_niUpgrade Did=\"" + nodeId + "\"/></q>";
	}
}
