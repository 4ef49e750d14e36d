/*
 * Reads the Free attribute of a free-space report into a SensorValue as an integer.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.SensorValue;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 设备的剩余空间接收
 */
public class FreeSpaceProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)  {
		SensorValue sensorValue = new SensorValue();
		
		String freeSpace = parser.getAttributeValue("", "Free");

		// A missing or non-numeric Free value, such as "12.5" or "", makes Integer.valueOf throw
		// NumberFormatException.
		sensorValue.setValue(Integer.valueOf(freeSpace));
		
		return sensorValue;
	}

}
