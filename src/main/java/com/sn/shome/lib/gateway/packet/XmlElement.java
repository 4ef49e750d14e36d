package com.sn.shome.lib.gateway.packet;

/**
 * 
 * GwWanConf, GwWebConf, GwWlConf, NiDefTable, NiFileTable, NiFolder, NiDisk 
 * 
 */

public interface XmlElement {

	/**
	 * Implementations here return null when serialization fails, and callers skip that.
	 */
	public String toXml();

}
