/*
 * Declares callback contracts as nested interfaces of one holder class, with no fields, no
 * dispatch code and no state. Each interface only fixes method names and parameter lists for
 * implementers, and many declare no methods at all. Some signatures recur across interfaces. For
 * example, onAccountLogin(Account, boolean, int, int, String, String) appears in NetworkListener,
 * PlayerFrameListener and AccountListener, so a class implementing all three writes that method
 * once and it answers calls made through any of them. Most parameters are plain Strings in long
 * runs, so the compiler cannot catch two swapped arguments and callers must keep each interface's
 * order.
 */
package com.sn.shome.lib.service.callback;

import android.view.SurfaceView;

import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.CameraSettings.VideoQuality;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.device.info.DeviceConfig.AutoMode;
import com.sn.shome.lib.device.info.DeviceConfig.RecordState;
import com.sn.shome.lib.device.info.DeviceRecord;
import com.sn.shome.lib.discovery.JsonKeys;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.e;
import org.telnevio.vsip.model.Account;

/**
 * Serves only as a namespace: besides the nested interfaces it has no members, so code names
 * CallbackRegistry.SomeListener and needs no instance.
 */
public class CallbackRegistry {
	
	/**
	 * An implementer must supply all five methods. The two surface callbacks share one shape, a
	 * SurfaceView and two ints, and onRingStateChanged carries a single boolean.
	 */
	public static interface PlayerErrorListener {

		void onSurfaceChanged(SurfaceView view, int value1, int value2);

		void onSurfaceDestroyed(SurfaceView view, int value1, int value2);

		void onShowMessage(String message);

		void onRingStateChanged(boolean connected);

		void onPlayReady();

	}

	/**
	 * Declares no methods, so implementing it adds a type and no obligations; the same holds for
	 * every other empty interface in this class.
	 */
	public static interface ConnectionStateListener {
	}

	public static interface ErrorListener {
	}

	public static interface ProgressListener {
	}

	public static interface CompleteListener {
	}

	public static interface ResultListener {
	}

	/**
	 * The List is raw, so its element type is not checked at compile time; an implementer has to
	 * cast each element and can fail at run time on an unexpected one.
	 */
	public static interface LocationListener {

		public void onLocationList(List list);
		
	}

	public static interface RecordListener {
	}

	/**
	 * onCameraStateChanged takes six Strings before its boolean, so swapping did and id, or stream
	 * and streamId, still compiles and is only caught by reading the call.
	 */
	public static interface CameraListener {

		public void onCameraStateChanged(String did, String id, String stream, String state, String streamId, String method, boolean record);

		public void onCameraClosed(String did, String id);
		
	}

	/**
	 * Has exactly the same parameter lists as ScheduleListener. Add and remove take nid and did,
	 * and the state change takes did, id, name, state, newValue, oldValue and a boolean. Because
	 * the method names differ, one class can implement both interfaces without any call being
	 * ambiguous.
	 */
	public static interface AlarmListener {

		public void onAlarmAdded(String nid, String did);

		public void onAlarmStateChanged(String did, String id, String name, String state, String newValue, String oldValue, boolean composite);

		public void onAlarmRemoved(String nid, String did);

	}

	public static interface ScheduleListener {
		
		public void onScheduleAdded(String nid, String did);
		
		public void onScheduleStateChanged(String did, String id, String name, String state, String newValue, String oldValue, boolean composite);
		
		public void onScheduleRemoved(String nid, String did);
		
	}

	/**
	 * Both methods start with deviceId. onTokenEvent takes two Strings and onTokenRefresh takes
	 * three, the last being the token.
	 */
	public static interface DeviceEventListener {

		void onTokenEvent(String deviceId, String groupId);

		void onTokenRefresh(String deviceId, String trigger, String token);

	}

	public static interface ModeListener {
	}

	public static interface TimerListener {
	}

	public static interface SceneListener {
	}

	public static interface TaskListener {
	}

	/**
	 * onSessionStateChanged and onBindingChanged have exactly the signatures declared in
	 * ConnectionListener. A class implementing both interfaces writes each method once and
	 * receives calls made through either type. onBindingRemoved appears in no other interface
	 * here.
	 */
	public static interface StatusListener {

		void onSessionStateChanged(String deviceId, String groupId, String event, String extra, String extra2, String extra3, boolean flag);

		void onBindingChanged(String deviceId, String groupId);

		void onBindingRemoved(String deviceId, String groupId);

	}

	public static interface DoorListener {
	}

	public static interface LockListener {
	}

	public static interface ThermostatListener {

		void onThermostatUpdated(String nid, String did, String id);

	}

	/**
	 * All four methods take five Strings. In onTimerEvent the second parameter is type, where the
	 * other three have groupId.
	 */
	public static interface SensorListener {

		void onAlarmEvent(String deviceId, String groupId, String event, String extra, String extra2);

		void onTimerEvent(String deviceId, String type, String id, String extra, String extra2);

		void onAlarmCleared(String deviceId, String groupId, String event, String extra, String extra2);

		void onAlarmChanged(String deviceId, String groupId, String event, String extra, String extra2);

	}

	/**
	 * Both methods take three Strings with deviceId first; the second is trigger in onDoorEvent
	 * and groupId in onDoorStatus.
	 */
	public static interface PlayerStateListener {

		void onDoorEvent(String deviceId, String trigger, String event);

		void onDoorStatus(String deviceId, String groupId, String event);

	}

	public static interface CameraFrameListener {
	}

	public static interface EnergyListener {
	}

	/**
	 * Both methods take ArrayList rather than List, so a caller holding another List
	 * implementation must copy into an ArrayList first. The list is raw, so its elements need
	 * casts.
	 */
	public static interface MediaListener {

		void onListChanged(String deviceId, String groupId, String event, ArrayList list);

		void onListRemoved(String deviceId, String groupId, String event, ArrayList list);

	}

	/**
	 * The two onPropertyValue overloads differ only by a trailing String, and an implementer must
	 * write both. A call with three arguments reaches the first and a call with four reaches the
	 * second.
	 */
	public static interface ClimateListener {

		void onPropertyValue(String entityId, String property, int value);

		void onPropertyValue(String entityId, String property, int value, String extra);

		void onPropertyCleared(String entityId, String property);

	}

	/**
	 * onDeviceEvent and onDeviceEventWithTag differ by one trailing String. onDeviceEvent(String,
	 * CameraSettings) is a separate overload from VersionEventListener's four-String
	 * onDeviceEvent, so a class implementing both interfaces keeps two methods.
	 */
	public static interface VideoEventListener {

		void onDeviceChange(String deviceId, String event, CameraSettings settings);

		void onDeviceEvent(String deviceId, CameraSettings settings);

		void onDeviceEventWithTag(String deviceId, CameraSettings settings, String extra);

		void onDeviceRemoved(String deviceId, String groupId, String event);

	}

	/**
	 * onStreamInfo with five Strings is a different overload from AccountListener's onStreamInfo
	 * that ends in Device2. onAccountLogin matches the signature in PlayerFrameListener and
	 * AccountListener, so one method answers all three. onStreamCode and onStreamStopCode add an
	 * int code after their Strings.
	 */
	public static interface NetworkListener {

		void onStreamStarted(String did, String id, String name, SurfaceView surfaceView, JsonKeys.UrlType url, String param);

		void onStreamConnected(String gid, String did, String name, String id);

		void onStreamCode(String gid, String did, String name, String id, int code);

		void onStreamPlayState(String gid, String did, String name, String id, JsonKeys.PlayState playState);

		void onStreamDevice(String did, String id, String name, String device, Device2 device2);

		void onStreamInfo(String did, String id, String name, String code, String message);

		void onAccountLogin(Account account, boolean blocked, int err, int key, String nid, String did);

		void onStreamStopped(String did, String id, String url, String code);

		void onStreamStopCode(String did, String id, String name, String url, int code);

	}

	/**
	 * onAutoRecordChange takes groupId before deviceId, the reverse of most methods here.
	 * onErrorMessage(String, String, String) has the same signature as in DeviceListener. The
	 * three-String onSceneStatus is a separate overload from AccountListener's five-String one.
	 */
	public static interface SettingsEventListener {

		void onAutoRecordChange(String groupId, String deviceId, String event, DeviceConfig.AutoMode param, DeviceConfig.RecordState result);

		void onVideoQuality(String deviceId, String event, CameraSettings.VideoQuality quality);

		void onDeviceConfig(String deviceId, String groupId, DeviceConfig config);

		void onToggleState(String deviceId, String groupId, Device2.ToggleState config, String extra);

		void onToggleStateWithTag(String deviceId, String groupId, Device2.ToggleState config, String extra, String extra2);

		void onCameraValue(String deviceId, String groupId, int code);

		void onDeviceCleared(String deviceId, String groupId, int value);

		void onSceneStatus(String deviceId, String trigger, String event);

		void onDeviceInfo(String deviceId, String trigger, String event);

		void onCameraStatus(String deviceId, String groupId, String event);

		void onErrorMessage(String deviceId, String trigger, String event);

	}

	/**
	 * onPlayFailure and onAudioPermissionDenied match AccountListener's onRecordPlayFailure and
	 * onRecordAudioPermissionDenied minus their recordFile parameter. onVideoStarted lacks the
	 * trailing String that AccountListener's onVideoStarted has, so the two are different
	 * overloads.
	 */
	public static interface PlayerFrameListener {

		void onVideoStarted(String id, String deviceId, String event, SurfaceView surfaceView, JsonKeys.UrlType type);

		void onSceneIndex(String id, String extra, String event, int index);

		void onSceneProgress(String id, String extra, String event, int progress, int total);

		void onPlayInfo(String type, String deviceId, JsonKeys.PlayState state);

		void onAccountLogin(Account account, boolean flag, int code1, int code2, String username, String password);

		void onDeviceValue(String deviceId, String groupId, int value);

		void onDeviceInfo(String deviceId, String groupId, String event, String extra);

		void onTextEvent(String deviceId, String groupId, String event);

		void onPlayFailure(String nid, String did, String subDid, String message);

		void onAudioPermissionDenied(String did, String subDid, String message);

	}

	/**
	 * onPlaybackStopped has the same four-String parameter list as NetworkListener's
	 * onStreamStopped but a different name, so an implementer of both needs two methods.
	 */
	public static interface PlaybackListener {

		void onPlaybackProgress(String did, String id, String name, String codec, int count);

		void onPlaybackStarted(String did, String id);

		void onPlaybackStopped(String did, String id, String url, String code);

		void onPlaybackError(String did, String id, String info);

	}

	/**
	 * onAudioList and onAudioListChanged take raw Lists. The first is keyed by nid and did, the
	 * second by did and id.
	 */
	public static interface AudioListener {
		
		public void onAudioList(String nid, String did, List list);
		
		public void onAudioListChanged(String did, String id, List list);
		
		public void onAudioSet(String nid, String did, String name);
		
		public void onAudioChanged(String nid, String did, String name);
		
	}

	/**
	 * All three methods take did and subDid first, then a single path or message String.
	 */
	public static interface SnapshotListener {

		void onScreenshotSuccess(String did, String subDid, String path);

		void onScreenshotFailure(String did, String subDid, String message);

		void onCoverUpdated(String did, String subDid, String path);

	}

	public static interface RecordingListener {
	}

	public static interface PreviewListener {
	}

	public static interface ConfigListener {
		
		public void onConfigChanged(String nid, String did, String id);
		
	}

	public static interface BindingListener {
	}

	public static interface PairingListener {
	}
	
	/**
	 * onLogList takes a raw List after nid and did, followed by a boolean.
	 */
	public static interface LogListener {
		
		public void onLogList(String nid, String did, List list, boolean animate);
		
	}

	/**
	 * onDeviceUpdate here takes four Strings, unlike DeviceListener's two-String onDeviceUpdate,
	 * so a class implementing both keeps two overloads. onDeviceListReceived adds a boolean after
	 * its raw List.
	 */
	public static interface VersionEventListener {

		void onDeviceListReceived(String deviceId, String listType, List list, boolean flag);

		void onDeviceMessage(String deviceId, String groupId, String event, String extra);

		void onDeviceEvent(String deviceId, String groupId, String event, String extra);

		void onDeviceStatus(String deviceId, String groupId, String tag);

		void onDeviceUpdate(String deviceId, String groupId, String event, String extra);

		void onDeviceOffline(String deviceId, String groupId, String tag);

	}

	/**
	 * Both methods repeat StatusListener's signatures. A StatusListener implementation already has
	 * matching methods, but it becomes a ConnectionListener only by also declaring this interface.
	 */
	public static interface ConnectionListener {

		void onSessionStateChanged(String deviceId, String groupId, String event, String extra, String extra2, String extra3, boolean flag);

		void onBindingChanged(String deviceId, String groupId);

	}
	

	/**
	 * onRoomChange takes groupId then deviceId, while onGroupChange takes deviceId then groupId,
	 * so forwarding one call to the other needs those two arguments swapped. onDeviceListRemoved
	 * here has three parameters and DataListener's adds a boolean, so they are separate overloads.
	 */
	public static interface GroupListener {

		void onGroupChange(String deviceId, String groupId, String event);

		void onDeviceListAdded(String deviceId, String listType, List list);

		void onDeviceListRemoved(String deviceId, String listType, List list);

		void onRoomChange(String groupId, String deviceId, String event);

	}

	/**
	 * onUserCode takes the same four Strings as onUserChange followed by an int code.
	 */
	public static interface DeviceListener {

		void onDeviceUpdate(String deviceId, String groupId);

		void onUserChange(String deviceId, String groupId, String event, String extra);

		void onUserCode(String deviceId, String groupId, String event, String extra, int code);

		void onErrorMessage(String deviceId, String groupId, String event);

	}

	/**
	 * setDeviceOnline(String, boolean) sits beside the on-prefixed callbacks. onPictureDownloaded
	 * and onPictureReceived share one six-String parameter list, and onMessageReceived takes one
	 * argument of the imported class e.
	 */
	public static interface SessionListener {

		void onPictureDownloaded(String deviceId, String groupId, String event, String extra, String extra2, String extra3);

		void onRoomEvent(String deviceId, String groupId, DeviceConfig config);

		void onDeviceInfoChanged(String deviceId, String groupId, DeviceRecord record);

		void onDeviceStatus(String id, String event, int code);

		void onSnapshotError(String deviceId, String event, int code, String extra);

		void setDeviceOnline(String deviceId, boolean flag);

		void onMessageReceived(org.jivesoftware.smack.c.e packet);

		void onPictureReceived(String deviceId, String groupId, String event, String extra, String extra2, String extra3);

	}

	/**
	 * Three record methods repeat PlayerFrameListener's play-failure and permission shapes with
	 * recordFile inserted before the message. onRecordPlayStopped carries no message at all.
	 */
	public static interface AccountListener {

		void onStreamInfo(String type, String id, String stream, String format, Device2 device);

		void onUserPlayInfo(String deviceId, String groupId, String event, String extra, JsonKeys.PlayState state);

		void onVideoStarted(String id, String deviceId, String event, SurfaceView surfaceView, JsonKeys.UrlType type, String extra);

		void onAccountLogin(Account account, boolean flag, int code1, int code2, String username, String password);

		void onSceneIndexChanged(String deviceId, String groupId, String sectionId, String entryId, int index);

		void onDeviceAlertCode(String deviceId, String groupId, String event, String extra, int code);

		void onSceneStatus(String deviceId, String groupId, String event, String extra, String extra2);

		void onStatusUpdate(String deviceId, String trigger, String event, String extra);

		void onStatusSync(String deviceId, String groupId, String event, String extra);

		void onRecordPlayFailure(String nid, String did, String subDid, String recordFile, String message);

		void onRecordPlayStopped(String nid, String did, String subDid, String recordFile);

		void onRecordAudioPermissionDenied(String did, String subDid, String recordFile, String message);

	}

	/**
	 * onIpcList receives a raw List, so elements arrive typed as Object.
	 */
	public static interface IpcListListener {

		void onIpcList(List list);

	}

	public static interface PropertyListener {

		void onPropertyChanged(String entityId, String property);

		void onMessageEvent(String deviceId, String groupId, String event, String extra);

		void onMessageStatus(String deviceId, String groupId, String event, String extra);

		void onMessageUpdate(String deviceId, String groupId, String event);

	}

	public static interface DataListener {

		void onDeviceListRemoved(String deviceId, String listType, List list, boolean flag);

	}

	/**
	 * onStatusFlagChanged takes the same six Strings and boolean as onSessionStateChanged in
	 * StatusListener and ConnectionListener. Because its name differs, a class implementing these
	 * interfaces keeps them as separate methods.
	 */
	public static interface OtaListener {

		void onStatusFlagChanged(String deviceId, String groupId, String event, String extra, String extra2, String extra3, boolean flag);

		void onOtaResult(String deviceId, String groupId);

		void onOtaStatus(String deviceId, String groupId);

	}

	public static interface RoomListener {

		void onNetworkEvent(String deviceId, String groupId, String event);

	}

	public static interface LightListener {

		void onPacketReceived(String deviceId, String groupId, String event);

	}

	/**
	 * onDBNmaInfoRefresh carries its own success boolean after the URL and map Strings. The
	 * separate failure method takes only subDid and a reason.
	 */
	public static interface PlayListener {

		void onDBNmaInfoRefresh(String nid, String did, String subDid, String imlUrl, String map, String mslUrl, boolean success);

		void onDBNmaInfoRefreshFailure(String subDid, String reason);

	}

	/**
	 * This interface and each one after it to the end of the class declare no methods.
	 */
	public static interface GroupInfoListener {
	}

	public static interface SceneInfoListener {
	}

	public static interface CallListener {
	}

	public static interface UserListener {
	}

	public static interface FirmwareListener {
	}

	public static interface SecurityListener {
	}

	public static interface MessageListener {
	}

	public static interface PacketListener {
	}

	public static interface FileListener {
	}

}
