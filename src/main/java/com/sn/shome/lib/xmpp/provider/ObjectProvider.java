/*
 * Wraps a preview reply into a PreviewRequest, taking the channel from the obj attribute and the
 * stream type from sid. Both values are copied unchecked and are null when absent.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.PreviewRequest;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理预览请求回复的监听
 */
public class ObjectProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) {
		PreviewRequest previewRequest = new PreviewRequest();
		
		String channel = parser.getAttributeValue("", "obj");
		String streamType = parser.getAttributeValue("", "sid");
		
		previewRequest.setChannel(channel);
		previewRequest.setStreamType(streamType);
		
		return previewRequest;
	}

}
