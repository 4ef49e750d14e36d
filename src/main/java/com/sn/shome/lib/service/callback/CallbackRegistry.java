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
import com.sn.shome.lib.media.player.PlayerTypes.PlayState;
import com.sn.shome.lib.media.player.PlayerTypes.UrlType;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.c.e;
import org.telnevio.vsip.model.Account;

/**
 * Holds only listener interfaces; it has no state and dispatches nothing itself. Interfaces
 * declared without methods carry no callbacks, so implementing one only marks the type.
 */
public class CallbackRegistry {
	
	public static interface PlayerErrorListener {

		public void onErrorFlag(boolean error);
		
		public void onErrorText(String message);
		
		public void onErrorReset();
		
		public void onSurfaceChanged(SurfaceView surfaceView, int width, int height);
		
		public void onSurfaceDestroyed(SurfaceView surfaceView, int w, int h);
		
	}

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

	public static interface LocationListener {

		public void onLocationList(List list);
		
	}

	public static interface RecordListener {
	}

	public static interface CameraListener {

		public void onCameraStateChanged(String did, String id, String stream, String state, String streamId, String method, boolean record);

		public void onCameraClosed(String did, String id);
		
	}

	/**
	 * The added and removed callbacks take (nid, did), while the state change starts with (did,
	 * id), so argument order differs within the interface.
	 */
	public static interface AlarmListener {

		public void onAlarmAdded(String nid, String did);

		public void onAlarmStateChanged(String did, String id, String name, String state, String newValue, String oldValue, boolean composite);

		public void onAlarmRemoved(String nid, String did);

	}

	/**
	 * Same argument layout as AlarmListener: (nid, did) for added and removed, and (did, id, ...)
	 * for the state change.
	 */
	public static interface ScheduleListener {
		
		public void onScheduleAdded(String nid, String did);
		
		public void onScheduleStateChanged(String did, String id, String name, String state, String newValue, String oldValue, boolean composite);
		
		public void onScheduleRemoved(String nid, String did);
		
	}

	public static interface DeviceEventListener {

		void onDeviceAdded(String id, String did);

		void onDeviceRemoved(String id, String did, String alias);

	}

	public static interface ModeListener {
	}

	public static interface TimerListener {
	}

	public static interface SceneListener {
	}

	public static interface TaskListener {
	}

	public static interface StatusListener {

		public void onStatusAdded(String nid, String did, String id, ArrayList list);
		
		public void onStatusRemoved(String nid, String did, String id, ArrayList list);

	}

	public static interface DoorListener {
	}

	public static interface LockListener {
	}

	public static interface ThermostatListener {

		void onThermostatUpdated(String nid, String did, String id);

	}

	/**
	 * Three levels of detail: value only, value with an int state, and state plus an update
	 * string.
	 */
	public static interface SensorListener {

		void onSensorValue(String did, String id);

		void onSensorCode(String did, String id, int state);

		void onSensorCodeDetail(String did, String id, int state, String update);

	}

	public static interface PlayerStateListener {

		void onPlayerPlaying(String did, String id, String url);

		void onPlayerStopped(String did, String id, String url);

	}

	public static interface CameraFrameListener {
	}

	public static interface EnergyListener {
	}

	public static interface MediaListener {

		public void onMediaStart(String nid, String did, String id, String name, String value);
		
		public void onMediaStop(String nid, String did, String id, String name, String value);
		
		public void onMediaPause(String nid, String did, String id, String name, String value);
		
		public void onMediaResume(String nid, String did, String id, String name, String value);
		
	}

	public static interface ClimateListener {

		public void onClimateSet(String nid, String key);
		
		public void onClimateChanged(String nid, String did, String id, String state);
		
		public void onClimateUpdated(String nid, String did, String id, String state);
		
		public void onClimateStatus(String nid, String did, String state);
		
	}

	/**
	 * onCameraSettingsTagged takes the tag after the settings, while onCameraSettingsUpdated takes
	 * it before them. The types differ by position, so swapping the two is a compile error rather
	 * than a silent mix-up.
	 */
	public static interface VideoEventListener {
		
		public void onCameraSettings(String did, CameraSettings settings);
		
		public void onCameraSettingsTagged(String did, CameraSettings settings, String tag);

		public void onCameraSettingsUpdated(String did, String tag, CameraSettings settings);
		
		public void onCameraSettingsRemoved(String did, String id, String tag);

	}

	/**
	 * onStreamStopped carries code as a String, but onStreamStopCode carries it as an int.
	 * onStreamConnected, onStreamCode and onStreamPlayState lead with gid instead of did.
	 * onAccountLogin puts nid and did last.
	 */
	public static interface NetworkListener {

		void onStreamStarted(String did, String id, String name, SurfaceView surfaceView, UrlType url, String param);

		void onStreamConnected(String gid, String did, String name, String id);

		void onStreamCode(String gid, String did, String name, String id, int code);

		void onStreamPlayState(String gid, String did, String name, String id, PlayState playState);

		void onStreamDevice(String did, String id, String name, String device, Device2 device2);

		void onStreamInfo(String did, String id, String name, String code, String message);

		void onAccountLogin(Account account, boolean blocked, int err, int key, String nid, String did);

		void onStreamStopped(String did, String id, String url, String code);

		void onStreamStopCode(String did, String id, String name, String url, int code);

	}

	/**
	 * onVideoQualityChanged and onSettingSaved take key where the other callbacks take nid.
	 * onSettingInt and onSettingValue share the same (String, String, int) signature.
	 */
	public static interface SettingsEventListener {
		
		public void onSettingInt(String nid, String did, int id);
		
		public void onVideoQualityChanged(String key, String did, VideoQuality quality);
		
		public void onToggleState(String nid, String did, ToggleState state, String id);
		
		public void onToggleStateTagged(String nid, String did, ToggleState state, String id, String tag);
		
		public void onDeviceConfigChanged(String nid, String did, DeviceConfig config);
		
		public void onAutoRecordChanged(String nid, String did, String id, AutoMode mode, RecordState state);
		
		public void onSettingValue(String nid, String did, int id);
		
		public void onSettingCleared(String nid, String did, String id);
		
		public void onSettingReset(String nid, String did, String id);
		
		public void onSettingSaved(String key, String did, String id);
		
		public void onSettingRemoved(String nid, String did, String name);

	}

	/**
	 * onFrameAccount has the same shape as NetworkListener.onAccountLogin but ends with did and id
	 * instead of nid and did.
	 */
	public static interface PlayerFrameListener {
		
		public void onFrameIndex(String did, String id, int index);
		
		public void onFramePlayState(String did, String url, PlayState state);
		
		public void onFrameCode(String did, String id, String name, int code);
		
		public void onFrameSize(String did, String id, String name, int w, int h);
		
		public void onFrameSurface(String did, String id, String url, SurfaceView surface, UrlType type);
		
		public void onFrameText(String did, String id, String name, String content);
		
		public void onFrameAccount(Account account, boolean updated, int err, int type, String did, String id);
		
		public void onFrameEnd(String did, String id, String name);
		
	}

	/**
	 * onPlaybackStopped has the same (did, id, url, code) layout as
	 * NetworkListener.onStreamStopped.
	 */
	public static interface PlaybackListener {

		void onPlaybackProgress(String did, String id, String name, String codec, int count);

		void onPlaybackStarted(String did, String id);

		void onPlaybackStopped(String did, String id, String url, String code);

		void onPlaybackError(String did, String id, String info);

	}

	/**
	 * onAudioList leads with nid, while onAudioListChanged leads with did and then id.
	 */
	public static interface AudioListener {
		
		public void onAudioList(String nid, String did, List list);
		
		public void onAudioListChanged(String did, String id, List list);
		
		public void onAudioSet(String nid, String did, String name);
		
		public void onAudioChanged(String nid, String did, String name);
		
	}

	public static interface SnapshotListener {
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
	
	public static interface LogListener {
		
		public void onLogList(String nid, String did, List list, boolean animate);
		
	}

	/**
	 * onVersionE starts with did, not nid, unlike the other version callbacks.
	 */
	public static interface VersionEventListener {
		
		public void onVersionA(String nid, String did, String current);
		
		public void onVersionB(String nid, String did, String id, String update);
		
		public void onVersionList(String nid, String did, List list, boolean pack);
		
		public void onVersionC(String nid, String did, String id);
		
		public void onVersionD(String nid, String did, String name, String state);
		
		public void onVersionE(String did, String key, String name, String state);
		
	}

	/**
	 * onConnectionA and onConnectionB differ only by the trailing mode string. onConnectionFlag is
	 * keyed by did alone.
	 */
	public static interface ConnectionListener {

		void onConnectionA(String did, String id, int state);

		void onConnectionB(String did, String id, int state, String mode);

		void onConnectionConfig(String did, String id, DeviceConfig config);

		void onConnectionRecord(String did, String id, DeviceRecord record);

		void onConnectionInfo(String did, String id, String name, String msg, String state, String info);

		void onConnectionFlag(String did, boolean state);

		void onConnectionPacket(e packet);

		void onConnectionStatus(String did, String id, String name, String config, String record, String info);

	}
	
}
