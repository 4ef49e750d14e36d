/*
 * Maps a device-action element onto a DeviceSettings by copying seven attributes straight across:
 * Did, Name, Act, Mid, MType, Day and Res. No value is validated, and an absent attribute becomes
 * null because XmlPull's getAttributeValue returns null for a missing name. The parser position is
 * not moved.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.DeviceSettings;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用于处理设备操作
 */
public class DeviceActionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)  {
		DeviceSettings smackObject = new DeviceSettings();
		
		String did = parser.getAttributeValue("", "Did");
		String name=parser.getAttributeValue("", "Name");
		String act=parser.getAttributeValue("", "Act");
		String mid=parser.getAttributeValue("", "Mid");
		String mType=parser.getAttributeValue("", "MType");
		String day=parser.getAttributeValue("", "Day");
		String res=parser.getAttributeValue("", "Res");
		
		smackObject.setName(did);
		smackObject.setModel(name);
		smackObject.setSerial(act);
		smackObject.setAddress(mid);
		smackObject.setPort(mType);
		smackObject.setUser(day);
		smackObject.setPassword(res);
		return smackObject;
	}

}
