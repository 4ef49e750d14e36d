/*
 * Turns one device-configuration element into a single extension object by reading only its
 * attributes. Attribute groups are tried in a fixed order: recording Mode, then Timer, then
 * input/output volume, then video quality VQty, then motion sensitivity Sens. The first group
 * present decides the result type, so an element carrying both Mode and IVol yields only a
 * CameraConfig. Did, Name and a are copied onto whichever object is built, and the literal string
 * "null" counts as absent throughout. When no group matches, the attributes are logged and null is
 * returned.
 */
package com.sn.shome.lib.xmpp.provider;

import com.sn.shome.lib.connect.extension.device.CameraConfig;
import com.sn.shome.lib.connect.extension.device.IoConfig;
import com.sn.shome.lib.connect.extension.device.IoConfig.IoDirection;
import com.sn.shome.lib.connect.extension.device.MotionConfig;
import com.sn.shome.lib.connect.extension.device.ResolutionConfig;
import com.sn.shome.lib.utils.LogUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 处理音频参数的监听
 */
public class AudioConfigProvider implements PacketExtensionProvider {
	
	/**
	 * Log tag for the error written when no attribute group matches.
	 */
	public static String TAG = AudioConfigProvider.class.getName();

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)  {
		// All four candidates are built up front, but only the one chosen by the matching branch
		// is returned.
		CameraConfig cameraConfig = new CameraConfig();
		IoConfig ioConfig = new IoConfig();
		ResolutionConfig resolutionConfig = new ResolutionConfig();
		MotionConfig motionConfig = new MotionConfig();
		
		PacketExtension smack = null;
		
		String did=parser.getAttributeValue("", "Did");
		String name=parser.getAttributeValue("", "Name");
		
		String mode=parser.getAttributeValue("", "Mode");
		String a=parser.getAttributeValue("", "a");
		
		String iVol=parser.getAttributeValue("", "IVol");
		String oVol=parser.getAttributeValue("", "OVol");
		
		String vQty = parser.getAttributeValue("", "VQty");
		
		
		String timer = parser.getAttributeValue("", "Timer");
		String remark = parser.getAttributeValue("", "Period");
		
		String sens = parser.getAttributeValue("", "Sens");
		
		// 录像模式
		if(mode != null && mode.trim().length() != 0 && !mode.equals("null") ){
			cameraConfig.setRecordMode(mode);
			smack = cameraConfig;
			
			// 设备编号
			if(did != null && !did.equals("null")&&did.trim().length()!=0){
				cameraConfig.setDeviceName(did);
			}
			
			// 模组地址
			if(name != null && name.trim().length() != 0){
				cameraConfig.setAddress(name);
			}
			
			// 通道
			if(a != null && !a.equals("null") && a.trim().length() != 0){
				cameraConfig.setChannel(a);
			}
			
			return smack;
		}
		
				// Reached only without a usable Mode; Timer also builds a CameraConfig, and Period
				// is stored as the remark whenever it is present, even if blank.
				if (timer != null && timer.trim().length() != 0 && !timer.equals("null")) {
					cameraConfig.setTimerState(timer);
					smack = cameraConfig;

					if (remark != null) {
						cameraConfig.setRemark(remark);
					}
					// 设备编号
					if (did != null && !did.equals("null") && did.trim().length() != 0) {
						cameraConfig.setDeviceName(did);
					}

					// 模组地址
					if (name != null && name.trim().length() != 0) {
						cameraConfig.setAddress(name);
					}

					// 通道
					if (a != null && !a.equals("null") && a.trim().length() != 0) {
						cameraConfig.setChannel(a);
					}

					return smack;
				}

		// 音量
		if ((iVol != null && !iVol.equals("null"))
				|| (oVol != null && !oVol.equals("null"))) {
			// Direction follows which sides are present: IVol="3" with OVol="5" gives Both with
			// index 3 and level 5; only OVol="5" gives Output with level 5; only IVol="3" gives
			// Input with index 3.
			if (iVol != null && !iVol.equals("null") && oVol != null && !oVol.equals("null")) {
				ioConfig.setDirection(IoDirection.Both);
				ioConfig.setIndex(iVol);
				ioConfig.setLevel(oVol);

			} else if(oVol != null && !oVol.equals("null")){
				ioConfig.setDirection(IoDirection.Output);
				ioConfig.setLevel(oVol);
			} else if(iVol != null && !iVol.equals("null")) {
				ioConfig.setDirection(IoDirection.Input);
				ioConfig.setIndex(iVol);
			}
			smack = ioConfig;
			// 设备编号
			if(did != null && !did.equals("null")&&did.trim().length()!=0){
				ioConfig.setName(did);
			}
			
			if(name != null && name.trim().length() != 0){
				ioConfig.setAlias(name);
			}
			
			if(a != null && !a.equals("null") && a.trim().length() != 0){
				ioConfig.setDescription(a);
			}
			
			
			return smack;
		}
		
		// 处理分辨率
		if (vQty != null && !vQty.equals("null") ) {
			resolutionConfig.setResolution(vQty);
			smack = resolutionConfig;
			
			// 设备编号
			if(did != null && !did.equals("null")&&did.trim().length()!=0){
				resolutionConfig.setDeviceId(did);
			}
			
			if(name != null && name.trim().length() != 0){
				resolutionConfig.setChannel(name);
			}
			
			if(a != null && !a.equals("null") && a.trim().length() != 0){
				resolutionConfig.setName(a);
			}
			
			return smack;
		}
		
		// 移动侦测
		if (sens != null && !sens.equals("null") ) {
			motionConfig.setRegion(did);
			motionConfig.setThreshold(a);
			motionConfig.setArea(sens);
			smack = motionConfig;
			
			return smack;
			
		}
		
		// No group matched; the method returns null after this log line.
		LogUtils.error(TAG, "mode = " + mode + "; inputVolume = " + iVol + "; outputVolume = " + oVol + "; quality = " + vQty);
		
		
		return smack;
	}

}
