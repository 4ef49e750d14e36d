/*
 * Settings screen for one camera sub-device behind a gateway, addressed by the nid, did and subDid
 * extras from the intent. It registers with two listener singletons. Each callback drops events
 * whose ids do not match this camera and otherwise posts a Message whose what code picks a case in
 * handleMessage, where the cached CameraSettings, DeviceConfig and Device2 objects and the views
 * are updated. User actions go the other way: taps, dialogs and the PromptDialog tag dispatch call
 * smartService setters or open sub-activities, and a later handler case dismisses the processing
 * dialog shown meanwhile. loadDeviceState disables the setting rows when its query code is
 * rejected by isDeviceType, and cases 254 and 255 enable them again.
 */
package com.sn.shome.app.activity.ipc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.AddViewDialog;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.app.widgets.TimePickerDialog;
import com.sn.shome.app.widgets.imageview.CircleImageView;
import com.sn.shome.app.widgets.timeselection.NumericWheelAdapter;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.callback.CallbackRegistry.DeviceEventListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.VersionEventListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.VideoEventListener;
import com.sn.shome.lib.service.callback.Listeners.EntryListener;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.List;

public class IpcSettings extends BaseActivity implements View.OnClickListener, DeviceEventListener, VideoEventListener,
		VersionEventListener, SettingsEventListener, EntryListener {

	/**
	 * Delivers device events to this screen. It is added in onShow and removed in onDestroy, so
	 * callbacks stop once the activity is gone.
	 */
	private ListenerRegistry deviceManager = ListenerRegistry.getInstance();
	/**
	 * Registered and unregistered together with deviceManager, and its callbacks follow the same
	 * filter-then-post pattern into handleMessage.
	 */
	private StateListenerHub serviceControl = StateListenerHub.getInstance();
	/**
	 * Hosts volumeSeekBar. It is built in createVolumeDialog and set to null in onDestroy, hence
	 * the null checks before each use.
	 */
	private AddViewDialog volumeDialog = null;
	/**
	 * Kept on multiples of 20 from 0 to 100, so each step stands for one volume level from 0 to 5.
	 */
	private SeekBar volumeSeekBar = null;
	/**
	 * Shown after a request is sent and dismissed by the handler case that carries the answer or
	 * the error.
	 */
	private LoadingDialog processingDialog = null;
	/**
	 * Shared by every confirmation and help text; the Integer tag set in showPromptDialog decides
	 * what its right button does.
	 */
	private PromptDialog promptDialog = null;
	/**
	 * Two-wheel picker holding the start and end hour of the timed defence window.
	 */
	private TimePickerDialog timingDialog = null;
	private TextView nameText = null, didText = null;
	private CheckBox onlineCheck = null;
	private TextView newVersionText = null , versionText = null;
	private CheckBox onlineNotifyCheck = null;
	private LinearLayout defenceItem = null, timerItem = null, videoItem = null,
			volumeItem = null, sensitivityItem = null;
	private CheckBox timerCheck = null;
	private TextView defenceModeText = null, timerValueText = null, videoValueText = null,
					 volumeValueText = null, sensitivityValueText = null;
	/**
	 * Ids from the intent; callbacks compare incoming gateway ids against did or deviceNid
	 * depending on the event, and the camera id against subDid. deviceName is the fallback header
	 * text.
	 */
	private String deviceNid = null, did = null, deviceName = null, subDid = null;
	/**
	 * Latest DeviceConfig for the camera, holding record state, auto mode and version data written
	 * by handler cases 225, 230 and 231.
	 */
	private DeviceConfig recordConfig = null;
	/**
	 * Cached camera settings (mode, volume, quality, sensitivity code, timer and period). Cases
	 * 253 and 255 replace it whole, other cases patch single fields, and it is passed as an extra
	 * to the setting sub-activities.
	 */
	private CameraSettings defenceConfig = null;
	/**
	 * Set in onShow from SmartHomeManager.loaded; only when true is the delete button shown and
	 * wired.
	 */
	private boolean deleteAllowed = false;
	
	private int deviceType = 0;
	
	/**
	 * Device record from the intent. A matching entry from a device list (case 210) replaces it,
	 * case 231 creates it when missing, and several rows open their sub-activity only while it is
	 * non-null.
	 */
	private Device2 device = null;

	/**
	 * 显示定时设防对话框
	 *
	 */
	private void showTimingDialog() {
		if (this.timingDialog != null)
			this.timingDialog.show();
	}

	/**
	 * 取消定时设防对话框
	 *
	 */
	private void dismissTimingDialog() {
		if (this.timingDialog != null)
			this.timingDialog.dismiss();
	}

	/**
	 * 删除确认，根据删除状态提供提示信息
	 */
	private void confirmDelete() {
		// Asks smartService for a delete status first, so the blocking states get a message
		// instead of a confirmation.
		if( this.smartService != null){

			// Statuses 1 to 4 are handled one by one; any other value, for example 0, goes
			// straight to the ordinary confirmation.
			switch( this.smartService.getDeleteStatus(deviceNid, did, subDid)){
				case 1:/*网络不可用*/
					showMessageRes(R.string.network_disabled);
					break;
				case 2:/*网关离线*/
					showMessageRes(R.string.gw_offline);
					break;
				case 3:
					// Type 11 gets a different prompt text. Either way the dialog is tagged 1, so
					// confirming runs the delete branch in PromptDialogListener.
					if( this.device.getDeviceType() == 11 )
					    showPromptDialog(getString(R.string.delete), getString(R.string.ipc_delete_prompt_msg), R.string.cancel, R.string.confirm, 0, 1);
					else
						showPromptDialog(getString(R.string.delete), getString(R.string.ipc_delete_confirm_msg), R.string.cancel, R.string.confirm, 0, 1);
					break;
				case 4:/*IPC离线*/
					showMessageRes(R.string.ne200_offline);
					break;
				default:
					showPromptDialog(getString(R.string.delete), getString(R.string.ipc_delete_confirm_msg), R.string.cancel, R.string.confirm, 0, 1);
					break;
			}
		}
	}

	/**
	 * 显示IPC的工作模式
	 * 
	 * @param state
	 *            工作模式
	 */
	private void showRecordMode(CameraSettings.NiMode state) {
		// A null mode or one not listed below is shown as unknown, so every path sets the row
		// text.
		if (state != null) {
			if (state == CameraSettings.NiMode.Record)
				this.defenceModeText.setText(R.string.ipc_mode_record);
			else if (state == CameraSettings.NiMode.Shoot)
				this.defenceModeText.setText(R.string.ipc_mode_shot);
			else if (state == CameraSettings.NiMode.None)
				this.defenceModeText.setText(R.string.close);
			else if (state == CameraSettings.NiMode.Alarm)
				this.defenceModeText.setText(R.string.ipc_mode_alarm);
			else if (state == CameraSettings.NiMode.Arecord)
				this.defenceModeText.setText(R.string.ipc_mode_arecord);
			else if (state == CameraSettings.NiMode.Arecordalarm)
				this.defenceModeText.setText(R.string.ipc_mode_arecordalarm);
            else this.defenceModeText.setText(R.string.unknown);
		}else
		    this.defenceModeText.setText(R.string.unknown);
	}

	/**
	 * 显示 IPC录像的分辨率
	 * 
	 * @param resolution
	 *            分辨率
	 */
	private void showResolution(CameraSettings.VideoQuality resolution) {
		// Only D1 and CIF have labels, standard and general resolution; anything else, including
		// null, reads as unknown.
		if (resolution != null) {
			if (resolution == CameraSettings.VideoQuality.D1)
				this.videoValueText.setText(R.string.ipc_resolution_sd);
			else if (resolution == CameraSettings.VideoQuality.CIF)
				this.videoValueText.setText(R.string.ipc_resolution_general);
            else this.videoValueText.setText(R.string.unknown);
		}else
		    this.videoValueText.setText(R.string.unknown);
	}

	/**
	 * 有新版本时显示新版本提示
	 * 
	 * @param state
	 *            版本状态
	 */
	private void showNewVersionState(Device2.VersionState state, boolean update) {
		// A null state changes nothing. With update true the state is also written into device, so
		// a later refreshInfo draws the same badge. Only has shows the new-version badge.
		if (state != null) {
			if( update && this.device != null )
				this.device.setHasNewVersion(state);
			if( state == Device2.VersionState.has )
				this.newVersionText.setVisibility(View.VISIBLE);
			else this.newVersionText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更新设备升级状态
	 * 
	 * @param state
	 *            升级状态
	 */
	private void showUpgradeState(Device2.UpgradeState state, boolean update) {
		// Maps the upgrade state onto the online check box. down gives visible, unchecked and
		// unselected; update gives unchecked but selected; up and preview give checked; any other
		// value hides the box. Null leaves the box as it is.
		if (state != null) {
			if( update && this.device != null )
				this.device.setUpgradeState(state);
			
			if( state == Device2.UpgradeState.down ){
				this.onlineCheck.setVisibility(View.VISIBLE);
				this.onlineCheck.setChecked(false);
				this.onlineCheck.setSelected(false);
			} else if( state == Device2.UpgradeState.update ){
				this.onlineCheck.setVisibility(View.VISIBLE);
				this.onlineCheck.setChecked(false);
				this.onlineCheck.setSelected(true);
			} else if( state == Device2.UpgradeState.up || state == Device2.UpgradeState.preview ){
				this.onlineCheck.setVisibility(View.VISIBLE);
				this.onlineCheck.setChecked(true);
				this.onlineCheck.setSelected(false);
			} else
				this.onlineCheck.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置定时设防开关是否选中
	 * 
	 * @param b
	 *            状态
	 */
	private void setDefenceSwitch(Device2.ToggleState b) {
		// Always reveals the timer check box, and a null toggle counts as off.
		this.timerCheck.setVisibility(View.VISIBLE);
		if (b != null && b.equals(Device2.ToggleState.on))
			this.timerCheck.setChecked(true);
		else
			this.timerCheck.setChecked(false);
	}
	
	/**
	 * Moves the picker wheels to the stored window, and only while defenceConfig exists.
	 * parseHours must yield exactly two values: the first goes to the hour wheel, the second to
	 * the minute wheel, which in this picker holds the end hour. Any other result leaves the
	 * wheels where they were.
	 */
	private void setTimeRange( String range ){
		
		if( this.defenceConfig != null ){
			
			int[] times = TimeRangeUtils.parseHours(range);
			
			if( times != null && times.length == 2 ){
				this.timingDialog.setHourCurrentItem(times[0]);
				this.timingDialog.setMinuteCurrentItem(times[1]);
			}
		}
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param leftBtnText
	 *            左边按钮
	 * @param rightBtnText
	 *            右边按钮
	 */
	private void showPromptDialog(String title, String content,
			int leftBtnText, int rightBtnText, int contentAlign, int tag) {
		// All callers reuse the one dialog, so each call overwrites the previous title, text,
		// buttons and tag. The tag is boxed because the listener casts it back to Integer.
		if (this.promptDialog != null) {
			this.promptDialog.setMessage(content);
			this.promptDialog.setTitleText(title);
			this.promptDialog.setLeftButtonText(leftBtnText);
			this.promptDialog.setRightButtonText(rightBtnText);
			this.promptDialog.setContentAlign(contentAlign);
			this.promptDialog.setTag(Integer.valueOf(tag));
			this.promptDialog.show();
		}
	}

	/**
	 * 显示版本
	 * 
	 * @param version
	 *            版本
	 */
	private void setVersionText(String version, boolean update) {
		// A null version leaves the text untouched. With update true it is also stored in device
		// as the software version.
		if (version != null) {
			if( update && this.device != null )
				this.device.setSoftwareVersion(version);
			this.versionText.setText(version);
		}
	}

	/**
	 * 设置异常断线推送的状态
	 * 
	 * @param enable
	 *            状态
	 */
	private void setOnlineNotify(boolean enable) {
		if (this.onlineNotifyCheck != null)
			this.onlineNotifyCheck.setChecked(enable);
	}

	/**
	 * 显示定时
	 * 
	 * @param period
	 *            定时时段
	 */
	private void showTimingPeriod(String period) {
		// A period that normalizes to null or to 0-0 means no window and clears the row. Otherwise
		// the raw period, not the normalized one, is shown. The wheels are synced in both cases.
		if (period != null) {
			
			String now = TimeRangeUtils.normalize(period);
			
			if (now == null || now.equals("0-0"))
				this.timerValueText.setText(null);
			else
				this.timerValueText.setText(period);
			
			this.setTimeRange(period);
		}
	}

	/**
	 * 设置设备名称
	 * 
	 * @param name
	 *            设备名称
	 */
	private void setDeviceName(String name, boolean update) {
		// With update true the name goes into deviceName and the device model, because refreshInfo
		// prefers the model when it rebuilds the header.
		if (name != null) {
			if( update ){
				this.deviceName = name;				
				if( this.device != null )
				    this.device.setModel(name);
			}
			this.nameText.setText(name);
		}
	}

	/**
	 * 设置工作状态设置项的可用性
	 * 
	 * @param enable
	 *            可用性
	 */
	private void setDefenceEnabled(boolean enable) {
		this.defenceItem.setEnabled(enable);
	}

	/**
	 * 显示加载对话框
	 * 
	 * @param msgId
	 */
	private void showProcessingDialog(int msgId) {
		// The same dialog serves every request, so the message is replaced on each show.
		if (this.processingDialog != null) {
			this.processingDialog.setMessageResource(msgId);
			this.processingDialog.show();
		}
	}

	/**
	 * 显示灵敏度对应的语言描述
	 * 
	 * @param level
	 *            灵敏度
	 * @return 对应的语言描述
	 */
	private String getSensitivityText(int level) {
		// The raw int goes through SensitivityLevel.fromValue; only normal and high get their own
		// text, and every other result reads as unknown.
		String sensitivity = null;
		DialogIpcSetSensitivity.SensitivityLevel level2 = DialogIpcSetSensitivity.SensitivityLevel.fromValue(level);
		if (level2 == DialogIpcSetSensitivity.SensitivityLevel.normal)
			sensitivity = this.getString(R.string.ipc_sensitivity_normal);
		else if (level2 == DialogIpcSetSensitivity.SensitivityLevel.high)
			sensitivity = this.getString(R.string.ipc_sensitivity_high);
        else sensitivity = this.getString(R.string.unknown);
		return sensitivity;
	}

	/**
	 * 设置SeekBar的进度显示
	 * 
	 * @param level
	 *            声音
	 */
	private void setVolumeProgress(int level) {

		// Device levels run from -1 to 4, and -2 means unknown, which is drawn as the middle step
		// 3. Worked: level 2 gives value 3, progress 60 and title 3; level -2 also lands on 3;
		// level 9 gives 10, clamped to progress 100 and title 5.
		int value = level == -2 ? 3 : level + 1;

		// Values below 0 clamp to step 0 with an empty bar.
		if (value < 0) {
			if (this.volumeSeekBar != null)
				this.volumeSeekBar.setProgress(0);
			if (this.volumeDialog != null)
				this.volumeDialog.setTitleText(this
						.getString(R.string.ipc_volume_settings) + "  "
						+ String.valueOf(0));
		} else if (value > 5) {
			if (this.volumeSeekBar != null)
				this.volumeSeekBar.setProgress(100);
			if (this.volumeDialog != null)
				this.volumeDialog.setTitleText(this
						.getString(R.string.ipc_volume_settings) + "  "
						+ String.valueOf(5));
		} else {
			if (this.volumeSeekBar != null)
				this.volumeSeekBar.setProgress(value * 20);
			if (this.volumeDialog != null)
				this.volumeDialog.setTitleText(this
						.getString(R.string.ipc_volume_settings) + "  "
						+ String.valueOf(value));
		}
	}

	/**
	 * 设置录像设置项的可用性
	 * 
	 * @param b
	 *            是否可用
	 */
	private void setTimerEnabled(boolean b) {
		// Enables or disables the video resolution row.
		this.videoItem.setEnabled(b);
	}

	/**
	 * 设置灵敏度设置项的可用性
	 * 
	 * @param b
	 *            是否可用
	 */
	private void setVideoEnabled(boolean b) {
		// Enables or disables the sensitivity row.
		this.sensitivityItem.setEnabled(b);
	}

	/**
	 * 设置声音设置的可用性
	 * 
	 * @param enable
	 *            可用性
	 */
	private void setVolumeEnabled(boolean enable) {
		this.volumeItem.setEnabled(enable);
	}

	/**
	 * 设置 所有View的可用性
	 * 
	 * @param enable
	 *            可用性
	 */
	private void setControlsEnabled(boolean enable) {
		// Covers the defence, video, volume and sensitivity rows; the timer row and its check box
		// are not changed here.
		this.setDefenceEnabled(enable);
		this.setTimerEnabled(enable);
		this.setVolumeEnabled(enable);
		this.setVideoEnabled(enable);
	}

	/**
	 * 加载设备信息
	 */
	private void loadDeviceState() {
		// Needs both the service and subDid. It sends the state query and an info request; the
		// replies arrive later through the callbacks.
		if (this.smartService != null && subDid != null ) {
			int code = this.smartService.queryDeviceState(deviceNid, did, subDid);
			this.smartService.requestDeviceInfo(did, subDid);
			
			// When isDeviceType rejects the query code, the rows stay disabled until case 254 or
			// 255 enables them again.
			if( !DeviceTypeUtils.isDeviceType(code)){
    			this.setControlsEnabled(false);
			}
			
			// The code goes to showSubmitFailure whatever isDeviceType said about it.
			this.showSubmitFailure(code);
			
			// Also requests the camera firmware version for this sub-device.
			if( !DeviceTypeUtils.isDeviceType(this.smartService.requestIpcVersion(deviceNid, did, subDid))){
			}
		}

	}

	/**
	 * 显示设备声音
	 * 
	 * @param volume
	 *            声音
	 */
	private void setVolumeText(int volume) {

		String level = null;

		// Same scale as setVolumeProgress, but for the row text. -2 is unknown, below -1 shows 0,
		// above 4 shows 5, and otherwise level plus one, so -1 shows 0 and 4 shows 5.
		if (volume == -2)
			level = this.getString(R.string.unknown);
		else if (volume < -1)
			level = String.valueOf(0);
		else if (volume > 4)
			level = String.valueOf(5);
		else
			level = String.valueOf(volume + 1);

		this.volumeValueText.setText(level);
	}

	/**
	 * 设置设备灵敏度
	 * 
	 * @param level
	 *            灵敏度
	 */
	private void setSensitivityText(int level) {
		this.sensitivityValueText.setText(this.getSensitivityText(level));
	}

	/**
	 * 更新远程对应的IPC设备信息
	 */
	private void refreshInfo() {
		
		// The header shows subDid as the device id.
		this.didText.setText(this.subDid);/*设置did*/
		
		// Values are drawn with update false, so they only paint the views and are not written
		// back into device.
		if( this.device != null ){			
			// A non-null model overrides the name passed in the intent.
			if( this.device.getModel() != null )
				this.deviceName = this.device.getModel();
			
			this.setVersionText(this.device.getSoftwareVersion(), false);
			
			this.showUpgradeState(this.device.getUpgradeState(), false);
			
			this.showNewVersionState(this.device.getHasNewVersion(), false);
		}
		
		// Runs even without a device record, so the intent name still reaches the header.
		this.setDeviceName(deviceName, false);/*设置设备名字*/		
	}

	/**
	 * 创建加载对话框
	 */
	private void createProcessingDialog() {
		this.processingDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
		this.processingDialog.setMessageResource(R.string.processing);
	}

	/**
	 * 取消加载对话框
	 */
	private void dismissProcessingDialog() {
		if (this.processingDialog != null)
			this.processingDialog.dismiss();
	}

	/**
	 * 取消提示对话框
	 */
	private void dismissPromptDialog() {
		if (this.promptDialog != null)
			this.promptDialog.dismiss();
	}

	/**
	 * 创建提示对话框
	 */
	private void createPromptDialog() {
		// The listener is attached once here; each show picks its action through the tag.
		this.promptDialog = new PromptDialog(this, R.style.DefaultDialogStyle);
		this.promptDialog.setListener(new PromptDialogListener());
	}

	/**
	 * 创建声音设置对话框
	 */
	private void createVolumeDialog() {
		// The seek bar comes from an inflated layout added as the dialog content. Its listener
		// snaps drags to steps and retitles the dialog with the level.
		this.volumeDialog = new AddViewDialog(this, R.style.DefaultDialogStyle);
		this.volumeDialog.setTitle(R.string.ipc_volume_settings);
		this.volumeDialog.setListener(new VolumeDialogListener());

		View view = LayoutInflater.from(this).inflate(
				R.layout.view_volume_layout, null);

		this.volumeSeekBar = (SeekBar) view.findViewById(R.id.seek_progressbar);

		this.volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener());

		this.volumeDialog.addContentView(view);
	}

	/**
	 * 显示音量对话框
	 */
	private void showVolumeDialog() {
		if (this.volumeDialog != null)
			this.volumeDialog.show();
	}

	/**
	 * 取消音量对话框
	 */
	private void dismissVolumeDialog() {
		if (this.volumeDialog != null)
			this.volumeDialog.dismiss();
	}

	/**
	 * 创建定时对话框
	 */
	private void createTimingDialog() {
		// Both wheels use 0 to 23 and are cyclic, so each holds an hour of the day: the hour wheel
		// carries the start/end label and the minute wheel the end label. Item text is 16 dp
		// converted to pixels.
		this.timingDialog = new TimePickerDialog(IpcSettings.this,
				R.style.DefaultDialogStyle);
		this.timingDialog.setItemTextSize(ScreenMetrics.dpToPx(16.0f));
		this.timingDialog.setTitle(R.string.ipc_timing_defence);
		this.timingDialog.setHourTagText(R.string.start_end_time);
		this.timingDialog.setHourCurrentItem(0);
		this.timingDialog.setMinuteTagText(R.string.end_time);
		this.timingDialog.setMinuteCurrentItem(0);
		this.timingDialog.setListener(new TimingDialogListener());
		this.timingDialog.setCyclic(true);
		this.timingDialog.setHourAdapter(new NumericWheelAdapter(0, 23));
		this.timingDialog.setMinuteAdapter(new NumericWheelAdapter(0, 23));
	}

	/**
	 * 定时设防对话框的按钮事件
	 */
	private class TimingDialogListener implements TimePickerDialog.TimePickerListener {

		@Override
		public void onLeftClick(Dialog mDialog, String startHour, String endHour) {
			mDialog.dismiss();
		}

		@Override
		public void onRightClick(Dialog mDialog, String startHour, String endHour) {

			// Equal start and end hours are refused with a prompt, and the dialog stays open for
			// another choice.
			if( startHour.equals(endHour) ){
				showMessageRes(R.string.ipc_defence_timer_time_prompt);
				return;
			}
			
			mDialog.dismiss();

			if ( smartService != null) {
				
				// The joined range must pass one of the two hour checks; otherwise params_error is
				// shown and nothing is sent.
				String range = TimeRangeUtils.join(startHour, endHour);
				
				if( TimeRangeUtils.isHourRange(range) || TimeRangeUtils.isHourSpan(range) ){
				    // Turns the timer on with the chosen range. Case 214 later dismisses the
				    // processing dialog and applies the state once onToggleState reports it; case
				    // 213 shows an error.
				    int code = smartService.setTimerState(deviceNid, did, subDid,Device2.ToggleState.on, range);
				    
				    if( !DeviceTypeUtils.isDeviceType(code))			        
				        showProcessingDialog(R.string.processing);
				    
				    showSubmitFailure(code);
				}else showMessageRes(R.string.params_error);
			}

		}
	}

	/**
	 * 音量设置对话框的按钮事件
	 */
	private class VolumeDialogListener implements AddViewDialog.AddViewListener {

		@Override
		public void onLeftClick(Dialog mDialog, View view, Object arg2) {
			mDialog.dismiss();
		}

		@Override
		public void onRightClick(Dialog mDialog, View view, Object arg2) {
			mDialog.dismiss();
			if (smartService != null && volumeSeekBar != null) {
				// Converts the snapped progress back to a device level: 0 to 100 in steps of 20
				// become -1 to 4. For example progress 60 gives 60/20-1 = 2. Case 223 stores and
				// shows the reported value.
				int code = smartService.setVolumeLevel(deviceNid, did, subDid, volumeSeekBar.getProgress() / 20 - 1);
				
				if( !DeviceTypeUtils.isDeviceType(code))		    
					showProcessingDialog(R.string.processing);
				
				showSubmitFailure(code);
			}
		}

	}

	/**
	 * 拖动时将音量对齐到档位
	 */
	private class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Only user drags are snapped. setProgress from code reports fromUser false, so the
			// snapping below does not feed back into itself.
			if (fromUser) {
				// Bands round to the nearest step of 20, with edges at 15, 32, 50, 68 and 85. For
				// example a drag to 45 snaps to 40 and the title shows 2.
				if (progress <= 15) {
					seekBar.setProgress(0);
					if (volumeDialog != null)
						volumeDialog.setTitleText(getString(R.string.ipc_volume_settings)
								+ "  " + "0");
				} else if (progress <= 32) {
					seekBar.setProgress(20);
					if (volumeDialog != null)
						volumeDialog.setTitleText(getString(R.string.ipc_volume_settings)
								+ "  " + "1");
				} else if (progress <= 50) {
					seekBar.setProgress(40);
					if (volumeDialog != null)
						volumeDialog.setTitleText(getString(R.string.ipc_volume_settings)
								+ "  " + "2");
				} else if (progress <= 68) {
					seekBar.setProgress(60);
					if (volumeDialog != null)
						volumeDialog.setTitleText(getString(R.string.ipc_volume_settings)
								+ "  " + "3");
				} else if (progress <= 85) {
					seekBar.setProgress(80);
					if (volumeDialog != null)
						volumeDialog.setTitleText(getString(R.string.ipc_volume_settings)
								+ "  " + "4");
				} else {
					seekBar.setProgress(100);
					if (volumeDialog != null)
						volumeDialog.setTitleText(getString(R.string.ipc_volume_settings)
								+ "  " + "5");
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	/**
	 * 提示对话框的按钮事件，按标记执行升级、删除、各项设置等操作
	 */
	private class PromptDialogListener implements PromptDialog.PromptListener {

		@Override
		public void onPromPtLeftBtnClick(Dialog dialog, Object obj) {
			dialog.dismiss();
		}

		@Override
		public void onPromPtRightBtnClick(Dialog dialog, Object obj) {
			// Dismisses first, then acts on the tag set by whichever call showed the dialog: 0
			// upgrade, 1 delete, 2 and 4 resolution screen, 3 defence screen, 5 volume dialog, 6
			// sensitivity screen, 7 nothing.
			dialog.dismiss();
			// promptDialog is only shown through showPromptDialog, which always sets an Integer
			// tag, so this unboxing cast holds.
			int type = (Integer) obj;
			if (type == 0) {
				if (smartService != null && subDid != null){
                    // Sends the firmware upgrade request. The processing dialog appears when
                    // isDeviceType rejects the returned code.
                    int code = smartService.upgradeIpc(deviceNid, did, subDid);

					if( !DeviceTypeUtils.isDeviceType(code))
					    showProcessingDialog(R.string.processing);

					showSubmitFailure(code);
                }
			}
			else if (type == 1) {/*删除设备*/
				if (smartService != null && did != null && subDid != null){
                    // When onDeviceRemoved later matches this camera, case 244 closes the screen.
                    int code = smartService.deleteDevice(deviceNid, did, subDid);

					if( !DeviceTypeUtils.isDeviceType(code))
					    showProcessingDialog(R.string.processing);

					showSubmitFailure(code);
                } else{
					// Without did or subDid no delete request is possible, so only the failure
					// text is shown.
					showMessageRes(R.string.delete_ipc_failure);
				}
			}
			else if (type == 2) {/*录像模式*/
				if (device != null) {
					Intent intent = new Intent(IpcSettings.this,
							DialogIpcSetVideo.class);
					intent.putExtra("vhome.data.device.jid", deviceNid);
					intent.putExtra("vhome.data.device.did", did);
					intent.putExtra("vhome.data.device.mac", subDid);
					// The cached settings may still be null here; only the defence branch creates
					// an empty object first.
					intent.putExtra("vhome.data.class", defenceConfig);
					startActivity(intent);
				} else
					LogUtils.warning(getPageName(), "ui:ipc-settings ipc device=null");
			}
			else if (type == 3) {/*设防模式*/
				if (device != null) {
					Intent intent = new Intent(IpcSettings.this,DialogIpcSetDefence.class);
					intent.putExtra("vhome.data.device.jid", deviceNid);
					intent.putExtra("vhome.data.device.did", did);
					intent.putExtra("vhome.data.device.mac", subDid);
					// The defence screen always gets a non-null settings object, created empty if
					// none has arrived yet. It is started for a result with request code 4095.
					if( defenceConfig == null )
					    defenceConfig = new CameraSettings();
					intent.putExtra("vhome.data.class", defenceConfig);
					startActivityForResult(intent, 4095);
				} else
					LogUtils.warning(getPageName(), "ui:ipc-settings ipc device=null");
			}
			else if (type == 4) {/*录像分辨率*/
				if (device != null) {
					Intent intent = new Intent(IpcSettings.this,
							DialogIpcSetVideo.class);
					intent.putExtra("vhome.data.device.jid", deviceNid);
					intent.putExtra("vhome.data.device.did", did);
					intent.putExtra("vhome.data.device.mac", subDid);
					intent.putExtra("vhome.data.class", defenceConfig);
					startActivity(intent);
				} else
					LogUtils.warning(getPageName(), "ui:ipc-settings ipc device=null");
			}
			else if (type == 5) {/*音量设置*/
				// Seeds the seek bar from the cached volume before the dialog opens, or from the
				// unknown level -2 when no settings exist.
				if (defenceConfig != null)
					setVolumeProgress(defenceConfig.getNiInputVolume().intValue());
				else
					setVolumeProgress(-2);
				showVolumeDialog();
			}
			else if (type == 6) {/*灵敏度*/
				if (device != null) {
					Intent intent = new Intent(IpcSettings.this,DialogIpcSetSensitivity.class);
					intent.putExtra("vhome.data.device.jid", deviceNid);
					intent.putExtra("vhome.data.device.did", did);
					intent.putExtra("vhome.data.device.mac", subDid);
					intent.putExtra("vhome.data.class", defenceConfig);
					startActivity(intent);
				} else
					LogUtils.warning(getPageName(), "ui:ipc-settings ipc device=null");
			}
			else if (type != 7)
				showMessageRes(R.string.operate_error);
		}

		@Override
		public void onPromPtAllowOnBackClick(Dialog dialog, Object obj) {

		}

		@Override
		public void onPromPtCheckedChanged(Dialog dialog, boolean isChecked) {

		}
	}

	@Override
	public void onDeviceEvent(String clientNID,
			CameraSettings settings) {

		// Filters on subDid only, ignoring case. The settings travel as msg.obj to case 253, which
		// replaces defenceConfig.
		if (settings != null && settings.getSubDid() != null && settings.getSubDid().equalsIgnoreCase(this.subDid)) {

			Message msg = getHandler().obtainMessage(253);
			msg.obj = settings;
			msg.sendToTarget();

		}
	}

	@Override
	public void onDeviceEventWithTag(String clientNID,
			CameraSettings settings, String errorCode) {
		// Matching settings that come with an error code go to case 252, which shows that code as
		// a message.
		if (settings != null && settings.getSubDid() != null && settings.getSubDid().equalsIgnoreCase(this.subDid)) {

			Message msg = getHandler().obtainMessage(252);
			msg.obj = errorCode;
			msg.sendToTarget();
		}
	}

	@Override
	public void onTokenEvent(String did, String subdid) {

		// Matched against deviceNid, not did. Case 235 tells the user the request was sent.
		if (did != null && did.equalsIgnoreCase(this.deviceNid) && subdid != null && subdid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(235);
			msg.sendToTarget();
		}
	}

	@Override
	public void onCameraValue(String did, String subdid, int reserved) {
		// The int carries the volume level in arg1 to case 223, which stores it in defenceConfig.
		if (did != null && did.equals(this.did) && subdid != null && subdid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(223);
			msg.arg1 = reserved;
			msg.sendToTarget();
		}

	}

	@Override
	public void onVideoQuality(String did, String subdid,
			CameraSettings.VideoQuality quality) {
		// Case 221 ignores an Unknown quality and stores any other value.
		if (did != null && did.equals(this.did) && subdid != null && subdid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(221);
			msg.obj = quality;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceChange(String clientNID,
			String subDid, CameraSettings settings) {
		// Only subDid is compared. Case 255 enables the rows and applies the full settings.
		if (subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(255);
			msg.obj = settings;
			msg.sendToTarget();
		}
	}

	@Override
	public void onEntryChanged(String did, String subDid,
			Device2.UpgradeState state) {
		// Case 236 drops a null or unknown upgrade state.
		if (did != null && did.equalsIgnoreCase(this.did) && subDid != null && subDid.equalsIgnoreCase(this.subDid) ) {
			Message msg = getHandler().obtainMessage(236);
			msg.obj = state;
			msg.sendToTarget();
		}
	}

	@Override
	public void onToggleState(String did, String subDid, Device2.ToggleState on,
			String curPeriod) {
		// The period goes in a Bundle under the key preiod, and case 214 reads it back with the
		// same key string; changing one side alone would lose the period.
		if (did != null && did.equals(this.did) && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(214);
			msg.obj = on;
			Bundle data = new Bundle();
			data.putString("preiod", curPeriod);
			msg.setData(data);
			msg.sendToTarget();
		}
	}

	@Override
	public void onToggleStateWithTag(String did, String subDid, Device2.ToggleState on,
			String curPeriod, String errorCode) {
		// Failed timer changes go to case 213, which shows the error code.
		if (did != null && did.equals(this.did) && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(213);
			msg.obj = errorCode;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceConfig(String gw, String did, DeviceConfig info) {
		// Here the gateway argument is compared with did and the device argument with subDid; case
		// 231 stores the config.
		if (gw != null && gw.equalsIgnoreCase(this.did) && did != null && did.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(231);
			msg.obj = info;
			msg.sendToTarget();
		}

	}

	@Override
	public void onDeviceOffline(String server, String dev, String eventJson) {

	}

	@Override
	public void onAutoRecordChange(String did, String subdid, String clientId, DeviceConfig.AutoMode auto,
			DeviceConfig.RecordState state) {
		// auto is optional. When it is null no auto key is stored, and case 225 falls back to
		// manual.
		if (did != null && did.equals(this.did) && subdid != null && subdid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(225);
			msg.obj = state;
			Bundle data = new Bundle();
			if (auto != null)
				data.putString("auto", auto.toString());
			msg.setData(data);
			msg.sendToTarget();
		}

	}

	@Override
	public void onDeviceMessage(String clientId, String did, String subDid, String devName) {
		// Case 241 applies the new name only once device is known.
		if (did != null && did.equalsIgnoreCase(this.did) && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(241);
			msg.obj = devName;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceListReceived(String clientId, String did, List devices, boolean allChanged) {
		// Only partial list updates (allChanged false) for this gateway are used; case 210 picks
		// this camera out of the list.
		if (did != null && did.equalsIgnoreCase(this.did) && devices != null && !allChanged) {
			Message msg = getHandler().obtainMessage(210);
			msg.obj = devices;
			msg.sendToTarget();
		}

	}

	@Override
	public void onDeviceCleared(String did, String subdid, int level) {
		// The level travels in arg1 to case 219, which stores it as the sensitivity code.
		if (did != null && did.equals(this.did) && subdid != null && subdid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(219);
			msg.arg1 = level;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceRemoved(String clientId, String did, String subDid) {
		if (did != null && did.equalsIgnoreCase(this.did) && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
			// Deletion of this camera makes case 244 close the screen.
			Message msg = getHandler().obtainMessage(244);
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceEvent(String clientId, String did, String subDid, String value) {

	}

	@Override
	public void onSceneStatus(String clientId, String did, String errorCode) {
		// The single id is compared with subDid. Case 254 shows the error but still enables the
		// rows.
		if (did != null && did.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(254);
			msg.obj = errorCode;
			msg.sendToTarget();
		}
	}

	@Override
	public void onErrorMessage(String did, String subdid, String errorCode) {
		// Case 218 dismisses the processing dialog and shows the error code.
		if (did != null && did.equals(this.did) && subdid != null && subdid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(218);
			msg.obj = errorCode;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceUpdate(String did, String gwMac, String subMac, String errorCode) {
		// Posted with a 1000 ms delay instead of sent at once; case 243 dismisses the processing
		// dialog and shows the code.
		if (gwMac != null && gwMac.equalsIgnoreCase(this.did) && subMac != null && subMac.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(243);
			msg.obj = errorCode;
			getHandler().sendMessageDelayed(msg, 1000);
		}
	}

	@Override
	public void onDeviceInfo(String did, String gw, String clientId) {
		// The gw argument is compared with subDid; case 230 only dismisses the dialog and makes
		// sure a recordConfig exists.
		if (did != null && did.equalsIgnoreCase(this.did) && gw != null && gw.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(230);
			msg.obj = clientId;
			msg.sendToTarget();
		}
	}

	@Override
	public void onCameraStatus(String did, String subdid, String errorCode) {
		// Case 222 dismisses the processing dialog and shows the error code.
		if (did != null && did.equals(this.did) && subdid != null && subdid.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(222);
			msg.obj = errorCode;
			msg.sendToTarget();
		}
	}

	@Override
	public void onTokenRefresh(String gw, String did,
			String errorCode) {
		// Matched against deviceNid and subDid; case 233 shows the error code.
		if (gw != null && gw.equalsIgnoreCase(this.deviceNid) && did != null && did.equalsIgnoreCase(this.subDid)) {
			Message msg = getHandler().obtainMessage(233);
			msg.obj = errorCode;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDeviceStatus(String did, String subDid, String value) {

	}

	@Override
	public boolean isReady() {
		// Reads every id and the device record from the intent; the type falls back to 11 when
		// absent.
		deviceNid = getIntent().getStringExtra(IntentKey.nid.getKeyName());
		did = getIntent().getStringExtra(IntentKey.did.getKeyName());
		deviceType = this.getIntent().getIntExtra(IntentKey.type.getKeyName(), 11);
		deviceName = getIntent().getStringExtra(IntentKey.name.getKeyName());
		subDid = getIntent().getStringExtra(IntentKey.subDid.getKeyName());
		device = (Device2)getIntent().getSerializableExtra(IntentKey.classRecord.getKeyName());

		// Without both did and subDid the camera cannot be addressed, so the screen reports
		// params_error and finishes.
		if (subDid == null || did == null) {
			showMessageRes(R.string.params_error);
			finish();
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_ipc_settings;
	}

	@Override
	public void onShow() {
		this.setTitleRes(R.string.ipc_ctrl);

		// Both registrations come before loadDeviceState sends its requests at the end of this
		// method, so replies to those requests can reach the callbacks.
		this.deviceManager.addListener(this);

		this.serviceControl.addListener(this);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.ipc_top_item);
		topLayout.setOnClickListener(this);

		CircleImageView avatorImage = (CircleImageView) findViewById(R.id.ipc_avator);
		avatorImage.setOnClickListener(this);

		this.nameText = (TextView) findViewById(R.id.ipc_name);
		this.didText = (TextView) findViewById(R.id.ipc_did);

		this.onlineCheck = (CheckBox) findViewById(R.id.ipc_online_check);

		LinearLayout versionLayout = (LinearLayout) findViewById(R.id.ipc_version_item);
		versionLayout.setOnClickListener(this);
		this.newVersionText = (TextView) findViewById(R.id.ipc_version_new);
		this.versionText = (TextView) findViewById(R.id.ipc_version);

		this.onlineNotifyCheck = (CheckBox) findViewById(R.id.ipc_online_notification_check);
		this.onlineNotifyCheck.setOnClickListener(this);

		this.defenceItem = (LinearLayout) findViewById(R.id.ipc_defence_set_item);
		this.defenceItem.setOnClickListener(this);
		this.defenceModeText = (TextView) findViewById(R.id.ipc_defence_set_value);
		this.timerItem = (LinearLayout) findViewById(R.id.ipc_defence_timer_item);
		this.timerItem.setOnClickListener(this);
		this.timerCheck = (CheckBox) findViewById(R.id.ipc_defence_timer_check);
		this.timerCheck.setOnClickListener(this);
		this.timerValueText = (TextView) findViewById(R.id.ipc_defence_timer_value);
		this.videoItem = (LinearLayout) findViewById(R.id.ipc_video_set_item);
		this.videoItem.setOnClickListener(this);
		this.videoValueText = (TextView) findViewById(R.id.ipc_video_set_value);
		this.volumeItem = (LinearLayout) findViewById(R.id.ipc_volume_set_item);
		this.volumeItem.setOnClickListener(this);
		this.volumeValueText = (TextView) findViewById(R.id.ipc_volume_set_value);
		this.sensitivityItem = (LinearLayout) findViewById(R.id.ipc_sensitivity_set_item);
		this.sensitivityItem.setOnClickListener(this);
		this.sensitivityValueText = (TextView) findViewById(R.id.ipc_sensitivity_set_value);

		ImageView defaultSetx = (ImageView) findViewById(R.id.ipc_defence_set_question);
		defaultSetx.setOnClickListener(this);
		ImageView timerQuestion = (ImageView) findViewById(R.id.ipc_defence_timer_question);
		timerQuestion.setOnClickListener(this);
		ImageView videoQuestion = (ImageView) findViewById(R.id.ipc_video_set_question);
		videoQuestion.setOnClickListener(this);
		ImageView volumeQuestion = (ImageView) findViewById(R.id.ipc_volume_set_question);
		volumeQuestion.setOnClickListener(this);
		ImageView sensitivityQuestion = (ImageView) findViewById(R.id.ipc_sensitivity_set_question);
		sensitivityQuestion.setOnClickListener(this);

		// Notification is shown as off when smartService is absent.
		boolean notify = false;
		if( this.smartService != null ){
			/*初始化删除设备的许可*/
			SmartHomeManager.getInstance(getApplicationContext());
			this.deleteAllowed = SmartHomeManager.loaded;		
			
			notify = this.smartService.isNotifyEnabled(this.did, this.subDid);	
		}
		
		// The delete button gets its click listener only when it is made visible.
		if( this.deleteAllowed ){
			Button btn = (Button)findViewById(R.id.ipc_delete_btn);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(this);
		}

		// The header is painted from intent data first, then the notify box is set, and only then
		// do the live queries start.
		this.refreshInfo();
		
		/*是否推送设备异常离线消息*/		
		this.setOnlineNotify(notify);
		/*设备相关的各种重要参数设置*/
		this.loadDeviceState();
	}

	@Override
	public void onHide() {
		// Creates the four dialogs; the show and dismiss helpers null-check them, so those helpers
		// do nothing until this has run.
		this.createProcessingDialog();
		this.createPromptDialog();
		this.createVolumeDialog();
		this.createTimingDialog();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 210:/*设备列表*/
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				List<Device2> devices = (List<Device2>) msg.obj;

				for (Device2 item : devices) {
					// Takes the first entry whose subDid matches, ignoring case. With no match
					// device stays as it was, and the header is refreshed either way.
					if (item != null && this.subDid != null && this.subDid.equalsIgnoreCase(item.getSubDid())) {
						this.device = item;
						break;
					}
				}

				this.refreshInfo();
			}
			break;
		case 213:/*定时设防失败*/
			this.dismissProcessingDialog();
			showMessage((String) msg.obj);
			break;
		case 214: {/*定时设防*/
			this.dismissProcessingDialog();
			if( msg.obj != null  ){
				Device2.ToggleState defense = (Device2.ToggleState) msg.obj;
				Bundle bundle = msg.getData();
				// The period is stored only when it and defenceConfig both exist, but it is
				// displayed whenever the key is present.
				if( bundle != null && bundle.containsKey("preiod")){
					String curPeriod = bundle.getString("preiod");
					if (curPeriod != null && defenceConfig != null)
						defenceConfig.setPeriod(curPeriod);
					this.showTimingPeriod(curPeriod);
				}
				/*同步定时工作状态*/
				if (defenceConfig != null) {
					defenceConfig.setTimer(defense);
					setDefenceSwitch(defense);
				}
			}
		}
			break;
		case 218:
			this.dismissProcessingDialog();
			showMessage((String) msg.obj);
			break;
		case 219: {/*灵敏度*/
			this.dismissProcessingDialog();
			
			int sensibility = msg.arg1;
			
			// Sensitivity can arrive before any full settings, so an empty settings object bound
			// to subDid is created to hold it.
			if( this.defenceConfig == null ){
				this.defenceConfig = new CameraSettings();
				this.defenceConfig.setSubDid(subDid);
			}
			
			this.defenceConfig.setNiCode(Integer.valueOf(sensibility));
			
			this.setSensitivityText( sensibility);
		}	
			break;
		case 221:/*录像分辨率*/
			if (msg.obj != null) {
				CameraSettings.VideoQuality quality = (CameraSettings.VideoQuality) msg.obj;
				// An Unknown quality is ignored, so it cannot overwrite a known value.
				if( quality != CameraSettings.VideoQuality.Unknown ){
					if (this.defenceConfig == null) {
						this.defenceConfig = new CameraSettings();
						this.defenceConfig.setSubDid(subDid);
					}
					this.defenceConfig.setVideoQuality(quality);
					this.showResolution(quality);
				}
			}
			break;
		case 222:
			this.dismissProcessingDialog();
			showMessage((String) msg.obj);
			break;
		case 223: {/*音量设置*/
			this.dismissProcessingDialog();
			int volume = msg.arg1;
			// As with sensitivity, the volume is kept even when no settings have arrived yet.
			if (this.defenceConfig == null) {
				this.defenceConfig = new CameraSettings();
				this.defenceConfig.setSubDid(subDid);
			}
			this.defenceConfig.setNiInputVolume(Integer.valueOf(volume));
			this.setVolumeText(volume);
		}
			break;
		case 224:/*工作模式*/
			if (msg.obj != null) {
				CameraSettings.NiMode workModel = (CameraSettings.NiMode) msg.obj;
				if (this.defenceConfig == null) {
					this.defenceConfig = new CameraSettings();
					if( this.device != null )
					    this.defenceConfig.setSubDid(subDid);
				}
				this.defenceConfig.setNiMode(workModel);
				this.showRecordMode(workModel);
			}
			break;
		case 225: {
			Bundle bundle = msg.getData();
			if (msg.obj != null && bundle != null) {
				DeviceConfig.RecordState workModel = (DeviceConfig.RecordState) msg.obj;
				DeviceConfig.AutoMode autoWorkModel = DeviceConfig.AutoMode.manual;
				try {
					// A missing auto key makes valueOf throw (NullPointerException for null,
					// IllegalArgumentException for an unknown name); the catch keeps the manual
					// default.
					autoWorkModel = DeviceConfig.AutoMode.valueOf(bundle.getString("auto"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (this.recordConfig == null)
					this.recordConfig = new DeviceConfig();
				this.recordConfig.setRecordState(workModel);
				this.recordConfig.setAutoMode(autoWorkModel);
			}
		}
			break;
		case 230:
			this.dismissProcessingDialog();
			if (this.recordConfig == null)
				this.recordConfig = new DeviceConfig();
			break;
		case 231:/*设备配置加载完成*/
			if (msg.obj != null) {
				// The config replaces recordConfig and also feeds device: count becomes the
				// progress, location the hardware version, url the software version text, alias
				// the new-version description and recordPath the new version number.
				this.recordConfig = (DeviceConfig) msg.obj;
				if (this.device == null) {
					this.device = new Device2();
					this.device.setSubDid(subDid);
				}
				
				device.setProgress(this.recordConfig.getCount());
				
				// These version fields are copied only when the new-version state is known, and
				// blank location or url strings are skipped.
				if( this.recordConfig.getNewVersionState() != null && this.recordConfig.getNewVersionState() != Device2.VersionState.unknown ){
				
					this.showNewVersionState(this.recordConfig.getNewVersionState(), true);
					if(  this.recordConfig.getLocation() != null && !this.recordConfig.getLocation().trim().equals(""))
						this.device.setHardwareVersion(this.recordConfig.getLocation());
					
					if(  this.recordConfig.getUrl() != null && !this.recordConfig.getUrl().trim().equals(""))
					    this.setVersionText(this.recordConfig.getUrl(), true);
					
					/*更新新版本的描述信息*/
				    this.device.setNewDescription(this.recordConfig.getAlias());
					/*更新新版本的版本号*/
				    this.device.setNewVersion(this.recordConfig.getRecordPath());
				}else{
					LogUtils.warning(this.getPageName(), "ui:ipc-settings newversion=unknown");
				}
				
				// A known upgrade state is shown and written into device; the break skips the
				// warning logged for unknown states.
				if( this.recordConfig.getUpgradeState() != null && this.recordConfig.getUpgradeState() != Device2.UpgradeState.unknown ){
				    this.showUpgradeState(this.recordConfig.getUpgradeState(), true);
				    break;
				}
				LogUtils.warning(this.getPageName(), "ui:ipc-settings state=unknown");
				break;
			}
			// With no config in the message, an empty one is still created.
			if (this.recordConfig == null)
				this.recordConfig = new DeviceConfig();
			break;
		case 233:
			this.dismissProcessingDialog();
			showMessage((String) msg.obj);
			break;
		case 234:
			this.showNewVersionState(Device2.VersionState.none, true);
			break;
		case 235:
			this.dismissProcessingDialog();
			showMessageRes(R.string.send_request_success);
			break;
		case 236: {/*升级状态*/
			Device2.UpgradeState state = (Device2.UpgradeState) msg.obj;
			if (state != null && state != Device2.UpgradeState.unknown)
				this.showUpgradeState(state, true);
		}
			break;
		case 241:
			// Rename events are applied only once device is known; update true keeps deviceName
			// and the model in step.
			if (msg.obj != null && this.device != null) {
				this.setDeviceName((String) msg.obj, true);
			}
			break;
		case 243:
			this.dismissProcessingDialog();
			showMessage((String) msg.obj);
			break;
		case 244:/*设备已删除*/
			this.dismissProcessingDialog();
			// Deletion is confirmed, so the screen closes.
			this.finish();
			break;
		case 252:
			this.dismissProcessingDialog();
			showMessage((String) msg.obj);
			break;
		case 253:
			this.dismissProcessingDialog();
			if (msg.obj != null) {
				// Replaces the cached settings whole but redraws only the mode row.
				this.defenceConfig = (CameraSettings) msg.obj;
				this.showRecordMode(this.defenceConfig.getNiMode());
			}
			break;
		case 254:/*加载设备的工作模式等参数发生异常*/
			// Even after an error the rows are enabled, and an empty settings object bound to
			// subDid is kept so later taps have something to pass on.
			this.setControlsEnabled(true);
			if (this.defenceConfig == null) {
				this.defenceConfig = new CameraSettings();
				this.defenceConfig.setSubDid(subDid);
			}
			showMessage((String) msg.obj);
			break;
		case 255:/*初始化设备工作状态（工作模式，音量，录像分辨率等）*/
			// Each field is drawn only when known: volume at least -1, quality not Unknown,
			// sensitivity code at least 0, and a non-null timer, which also gates the period. Rows
			// left out keep their previous text.
			this.setControlsEnabled(true);
			if (msg.obj != null) {
				this.defenceConfig = (CameraSettings) msg.obj;
				
				this.showRecordMode(this.defenceConfig.getNiMode());
				
				if( this.defenceConfig.getNiInputVolume().intValue() >= -1)
				    this.setVolumeText(this.defenceConfig.getNiInputVolume().intValue());

				if( this.defenceConfig.getVideoQuality() != null && this.defenceConfig.getVideoQuality() != CameraSettings.VideoQuality.Unknown)
					this.showResolution(this.defenceConfig.getVideoQuality());

				if( this.defenceConfig.getNiCode() != null && this.defenceConfig.getNiCode().intValue() >= 0)
					this.setSensitivityText(this.defenceConfig.getNiCode());
				
				if ( this.defenceConfig.getTimer() != null ){
					this.setDefenceSwitch(this.defenceConfig.getTimer());

					/*更新摄像头的工作时间段*/
					this.showTimingPeriod(this.defenceConfig.getPeriod());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		
		// A CheckBox toggles itself before onClick runs, so isChecked holds the requested state.
		// The next line undoes the toggle, so the box keeps showing the device state until case
		// 214 reports the change.
		if( v.getId() == R.id.ipc_defence_timer_check){
			/*设置该IPC在某段时间段是否启动设防*/
			boolean selected = this.timerCheck.isChecked();
			
			this.timerCheck.setChecked(!selected);
			
			// Turning on needs a window, so it goes through the timing dialog; turning off is sent
			// directly with no period.
			if( selected )
				this.showTimingDialog();
			else if( this.smartService != null ){
				
				int code = this.smartService.setTimerState(deviceNid, did, subDid, Device2.ToggleState.off, null);

				if( !DeviceTypeUtils.isDeviceType(code))		    
				    showProcessingDialog(R.string.processing);
				
				showSubmitFailure(code);
			}
		}else if ( v.getId() == R.id.ipc_online_notification_check ){
			// Unlike the timer box, this one keeps its new state, and that state is sent as it is.
			boolean selected = this.onlineNotifyCheck.isChecked();
			if ( this.smartService != null ){
				
				int code = this.smartService.setNotifyEnabled(deviceNid, did, subDid, selected);
				
				if( !DeviceTypeUtils.isDeviceType(code)){
				}
				
				showSubmitFailure(code);
			}
		}
		else
		if (isQuickClick()) {
			switch (v.getId()) {
			case R.id.ipc_top_item:
				
				if (device != null) {
					// The rename screen gets the current model as the nick to edit.
					Intent intent = new Intent(this, IpcRename.class);
					intent.putExtra("vhome.data.device.did", did);
					intent.putExtra("vhome.data.device.jid", deviceNid);
					intent.putExtra("vhome.data.device.subdid", subDid);
					intent.putExtra("vhome.data.device.nick",device.getModel());
					startActivity(intent);
				} else
					LogUtils.warning(getPageName(), "ui:ipc-settings  ipc device=null");
				break;
			case R.id.ipc_avator:/*IPC的 硬件版本*/
				
				// Shows the hardware version only when it is non-blank.
				if( this.device != null && this.device.getHardwareVersion() != null && !this.device.getHardwareVersion().trim().equals("") )
					 this.showMessage(String.format( this.getString(R.string.hardware_version_how_much), device.getHardwareVersion()) );
				
				break;
			case R.id.ipc_version_item:
				// The version row opens the upgrade prompt, tag 0, only when device reports a new
				// version; the new-version description is the prompt text.
				if( this.device != null && this.device.getHasNewVersion() == Device2.VersionState.has ){
					String updateDescription = this.device.getNewDescription();
					showPromptDialog(getString(R.string.ipc_update_prompt_title),updateDescription,R.string.cancel,R.string.confirm,0,0);
				}
				break;
			case R.id.ipc_defence_set_item: {/*IPC 工作状态*/
				if (device != null) {
					Intent intent = new Intent(this,DialogIpcSetDefence.class);
					intent.putExtra("vhome.data.device.jid", deviceNid);
					intent.putExtra("vhome.data.device.did", did);
					intent.putExtra("vhome.data.device.mac", subDid);
					if (defenceConfig == null)
						defenceConfig = new CameraSettings();
					intent.putExtra("vhome.data.class",defenceConfig);
					startActivityForResult(intent, 4095);
				} else
					LogUtils.warning(getPageName(), "ui:ipc-settings ipc device=null");
			}
				break;
			case R.id.ipc_defence_set_question:
				// Each help prompt's right button, immediately_set, leads to the matching setting
				// through its tag: 3 here, then 4, 5 and 6 below.
				showPromptDialog(getString(R.string.ipc_arm_set),getString(R.string.ipc_defence_help), R.string.cancel,
						R.string.immediately_set, 0, 3);
				break;
			case R.id.ipc_defence_timer_item:
				// The window can be edited only while the cached timer is on; otherwise the tap
				// does nothing, and the check box is the way in.
				if ( this.defenceConfig != null && this.defenceConfig.getTimer() != null && this.defenceConfig.getTimer().equals(Device2.ToggleState.on))
					this.showTimingDialog();
				break;
			case R.id.ipc_defence_timer_question:
				showPromptDialog(getString(R.string.ipc_timing_defence),getString(R.string.ipc_timing_defence_help),
						R.string.known, R.string.cancel, 8, 7);
				break;
			case R.id.ipc_video_set_item:
				// Changing resolution asks for confirmation first; tag 2 opens the resolution
				// screen.
				if (device != null)
					showPromptDialog(getString(R.string.notice), getString(R.string.ipc_revolution_set_prompt_msg), R.string.cancel,R.string.confirm,0,2);
				else
					LogUtils.warning(getPageName(), "ui:ipc-settings ipc device=null");
				break;
			case R.id.ipc_video_set_question:
				showPromptDialog(getString(R.string.ipc_resolution_settings),getString(R.string.ipc_resolution_help),R.string.cancel,R.string.immediately_set,0,4);
				break;
			case R.id.ipc_volume_set_item:/*声音*/
				// Same path as prompt tag 5: seed the seek bar from the cached volume, or -2, and
				// then show the dialog.
				if (defenceConfig != null)
					this.setVolumeProgress(defenceConfig.getNiInputVolume().intValue());
				else
					this.setVolumeProgress(-2);
				this.showVolumeDialog();
				break;
			case R.id.ipc_volume_set_question:
				showPromptDialog(getString(R.string.ipc_volume_settings),getString(R.string.ipc_volume_help),R.string.cancel,R.string.immediately_set,0,5);
				break;
			case R.id.ipc_sensitivity_set_item:/*灵敏度*/
				if (device != null) {
					Intent intent = new Intent(this,DialogIpcSetSensitivity.class);
					intent.putExtra("vhome.data.device.jid", deviceNid);
					intent.putExtra("vhome.data.device.did", did);
					intent.putExtra("vhome.data.device.mac", subDid);
					intent.putExtra("vhome.data.class",defenceConfig);
					startActivity(intent);
				} else
					LogUtils.warning(getPageName(), "ui:ipc-settings ipc device=null");
				break;
			case R.id.ipc_sensitivity_set_question:
				showPromptDialog(getString(R.string.ipc_defence_sensitivity),getString(R.string.ipc_sensitivity_help),R.string.cancel,R.string.immediately_set,0,6);
				break;
			case R.id.ipc_delete_btn:
				// The delete status is checked before any confirmation is shown.
				confirmDelete();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops every queued message, including the 243 message that onDeviceUpdate posts one
		// second late, so no handler case runs after teardown.
		this.getHandler().removeCallbacksAndMessages(null);
		this.deviceManager.removeListener(this);

		this.serviceControl.removeListener(this);

		this.dismissVolumeDialog();
		this.volumeDialog = null;

		this.dismissProcessingDialog();
		this.processingDialog = null;

		this.dismissPromptDialog();
		this.promptDialog = null;

		this.dismissTimingDialog();
		this.timingDialog = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes the screen.
		this.finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
