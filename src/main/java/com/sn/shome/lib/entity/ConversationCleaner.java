/*
 * Deletes what is stored locally for chats and devices. deleteAllByIds looks up each ID's device
 * ID and calls deleteAll. deleteAll removes the conversation and its files, and fills in whichever
 * ID is missing. It then runs deleteDevice when the stored record's type counts as a device,
 * deletes the device's local files and zeroes the unread count. Last, it removes the device's
 * message record. The class keeps no state of its own; everything sits in the stores and
 * singletons it calls.
 */
package com.sn.shome.lib.entity;

import android.content.Context;

import com.sn.shome.lib.database.ConversationDao;
import com.sn.shome.lib.database.DeviceManager;
import com.sn.shome.lib.database.MediaStore;
import com.sn.shome.lib.database.PicUrlStore;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.service.connection.LocalPlayCache;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jivesoftware.smack.g.o;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对话的清理类。
 */
public class ConversationCleaner {
	
	private static String TAG = ConversationCleaner.class.getCanonicalName();
	
	/**
	 * 清理设备对话。
	 * @param context 上下文组件
	 * @param did 设备id
	 */
	private static void deleteDevice(Context context, String did) {
		//删除设备关联表的所有记录
		MediaStore mediaStore = new MediaStore(context);
		mediaStore.deleteByDid(did);

		//删除设备快照关联表的所有记录
		PicUrlStore picUrlStore = new PicUrlStore(context);
		picUrlStore.deleteByDid(did);
		
		//删除报警信息
		DeviceManager.getInstance(context).removeNmaInfo(did);
		
		//删除设备
		List<Device2> subDevices =DeviceManager.getInstance(context).getDevicesByName(did);
		// Each sub-device loses its cover image and its play-cache entry. The cover is named from
		// the sub-device ID upper-cased in the default locale, e.g. "ab12" gives "AB12.jpg" under
		// "Cover". The device rows are removed last, after the lookup that drives this loop.
		if(subDevices != null && subDevices.size() > 0) {
			for(Device2 subD : subDevices) {
				//delete cover
				File file = FileUtils.getFile(context, "Cover", subD.getSubDid().toUpperCase(Locale.getDefault()) + ".jpg", false);
				if(file != null && file.exists()) {
					file.delete();
				}
				LocalPlayCache.getInstance(context).removePlay(subD.getDid(), subD.getSubDid());
			}
		}
		DeviceManager.getInstance(context).removeDevices(did);	
	}
	
	/**
	 * 清理指定设备和会话的所有记录：删除会话及其文件，删除设备的关联记录与本地文件，重置未读计数。
	 * @param context 上下文组件
	 * @param device 设备id
	 * @param chatid 会话的nid
	 */
	private static void deleteAll(Context context, String device, String chatid) {
		LogUtils.debug(TAG, "delete all~~~~: did = " + device + " ; nid = " + chatid);
		// With neither ID there is nothing to look up, so nothing is deleted.
		if(device == null && chatid == null) {
			return;
		}
		if(chatid != null) {
			ConversationDao conversationDao = new ConversationDao(context);
			String conversationId = conversationDao.getConversationIdByUid(chatid);
			conversationDao.deleteConversation(conversationId);
			
			try {
				FileUtils.deleteConversationFiles(context, o.c(conversationId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A device ID on its own gets its chat ID from the alias, so the unread count below can
		// still be reset.
		if(device != null && chatid == null) {
			chatid = DeviceManager.getInstance(context).getAlias(device);
		}
		if(device == null && chatid != null) {
			device = DeviceManager.getInstance(context).getDid(chatid);
			// A chat with no known device stops here, after its conversation is already gone; no
			// device data or unread count is touched.
			if(device == null) {
                LogUtils.debug(TAG, "delete all~~~~: did = null return ");
				return;
			}
			
		}
		DeviceRecord gw = DeviceManager.getInstance(context).getMessageById(device);
        boolean isDevice = DeviceTypeUtils.isDeviceTypeValue(gw.type);
        // Only records whose type counts as a device get their media, snapshot, alarm and
        // sub-device data removed. The local file and message record below are removed in both
        // cases.
        if(isDevice) {
			deleteDevice(context, device);
		}	
		File file = null;
		try {
			//删除本地设备状态
			file = FileUtils.getDeviceFile(context, device, null, null, false);
			FileUtils.deletePath(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		//reset unread count
        resetUnreadCount(context, chatid);
		DeviceManager.getInstance(context).removeMessage(device);
	}

    /**
     * 依据ID清理指定用户和设备的所有会话。
     * @param context 上下文对象
     * @param allIds id集合
     */
    public static void deleteAllByIds(Context context, Set<String> allIds) {
        // Each ID is passed as the chat ID, so its conversation is deleted first; the device ID
        // passed with it may be null.
        for(String aid : allIds) {
            deleteAll(context, DeviceManager.getInstance(context).getDid(aid), aid);
        }
    }

    /**
     * 重置未读计数字段。
     * @param context 上下文组件
     * @param nid 目标ID
     */
    private static void resetUnreadCount(Context context, String nid) {
        LocalPlayCache cache = LocalPlayCache.getInstance(context);
        JSONObject jsonObject = cache.getGwObject(new Date(System.currentTimeMillis()));
        if(jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            // Only a nid already in the object cached for the current time is set to 0 and written
            // back; an absent key or object leaves the cache as it was.
            if (jsonObject.has(nid)) {
                jsonObject.put(nid, 0);
                cache.updateGwObject(jsonObject, System.currentTimeMillis());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
