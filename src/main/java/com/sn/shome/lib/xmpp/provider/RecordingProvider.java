/*
 * Maps a recording-status element to a StreamStatus: Did becomes the channel, Name the stream,
 * Auto the codec and Rec the bitrate. Only attributes are read, each copied as-is, with null for
 * any that is absent.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.StreamStatus;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class RecordingProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)  {
		StreamStatus streamStatus = new StreamStatus();
		
		String channel = parser.getAttributeValue("", "Did");
		String stream = parser.getAttributeValue("", "Name");
		String codec = parser.getAttributeValue("", "Auto");
		String bitrate = parser.getAttributeValue("", "Rec");
		
		streamStatus.setCodec(codec);
		streamStatus.setStream(stream);
		streamStatus.setBitrate(bitrate);
		streamStatus.setChannel(channel);
		
		return streamStatus;
	}

}
