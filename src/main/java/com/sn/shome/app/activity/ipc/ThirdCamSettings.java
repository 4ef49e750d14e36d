/*
 * Shows and edits the settings of one camera sub-device, named by did and subDid from the
 * launching Intent: its name, software version and upgrade state, video quality and input volume,
 * plus upgrade and delete actions. Callbacks from ListenerRegistry and StateListenerHub filter
 * events by these ids and post a numbered Message. handleMessage then updates cameraDevice,
 * videoSettings and versionInfo and redraws the views. onShow binds the views, registers the
 * listeners, draws the cached state and sends the queries in loadSettings; user actions go through
 * onClick and the dialog callbacks to smartService requests, whose replies come back through the
 * same callbacks.
 */
package com.sn.shome.app.activity.ipc;

import android.app.Dialog;
import android.content.Intent;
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
import com.sn.shome.app.widgets.AddViewDialog.AddViewListener;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.app.widgets.PromptDialog.PromptListener;
import com.sn.shome.app.widgets.imageview.CircleImageView;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.CameraSettings.VideoQuality;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.device.info.Device2.ToggleState;
import com.sn.shome.lib.device.info.Device2.UpgradeState;
import com.sn.shome.lib.device.info.Device2.VersionState;
import com.sn.shome.lib.device.info.DeviceConfig;
import com.sn.shome.lib.device.info.DeviceConfig.AutoMode;
import com.sn.shome.lib.device.info.DeviceConfig.RecordState;
import com.sn.shome.lib.service.callback.ListenerRegistry;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.service.callback.CallbackRegistry.DeviceEventListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.SettingsEventListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.VersionEventListener;
import com.sn.shome.lib.service.callback.CallbackRegistry.VideoEventListener;
import com.sn.shome.lib.service.callback.Listeners.EntryListener;
import com.sn.shome.lib.utils.DeviceTypeUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils.IconSize;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ThirdCamSettings extends BaseActivity implements View.OnClickListener,
                                                      DeviceEventListener,
                                                      VideoEventListener,
                                                      VersionEventListener,
                                                      SettingsEventListener,
                                                      EntryListener {
  /**
   * From the nid extra; passed first to each smartService request and matched by onTokenEvent and
   * onTokenRefresh.
   */
  private String jid;

  /**
   * Required: isReady finishes the page when it is missing. Most camera callbacks match their
   * owner id against it.
   */
  private String did;

  /**
   * Required like did; picks this camera out of device lists and events, always compared ignoring
   * case.
   */
  private String subDid;

  /**
   * Shown in nameView; refreshView replaces it with the device nick when the record has one.
   */
  private String name;

  /**
   * Chooses the avatar icon and border colour; 53 when the extra is absent.
   */
  private int deviceType;

  /**
   * Cached record, first from the Intent, later replaced by the matching entry of a received
   * device list; it can stay null, so the click handlers check it.
   */
  private Device2 cameraDevice;

  /**
   * Last known video and volume settings; null until a settings, quality or volume event arrives,
   * and passed to DialogIpcSetVideo as it is.
   */
  private CameraSettings videoSettings;

  /**
   * Last version config; the handler creates an empty one when a reply carries none.
   */
  private DeviceConfig versionInfo;

  /**
   * Both hubs are singletons; onShow registers this page with them and onDestroy removes it, so
   * callbacks stop once the page closes.
   */
  private ListenerRegistry deviceService = ListenerRegistry.getInstance();
  private StateListenerHub cloudService = StateListenerHub.getInstance();

  private TextView nameView;
  private TextView didView;
  private CheckBox onlineCheck;
  private TextView newVersionView;
  private TextView versionView;

  private TextView videoSetValue;
  private TextView volumeSetValue;

  private LinearLayout videoSetItem;
  private LinearLayout volumeSetItem;

  /**
   * The three dialogs are built in onHide; the show and dismiss helpers do nothing while they are
   * null.
   */
  private LoadingDialog processingDialog;
  private PromptDialog promptDialog;
  /**
   * Copied from SmartHomeManager.loaded in onShow; decides whether the delete button is shown.
   */
  private boolean showDeleteButton = false;
  private AddViewDialog volumeDialog;
  /**
   * Progress moves in steps of 20 from 0 to 100; the dialog title shows progress / 20 and the
   * level sent is one less.
   */
  private SeekBar volumeSeekBar;

  /**
   * UI side of the listener callbacks: each case handles one code posted by a callback below, and
   * codes with no case are ignored.
   */
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      // Device list from onDeviceListReceived: takes the first entry whose subDid matches ignoring
      // case, then redraws. If none matches, cameraDevice keeps its earlier value.
      case 210 :
        if (msg.obj != null) {
          @SuppressWarnings("unchecked")
          ArrayList<Device2> deviceList = new ArrayList<Device2>((List<Device2>) msg.obj);
          for (Device2 item : deviceList) {
            if (item != null) {
              if (subDid != null && subDid.equalsIgnoreCase(item.getSubDid())) {
                cameraDevice = item;
                break;
              }
            }
          }
          refreshView();
        }
        break;
      // Error text from onCameraStatus.
      case 222:
        dismissProcessing();
        showMessage((String) msg.obj);
        break;
      // Quality from onVideoQuality. Unknown is ignored so a known label is not overwritten;
      // videoSettings is created on demand so the value reaches DialogIpcSetVideo.
      case 221 :
        if (msg.obj != null) {
          VideoQuality quality = (VideoQuality) msg.obj;
          if (quality != VideoQuality.Unknown) {
            if (videoSettings == null) {
              videoSettings = new CameraSettings();
              videoSettings.setSubDid(subDid);
            }
            videoSettings.setVideoQuality(quality);
            setVideoResolution(quality);
          }
        }
        break;
      // Config from onDeviceConfig; a null config only makes sure versionInfo exists.
      case 231 :
        if (msg.obj != null) {
          versionInfo = (DeviceConfig) msg.obj;
          if (cameraDevice == null) {
            cameraDevice = new Device2();
            cameraDevice.setSubDid(subDid);
          }
          // The device state is stored before the version-state check, so it is kept even when
          // that check fails.
          cameraDevice.setUpgradeState(versionInfo.getDeviceState());
          if (versionInfo.getVersionState() != null && versionInfo.getVersionState() != VersionState.unknown) {
            setNewVersionVisible(versionInfo.getVersionState(), true);
            if (versionInfo.getNewVersion() != null) {
              if (!versionInfo.getNewVersion().trim().equals("")) {
                cameraDevice.setNewVersion(versionInfo.getNewVersion());
              }
            }
            if (versionInfo.getSoftwareVersion() != null) {
              if (!versionInfo.getSoftwareVersion().trim().equals("")) {
                setVersionText(versionInfo.getSoftwareVersion(), true);
              }
            }
            cameraDevice.setNewDescription(versionInfo.getNewVersionDesc());
            cameraDevice.setNewVersion(versionInfo.getNewVersionInfo());
          } else {
            LogUtils.debug(getPageName(), "ui:ipc-settings newversion=unknown");
          }
          // Only known upgrade states change the check box; unknown is only logged.
          if (versionInfo.getUpgradeState() != null && versionInfo.getUpgradeState() != UpgradeState.unknown) {
            setVersionState(versionInfo.getUpgradeState(), true);
          } else {
            LogUtils.debug(getPageName(), "ui:ipc-settings state=unknown");
          }
        } else {
          if (versionInfo == null) {
            versionInfo = new DeviceConfig();
          }
        }
        break;
      // Failure from onDeviceInfo hides the progress dialog; its error text is not shown.
      case 230 :
        dismissProcessing();
        if (versionInfo == null) {
          versionInfo = new DeviceConfig();
        }
        break;
      // New name from onDeviceMessage; ignored while no device record exists.
      case 241 :
        if (msg.obj != null && cameraDevice != null) {
          setName((String) msg.obj, true);
        }
        break;
      // Storing the state none hides the new-version marker.
      case 234 :
        setNewVersionVisible(VersionState.none, true);
        break;
      // Upgrade state from onEntryChanged; null and unknown are ignored.
      case 236 :
        UpgradeState status = (UpgradeState) msg.obj;
        if (status != null && status != UpgradeState.unknown) {
          setVersionState(status, true);
        }
        break;
      // Volume level from onCameraValue, carried in arg1; it is stored and shown shifted by one,
      // e.g. level 2 shows 3.
      case 223 :
        dismissProcessing();
        int input = msg.arg1;
        if (videoSettings == null) {
          videoSettings = new CameraSettings();
          videoSettings.setSubDid(subDid);
        }
        videoSettings.setNiInputVolume(input);
        updateVolumeText(input);
        break;
      // Full settings from onDeviceChange re-enable the controls that loadSettings may have
      // disabled. A volume of -2 or below keeps the old text, and a null object keeps the old
      // videoSettings.
      case 255 :
        setControlsEnabled(true);
        if (msg.obj != null) {
          videoSettings = (CameraSettings) msg.obj;
          if (videoSettings.getNiInputVolume() >= -1) {
            updateVolumeText(videoSettings.getNiInputVolume());
          }
          if (videoSettings.getVideoQuality() != null && videoSettings.getVideoQuality() != VideoQuality.Unknown) {
            setVideoResolution(videoSettings.getVideoQuality());
          }
        }
        break;
      // This camera was removed (onDeviceRemoved), so the page closes.
      case 244 :
        dismissProcessing();
        finish();
        break;
      // Text from onDeviceUpdate, delivered one second after the event.
      case 243 :
        dismissProcessing();
        showMessage((String) msg.obj);
        break;
      // Status text from onSceneStatus re-enables the controls; an empty videoSettings is created
      // so later clicks have an object to read.
      case 254 :
        setControlsEnabled(true);
        if (videoSettings == null) {
          videoSettings = new CameraSettings();
          videoSettings.setSubDid(subDid);
        }
        showMessage((String) msg.obj);
        break;
      // Text from onTokenRefresh.
      case 233 :
        dismissProcessing();
        showMessage((String) msg.obj);
        break;
      // Posted by onTokenEvent.
      case 235 :
        dismissProcessing();
        showMessageRes(R.string.send_request_success);
        break;
      default :
    }
  }

  /**
   * Matches nid against jid, while the camera callbacks match it against did.
   */
  @Override
  public void onTokenEvent(String nid, String did) {
    if (nid != null && nid.equalsIgnoreCase(jid)
            && did != null && did.equalsIgnoreCase(subDid)) {
      getHandler().obtainMessage(235).sendToTarget();
    }
  }

  /**
   * Forwards only events for this camera; the volume travels in arg1 as an int.
   */
  @Override
  public void onCameraValue(String nid, String did, int inputVolume) {
    if (nid != null && nid.equals(this.did)
            && did != null && did.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(223);
      msg.arg1 = inputVolume;
      msg.sendToTarget();
    }
  }

  @Override
  public void onVideoQuality(String nid,
          String did, VideoQuality resolution) {
    if (nid != null && nid.equals(this.did)
            && did != null && did.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(221);
      msg.obj = resolution;
      msg.sendToTarget();
    }
  }

  /**
   * Filters on subDid only; nid is not checked.
   */
  @Override
  public void onDeviceChange(String nid, String did, CameraSettings settings) {
    if (did != null && did.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(255);
      msg.obj = settings;
      msg.sendToTarget();
    }
  }

  @Override
  public void onDeviceEvent(String nid,
          CameraSettings settings) {

  }

  @Override
  public void onDeviceEventWithTag(String nid, CameraSettings settings,
          String tag) {

  }

  @Override
  public void onToggleState(String nid, String did, ToggleState type,
          String msg) {

  }

  @Override
  public void onToggleStateWithTag(String nid, String did, ToggleState type,
          String level, String callback) {

  }

  @Override
  public void onDeviceConfig(String nid, String did, DeviceConfig config) {
    if (nid != null && nid.equalsIgnoreCase(this.did)
            && did != null && did.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(231);
      msg.obj = config;
      msg.sendToTarget();
    }
  }

  @Override
  public void onDeviceOffline(String nid,String did,String deviceStatus) {
  }

  @Override
  public void onAutoRecordChange(String nid, String did, String subDid,
          AutoMode autoMode, RecordState recordState) {

  }

  @Override
  public void onEntryChanged(String nid, String did, UpgradeState status) {
    if (nid != null && nid.equalsIgnoreCase(this.did)
            && did != null && did.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(236);
      msg.obj = status;
      msg.sendToTarget();
    }
  }

  /**
   * Here did holds the owner id, ngroup the sub-device id and name the new name.
   */
  @Override
  public void onDeviceMessage(String nid, String did, String ngroup, String name) {
    if (did != null && did.equalsIgnoreCase(this.did)
            && ngroup != null && ngroup.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(241);
      msg.obj = name;
      msg.sendToTarget();
    }
  }

  @Override
  public void onDeviceCleared(String nid, String did, int volume) {

  }

  /**
   * Lists for other owners and lists flagged offline are not forwarded.
   */
  @Override
  public void onDeviceListReceived(String nid, String groupID, List deviceList,
          boolean offline) {
    if (groupID != null && groupID.equalsIgnoreCase(did)
            && deviceList != null && !offline) {
      Message msg = getHandler().obtainMessage(210);
      msg.obj = deviceList;
      msg.sendToTarget();
    }
  }

  /**
   * The parameters shadow the fields, so the comparison needs this.did and this.subDid.
   */
  @Override
  public void onDeviceRemoved(String jid, String did, String subDid) {
    if (did != null && did.equalsIgnoreCase(this.did)
            && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
      getHandler().obtainMessage(244).sendToTarget();
    }
  }

  @Override
  public void onDeviceEvent(String did, String jid, String subDid, String version) {
  }

  /**
   * Filters on subDid only.
   */
  @Override
  public void onSceneStatus(String did, String subDid, String message) {
    if (subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
      Message msg = getHandler().obtainMessage(254);
      msg.obj = message;
      msg.sendToTarget();
    }
  }

  @Override
  public void onDeviceStatus(String did, String jid, String subDid) {
  }

  /**
   * Posted with a one-second delay; onDestroy removes it if the page closes first.
   */
  @Override
  public void onDeviceUpdate(String did, String jid, String subDid, String message) {
    if (jid != null && jid.equalsIgnoreCase(this.did)
            && subDid != null && subDid.equalsIgnoreCase(this.subDid)) {
      Message msg = getHandler().obtainMessage(243);
      msg.obj = message;
      getHandler().sendMessageDelayed(msg, 1000L);
    }
  }

  /**
   * Here did holds the owner id and jid the sub-device id.
   */
  @Override
  public void onDeviceInfo(String did, String jid, String errMsg) {
    if (did != null && did.equalsIgnoreCase(this.did)
            && jid != null && jid.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(230);
      msg.obj = errMsg;
      msg.sendToTarget();
    }
  }

  @Override
  public void onCameraStatus(String did, String jid, String errMsg) {
    if (did != null && did.equals(this.did)
            && jid != null && jid.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(222);
      msg.obj = errMsg;
      msg.sendToTarget();
    }

  }

  /**
   * did is compared with the jid field and jid with subDid.
   */
  @Override
  public void onTokenRefresh(String did, String jid, String message) {
    if (did != null && did.equalsIgnoreCase(this.jid)
            && jid != null && jid.equalsIgnoreCase(subDid)) {
      Message msg = getHandler().obtainMessage(233);
      msg.obj = message;
      msg.sendToTarget();
    }
  }

  @Override
  public void onErrorMessage(String nid, String did, String ngroup) {
  }

  /**
   * Reads the ids from the Intent into fields; without did or subDid it shows an error and
   * finishes. It returns false in every case.
   */
  @Override
  public boolean isReady() {
    //验证键值对
    jid = getIntent().getStringExtra(IntentKey.nid.getKeyName());
    did = getIntent().getStringExtra(IntentKey.did.getKeyName());
    subDid = getIntent().getStringExtra(IntentKey.subDid.getKeyName());
    name = getIntent().getStringExtra(IntentKey.name.getKeyName());
    deviceType = getIntent().getIntExtra(IntentKey.type.getKeyName(), 53);
    // The record may be absent, leaving cameraDevice null until a device list arrives.
    cameraDevice = (Device2) getIntent().getSerializableExtra(IntentKey.classRecord.getKeyName());
    if ((subDid == null) || (did == null)) {
      showMessageRes(R.string.params_error);
      finish();
    }
    return false;
  }

  @Override
  public int getState() {
    return R.layout.activity_third_camera_settings;
  }

  /**
   * Views must be found before refreshView draws into them, and the listeners are registered
   * before loadSettings sends its queries so the replies reach this page.
   */
  @Override
  public void onShow() {
    setTitleRes(R.string.ipc_ctrl);
    deviceService.addListener(this);
    cloudService.addListener(this);
    RelativeLayout ipc_top_item = (RelativeLayout) findViewById(R.id.ipc_top_item);
    ipc_top_item.setOnClickListener(this);
    CircleImageView avator = (CircleImageView) findViewById(R.id.ipc_avator);
    avator.setOnClickListener(this);
    avator.setImageResource(DeviceTypeUtils.iconResource(deviceType, IconSize.bigNoBorder));
    avator.setBorderColor(DeviceTypeUtils.borderColor(getApplicationContext(), deviceType));
    this.nameView = (TextView) findViewById(R.id.ipc_name);
    this.didView = (TextView) findViewById(R.id.ipc_did);
    this.onlineCheck = (CheckBox) findViewById(R.id.ipc_online_check);
    LinearLayout ipc_version_item = (LinearLayout) findViewById(R.id.ipc_version_item);
    ipc_version_item.setOnClickListener(this);
    newVersionView = (TextView) findViewById(R.id.ipc_version_new);
    versionView = (TextView) findViewById(R.id.ipc_version);
    videoSetItem = (LinearLayout) findViewById(R.id.ipc_video_set_item);
    videoSetItem.setOnClickListener(this);
    videoSetValue = (TextView) findViewById(R.id.ipc_video_set_value);
    volumeSetItem = (LinearLayout) findViewById(R.id.ipc_volume_set_item);
    volumeSetItem.setOnClickListener(this);
    volumeSetValue = (TextView) findViewById(R.id.ipc_volume_set_value);
    ImageView videoSetQuestion = (ImageView) findViewById(R.id.ipc_video_set_question);
    videoSetQuestion.setOnClickListener(this);
    ImageView volumeSettQuestion = (ImageView) findViewById(R.id.ipc_volume_set_question);
    volumeSettQuestion.setOnClickListener(this);
    // The returned instance is not kept; the call comes before the static loaded flag is read.
    SmartHomeManager.getInstance(getApplicationContext());
    showDeleteButton = SmartHomeManager.loaded;
    if (showDeleteButton) {
      Button deleteBtn = (Button) findViewById(R.id.ipc_delete_btn);
      deleteBtn.setVisibility(View.VISIBLE);
      deleteBtn.setOnClickListener(this);
    }
    refreshView();
    loadSettings();
  }

  /**
   * Queries the device state, device info and firmware version. When isDeviceType rejects the
   * state reply code, the video and volume items are disabled until a settings or status event
   * enables them again; showSubmitFailure gets the code in either case.
   */
  private void loadSettings() {
    if (smartService != null && subDid != null) {
      int res = smartService.queryDeviceState(jid, did, subDid);
      smartService.requestDeviceInfo(did, subDid);
      if (!DeviceTypeUtils.isDeviceType(res)) {
        setControlsEnabled(false);
      }
      showSubmitFailure(res);
      res = smartService.requestIpcVersion(jid, did, subDid);
      if (!DeviceTypeUtils.isDeviceType(res)) {
      }
    }
  }

  private void setControlsEnabled(boolean enabled) {
    this.setVideoSetEnabled(enabled);
    this.setVolumeSetEnabled(enabled);
  }

  /**
   * Draws id, version, upgrade state and name from cameraDevice without writing back, since update
   * is false.
   */
  private void refreshView() {
    didView.setText(subDid);
    if (cameraDevice != null) {
      if (cameraDevice.getNick() != null) {
        name = cameraDevice.getNick();
      }
      setVersionText(cameraDevice.getSoftwareVersion(), false);
      setVersionState(cameraDevice.getUpgradeState(), false);
      setNewVersionVisible(cameraDevice.getVersionState(), false);
    }
    setName(name, false);
  }

  /**
   * Built once and reused; showProcessing only swaps the message before showing it.
   */
  private void createProcessingDialog() {
    processingDialog = new LoadingDialog(this, R.style.DefaultDialogStyle);
    processingDialog.setMessageResource(R.string.processing);
  }

  private void dismissProcessing() {
    if (processingDialog != null) {
      processingDialog.dismiss();
    }
  }

  private void showProcessing(int resId) {
    if (processingDialog != null) {
      processingDialog.setMessageResource(resId);
      processingDialog.show();
    }
  }

  private void dismissPrompt() {
    if (promptDialog != null) {
      promptDialog.dismiss();
    }
  }

  /**
   * The tag picks what PromptDialogCallback does on confirm: 0 upgrade, 1 delete, 2 video
   * settings, 3 volume. msgGravity goes to setButtonsVisibility.
   */
  private void showPrompt(String title, String message,
                          int leftText, int rightText,
                          int msgGravity, int tag) {
    if (promptDialog != null) {
      promptDialog.setMessage(message);
      promptDialog.setTitleText(title);
      promptDialog.setLeftButtonText(leftText);
      promptDialog.setRightButtonText(rightText);
      promptDialog.setButtonsVisibility(msgGravity);
      promptDialog.setTag(tag);
      promptDialog.show();
    }
  }

  private void createPromptDialog() {
    promptDialog = new PromptDialog(this, R.style.DefaultDialogStyle);
    promptDialog.setListener(new PromptDialogCallback());
  }

  /**
   * The seek bar sits in the inflated layout; the field is kept so updateVolume and the confirm
   * handler can set and read it.
   */
  private void createVolumeDialog() {
    volumeDialog = new AddViewDialog(this, R.style.DefaultDialogStyle);
    volumeDialog.setTitle(R.string.ipc_volume_settings);
    volumeDialog.setListener(new VolumeDialogCallback());
    View view = LayoutInflater.from(this).inflate(R.layout.view_volume_layout, null);
    volumeSeekBar = (SeekBar) view.findViewById(R.id.seek_progressbar);
    volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener());
    volumeDialog.addContentView(view);
  }

  private void dismissVolumeDialog() {
    if (volumeDialog != null) {
      volumeDialog.dismiss();
    }
  }

  private void showVolumeDialog() {
    if (volumeDialog != null) {
      volumeDialog.show();
    }
  }

  /**
   * Asks smartService for a delete status: 1, 2 and 4 show a message and stop, 3 prompts with
   * another text when the device type is 11, and any other value prompts with the standard text.
   * Each prompt uses tag 1, which calls deleteDevice on confirm.
   */
  private void confirmDelete() {
    if (smartService != null) {
      int res = smartService.getDeleteStatus(jid, did, subDid);
      switch (res) {
        case 1:
          showMessageRes(R.string.network_disabled);
          break;
        case 2:
          showMessageRes(R.string.gw_offline);
          break;
        case 4:
          showMessageRes(R.string.ne200_offline);
          break;
        case 3:
          if (cameraDevice != null && cameraDevice.getDeviceType() == 11) {
            showPrompt(getString(R.string.delete), getString(R.string.ipc_delete_prompt_msg),
                    R.string.cancel, R.string.confirm,
                    0, 1);
          } else {
            showPrompt(getString(R.string.delete), getString(R.string.ipc_delete_confirm_msg),
                    R.string.cancel, R.string.confirm,
                    0, 1);
          }
          break;
        default:
          showPrompt(getString(R.string.delete), getString(R.string.ipc_delete_confirm_msg),
                  R.string.cancel, R.string.confirm,
                  0, 1);
          break;
      }
    }
  }

  /**
   * Creates the three dialogs; before it runs, showProcessing, showPrompt and showVolumeDialog do
   * nothing.
   */
  @Override
  public void onHide() {
    createProcessingDialog();
    createPromptDialog();
    createVolumeDialog();
  }

  /**
   * Acts only when isQuickClick returns true.
   */
  @Override
  public void onClick(View v) {
    if (isQuickClick()) {
      switch (v.getId()) {
        case R.id.ipc_top_item:   //重命名
          if (cameraDevice != null) {
            // These extras use literal keys rather than IntentKey, so IpcRename has to read the
            // same strings.
            Intent intent = new Intent(ThirdCamSettings.this, IpcRename.class);
            intent.putExtra("vhome.data.device.did", did);
            intent.putExtra("vhome.data.device.jid", jid);
            intent.putExtra("vhome.data.device.subdid", subDid);
            intent.putExtra("vhome.data.device.nick", cameraDevice.getNick());
            startActivity(intent);
          } else {
            LogUtils.debug(getPageName(), "ui:ipc-settings  ipc device=null");
          }
          break;
        case R.id.ipc_avator:  //硬件版本
          if (cameraDevice != null && cameraDevice.getHardwareVersion() != null) {
            if (!cameraDevice.getHardwareVersion().trim().equals("")) {
              // A missing or blank hardware version shows nothing.
              String msg = String.format(getString(R.string.hardware_version_how_much), cameraDevice.getHardwareVersion());
              showMessage(msg);
            }
          }
          break;
        case R.id.ipc_version_item:  //新软件版本介绍
          if (cameraDevice != null) {
            // Only a pending new version makes the version row open the upgrade prompt, tag 0.
            if (cameraDevice.getVersionState() == VersionState.has) {
              String message = cameraDevice.getUpdateDescription();
              showPrompt(getString(R.string.ipc_update_prompt_title), message,
                      R.string.cancel, R.string.confirm,
                      0, 0);
            }
          }
          break;
        case R.id.ipc_video_set_item: //分辨率设置
          if (cameraDevice != null) {
            // subDid is sent under the mac key; videoSettings may be null here.
            Intent intent = new Intent(ThirdCamSettings.this, DialogIpcSetVideo.class);
            intent.putExtra("vhome.data.device.jid", jid);
            intent.putExtra("vhome.data.device.did", did);
            intent.putExtra("vhome.data.device.mac", subDid);
            intent.putExtra("vhome.data.class", videoSettings);
            startActivity(intent);
          } else {
            LogUtils.debug(getPageName(), "ui:ipc-settings ipc device=null");
          }
          break;
        case R.id.ipc_video_set_question:
          showPrompt(getString(R.string.ipc_resolution_settings), getString(R.string.ipc_resolution_help),
                  R.string.cancel, R.string.immediately_set, 0, 2);
          break;
        case R.id.ipc_volume_set_item:
          if (videoSettings != null) {
            // Presets the dialog from the stored level; -2 makes updateVolume start at 3.
            updateVolume(videoSettings.getNiInputVolume());
          } else {
            updateVolume(-2);
          }
          showVolumeDialog();
          break;
        case R.id.ipc_volume_set_question:
          showPrompt(getString(R.string.ipc_volume_settings), getString(R.string.ipc_volume_help),
                  R.string.cancel, R.string.immediately_set, 0, 3);
          break;
        case R.id.ipc_delete_btn:
          confirmDelete();
          break;
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every menu item, home included, closes the page.
    finish();
    return super.onOptionsItemSelected(item);
  }

  /**
   * With update true the state is also stored on cameraDevice; a null state changes nothing. Only
   * VersionState.has shows the marker.
   */
  private void setNewVersionVisible(VersionState versionState, boolean update) {
    if (versionState != null) {
      if (update) {
        if (cameraDevice != null) {
          cameraDevice.setHasNewVersion(versionState);
        }
      }
      if (versionState == VersionState.has) {
        newVersionView.setVisibility(View.VISIBLE);
      } else {
        newVersionView.setVisibility(View.GONE);
      }
    }
  }

  private void setVersionText(String version, boolean update) {
    if (version != null) {
      if (update) {
        if (cameraDevice != null) {
          cameraDevice.setSoftwareVersion(version);
        }
      }
      versionView.setText(version);
    }
  }

  /**
   * Maps the state to the check box: down shows it unchecked, update unchecked but selected, up or
   * preview checked, anything else hides it.
   */
  private void setVersionState(UpgradeState state, boolean update) {
    if (state != null) {
      if (update) {
        if (cameraDevice != null) {
          cameraDevice.setUpgradeState(state);
        }
      }
      if (state == UpgradeState.down) {
        onlineCheck.setVisibility(View.VISIBLE);
        onlineCheck.setChecked(false);
        onlineCheck.setSelected(false);
      } else if (state == UpgradeState.update) {
        onlineCheck.setVisibility(View.VISIBLE);
        onlineCheck.setChecked(false);
        onlineCheck.setSelected(true);
      } else if (state == UpgradeState.up || state == UpgradeState.preview) {
        onlineCheck.setVisibility(View.VISIBLE);
        onlineCheck.setChecked(true);
        onlineCheck.setSelected(false);
      } else {
        onlineCheck.setVisibility(View.GONE);
      }
    }
  }

  /**
   * With update true the name is kept in the field and set as the model of cameraDevice; the label
   * changes either way unless name is null.
   */
  private void setName(String name, boolean update) {
    if (name != null) {
      if (update) {
        this.name = name;
        if (cameraDevice != null) {
          cameraDevice.setModel(name);
        }
      }
      nameView.setText(name);
    }
  }

  private void setVolumeSetEnabled(boolean enabled) {
    volumeSetItem.setEnabled(enabled);
  }

  private void setVideoSetEnabled(boolean enabled) {
    videoSetItem.setEnabled(enabled);
  }

  /**
   * D1 and CIF get labels; every other value, null included, shows unknown.
   */
  private void setVideoResolution(VideoQuality videoQuality) {
    if (videoQuality != null) {
      if (videoQuality == VideoQuality.D1) {
        videoSetValue.setText(R.string.ipc_resolution_hd);
      } else if (videoQuality == VideoQuality.CIF) {
        videoSetValue.setText(R.string.ipc_resolution_general);
      } else {
        videoSetValue.setText(R.string.unknown);
      }
    } else {
      videoSetValue.setText(R.string.unknown);
    }
  }

  /**
   * Turns a device level into seek bar progress and title. -2 becomes 3; other levels shift up by
   * one, so -1..4 gives 0..5 and progress level times 20, e.g. level 2 gives 3 and progress 60.
   * Results below 0 pin to 0, above 5 to 5 and 100.
   */
  private void updateVolume(int volume) {
    if (volume == -2) {
      volume = 3;
    } else {
      volume++;
    }
    if (volume < 0) {
      if (volumeSeekBar != null) {
        volumeSeekBar.setProgress(0);
      }
      if (volumeDialog != null) {
        volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(0));
      }
    } else if (volume > 5) {
      if (volumeSeekBar != null) {
        volumeSeekBar.setProgress(100);
      }
      if (volumeDialog != null) {
        volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(5));
      }
    } else {
      if (volumeSeekBar != null) {
        volumeSeekBar.setProgress(volume * 20);
      }
      if (volumeDialog != null) {
        volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(volume));
      }
    }
  }

  /**
   * Same shift by one for the summary text: -2 shows unknown, lower values 0, above 4 shows 5,
   * otherwise level plus one, e.g. 4 shows 5. Unlike updateVolume, unknown does not become 3.
   */
  private void updateVolumeText(int volume) {
    String text = null;
    if (volume == -2) {
      //未知
      text = getString(R.string.unknown);
    } else if (volume < -1) {
      text = String.valueOf(0);
    } else if (volume > 4) {
      text = String.valueOf(5);
    } else {
      text = String.valueOf(++volume);
    }
    volumeSetValue.setText(text);
  }

  /**
   * Snaps user drags to a multiple of 20 and shows its level in the title, e.g. a drag to 45 snaps
   * to 40 and shows 2. setProgress from code reports fromUser false, so snapping does not call
   * itself again.
   */
  private class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        if (progress <= 15) {
          seekBar.setProgress(0);
          if (volumeDialog != null) {
            volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(0));
          }
        } else if (progress <= 32) {
          seekBar.setProgress(20);
          if (volumeDialog != null) {
            volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(1));
          }
        } else if (progress <= 50) {
          seekBar.setProgress(40);
          if (volumeDialog != null) {
            volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(2));
          }
        } else if (progress <= 68) {
          seekBar.setProgress(60);
          if (volumeDialog != null) {
            volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(3));
          }
        } else if (progress <= 85) {
          seekBar.setProgress(80);
          if (volumeDialog != null) {
            volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(4));
          }
        } else {
          seekBar.setProgress(100);
          if (volumeDialog != null) {
            volumeDialog.setTitleText(getString(R.string.ipc_volume_settings) + "  " + String.valueOf(5));
          }
        }
      }
    }
  }

  /**
   * Confirm runs the action chosen by the Integer tag from showPrompt; any other tag shows an
   * error.
   */
  private class PromptDialogCallback implements PromptListener {

    @Override
    public void onPromPtRightBtnClick(Dialog w, Object tag) {
      w.dismiss();
      int type = (Integer) tag;
      if (type == 0) { //升级
        if (smartService != null && subDid != null) {
          int res = smartService.upgradeIpc(jid, did, subDid);
          // The processing dialog opens when isDeviceType rejects res; showSubmitFailure gets res
          // either way, and a later reply case in handleMessage closes the dialog.
          if (!DeviceTypeUtils.isDeviceType(res)) {
            showProcessing(R.string.processing);
          }
          showSubmitFailure(res);
        }
      } else if (type == 1) {//删除
        if (smartService != null && did != null && subDid != null) {
          int res = smartService.deleteDevice(jid, did, subDid);
          if (!DeviceTypeUtils.isDeviceType(res)) {
            showProcessing(R.string.processing);
          }
          showSubmitFailure(res);
        } else {
          showMessageRes(R.string.delete_ipc_failure);
        }
      } else if (type == 2) {//分辨率
        if (cameraDevice != null) {
          Intent intent = new Intent(ThirdCamSettings.this, DialogIpcSetVideo.class);
          intent.putExtra("vhome.data.device.jid", jid);
          intent.putExtra("vhome.data.device.did", did);
          intent.putExtra("vhome.data.device.mac", subDid);
          intent.putExtra("vhome.data.class", videoSettings);
          startActivity(intent);
        } else {
          LogUtils.debug(getPageName(), "ui:ipc-settings ipc device=null");
        }
      } else if (type == 3) { //音量
        // Same preset as the volume row in onClick.
        if (videoSettings != null) {
          updateVolume(videoSettings.getNiInputVolume());
        } else {
          updateVolume(-2);
        }
        showVolumeDialog();
      } else {
        showMessageRes(R.string.operate_error);
      }
    }

    @Override
    public void onPromPtLeftBtnClick(Dialog w, Object tag) {
      w.dismiss();
    }

    @Override
    public void onPromPtAllowOnBackClick(Dialog w, Object tag) {

    }

    @Override
    public void onPromPtCheckedChanged(Dialog w, boolean isChecked) {

    }
  }

  /**
   * Confirm sends the snapped progress as a device level, progress / 20 - 1: 60 sends 2, 0 sends
   * -1 and 100 sends 4, matching the shift in updateVolume.
   */
  private class VolumeDialogCallback implements AddViewListener {

    @Override
    public void onRightClick(Dialog w, View view, Object tag) {
      w.dismiss();
      if (smartService != null && volumeSeekBar != null) {
        int res = smartService.setVolumeLevel(jid, did, subDid, volumeSeekBar.getProgress() / 20 - 1);
        if (!DeviceTypeUtils.isDeviceType(res)) {
          showProcessing(R.string.processing);
        }
        showSubmitFailure(res);
      }
    }

    @Override
    public void onLeftClick(Dialog w, View view, Object tag) {
      w.dismiss();
    }
  }

  /**
   * Removes both listeners and all pending handler messages, including the delayed onDeviceUpdate
   * one, so no case runs on a closing page; each dialog is dismissed before its field is cleared.
   */
  @Override
  protected void onDestroy() {
    deviceService.removeListener(this);
    cloudService.removeListener(this);
    getHandler().removeCallbacksAndMessages(null);
    dismissVolumeDialog();
    volumeDialog = null;
    dismissProcessing();
    processingDialog = null;
    dismissPrompt();
    promptDialog = null;
    super.onDestroy();
  }
}
