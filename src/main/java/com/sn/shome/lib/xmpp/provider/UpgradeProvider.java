/*
 * Classifies an upgrade or channel notification by its attributes and returns one of five result
 * types. A non-blank op selects the notification path, where only a non-blank a produces a
 * ChannelOption. Without op, a version attribute with no result attribute gives a VersionNotice,
 * and a non-blank result gives a VersionResult. Failing those, a non-blank a gives a
 * ChannelDetail, or a non-blank State gives a ChannelState. Anything left unmatched is logged and
 * null is returned.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.system.VersionNotice;
import com.sn.shome.lib.connect.extension.system.VersionResult;
import com.sn.shome.lib.connect.extension.device.ChannelInfo.ChannelDetail;
import com.sn.shome.lib.connect.extension.device.ChannelInfo.ChannelOption;
import com.sn.shome.lib.connect.extension.device.ChannelInfo.ChannelState;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.utils.LogUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 升级命令
 */
public class UpgradeProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) {

		// All candidates are built before any attribute is read; only the one picked by a branch
		// is returned.
		ChannelDetail channelDetail = new ChannelDetail();

		ChannelOption channelOption = new ChannelOption();

		ChannelState channelState = new ChannelState();

		PacketExtension smackObject = null;

		VersionNotice versionNotice = new VersionNotice();
		VersionResult versionResult = new VersionResult();

		String actor = parser.getAttributeValue("", "a");
		String ip = parser.getAttributeValue("", "Did");
		String port = parser.getAttributeValue("", "Name");
		String state = parser.getAttributeValue("", "State");
		
		// The keys for version, description, result and device id come from JsonKeys rather than
		// string literals.
		String very = parser.getAttributeValue("", JsonKeys.DeviceKey.niNewVersion
				.getValue());
		String descrip = parser.getAttributeValue("",
				JsonKeys.DeviceKey.niNewdescription.getValue());
		String result = parser.getAttributeValue("",
				JsonKeys.DeviceKey.niNewupgraderesult.getValue());
		String modle = parser.getAttributeValue("",
				JsonKeys.DeviceKey.niDid.getValue());
		String operation = parser.getAttributeValue("", "op");
		
		// With op set but a blank or absent, no other branch is tried and the method falls through
		// to the log.
		if (operation != null && operation.trim().length() != 0) {

			// 接收XMPP通知
			if (actor != null && actor.trim().length() > 0) {
				smackObject = channelOption;
				channelOption.setChannelName(actor);
				channelOption.setOption(ip);

				return smackObject;
			}

		}else{
			// 发现新版本
			if ((result == null) && (very != null && very.trim().length() > 0)) {
				smackObject = versionNotice;
				versionNotice.setVersion(very);
				versionNotice.setMessage(descrip);
				versionNotice.setExtra(modle);
				// Both version branches set the fixed value 11.
				versionNotice.setLevel(11);

				return smackObject;
			}else {
				// 升级结果
				if (result != null && result.trim().length() > 0) {
					smackObject = versionResult;

					versionResult.setResult(result);
					versionResult.setVersion(very);
					versionResult.setMessage(modle);
					versionResult.setCode(11);
					return smackObject;
				}else {
					if (actor != null && actor.trim().length() > 0) {
						smackObject = channelDetail;
						
						channelDetail.setChannelName(actor);
						channelDetail.setIp(ip);
						channelDetail.setPort(port);
						
						return smackObject;
					}
					
					if(state != null && state.trim().length() > 0){
						smackObject = channelState;
						
						// Name is stored as the end time and Did as the start time.
						channelState.setEndTime(port);
						channelState.setDirection(state);
						channelState.setStartTime(ip);
						
						return smackObject;
					}
				}
			}
		}

		LogUtils.error("_niOdlT", "Unknow XMPP Package : op=" + operation + "; result=" + result + "; version = " + very
				+ "; actor=" + actor + "; State=" + state);
		return smackObject;

	}
}
