/*
 * Applies playback, capture, talk and device-state messages to the IPC player fragment,
 * dispatching on msg.what and using fields the fragment exposes. A playback success attaches the
 * delivered surface view to the fragment's player container, turns on orientation detection and
 * shows the controller, while failures stop playback and show a toast. Several cases depend on the
 * fragment's playState, entry and surfaceView fields set by earlier messages, and unknown codes
 * are ignored.
 */
package com.sn.shome.app.activity.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sn.shome.R;
import com.sn.shome.app.activity.picshow.PictureViewActivity;
import com.sn.shome.lib.device.info.CameraSettings;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.discovery.JsonKeys;
import com.sn.shome.lib.service.callback.Listeners2;
import com.sn.shome.lib.ui.PlaybackConstants;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.telnevio.vsip.model.Account;

class PlayerMessageHandler extends Handler{
	
	private IpcPlayerFragment owner;

	PlayerMessageHandler(IpcPlayerFragment owner){
		this.owner=owner;		
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if(null!=msg.obj){
				// 缓存账户信息
				Account act = (Account)msg.obj;
				if(null==owner.account)
					owner.account = new Account();
				owner.account.accid = act.accid;
				owner.account.reg_server = act.reg_server;
				owner.account.username = act.username;				
				owner.account.client_accid = act.client_accid;

				// Registration details travel in the bundle; a missing key yields false, 0 or null
				// from the Bundle getters.
				Bundle b = msg.getData();
				boolean isRegOk = b.getBoolean("isRegOk");
				int sipCode = b.getInt("sipCode");
				int regResult = b.getInt("regResult");
				String regErr = b.getString("errorInfo");
				String urlStatus = b.getString("urlStatus");
				owner.appendDebugInfo(isRegOk, sipCode, regResult, regErr, urlStatus);
			}			
			break;
		case 231://设备能力
			if(null!=msg.obj){
				owner.entry=(CameraSettings)msg.obj;
				//如果有闪关灯开关、摄像头切换，显示相关图标
				if(owner.hasFeature(JsonKeys.ControlType.Flash) || owner.hasFeature(JsonKeys.ControlType.CameraSwitch)){
					owner.toggleFlashlightImg.setVisibility(View.VISIBLE);
					owner.toggleCamImg.setVisibility(View.VISIBLE);
				}	
				
				// If capabilities arrive after playback has started, the controls are enabled
				// here.
				if(owner.playState==PlaybackConstants.PlaybackState.playing){					
					owner.onControllerToggled(true);
					owner.toggleZoomVisibility(true);
					owner.setFlashEnabled(true);
					owner.setCameraSwitchEnabled(true);
				}
			}
			break;
		case 253://成功播放视频
			// The playing state is applied before the view is checked; arg1 carries the value used
			// to size the surface.
			owner.applyState(PlaybackConstants.PlaybackState.playing,owner.orientation);
			if(null!=msg.obj){
				owner.surfaceView=(SurfaceView)msg.obj;
				
				// surface设置适应屏幕分辨率大小				
				owner.applyLayoutSize(msg.arg1);
				
				owner.setOrientation(owner.orientation);
				
				// 释放资源
				owner.releaseSurfaceView();
				// A view can have only one parent, so its old parent is emptied before it is added
				// to playerContainer; a parent of any other layout type stops playback instead.
				if(owner.surfaceView.getParent()!=null)
				{
					if(owner.surfaceView.getParent() instanceof RelativeLayout)
					{
						((RelativeLayout)owner.surfaceView.getParent()).removeAllViews();
						owner.playerContainer.addView(owner.surfaceView);
						LogUtils.warning(owner.getLOGTAG(),"ui:ipc-play success. view has parent(RelativeLayout)");
					}else if(owner.surfaceView.getParent() instanceof LinearLayout)
					{
						((LinearLayout)owner.surfaceView.getParent()).removeAllViews();
						owner.playerContainer.addView(owner.surfaceView);
						LogUtils.warning(owner.getLOGTAG(),"ui:ipc-play success. view has parent(LinearLayout)");
					}else if(owner.surfaceView.getParent() instanceof FrameLayout)
					{
						((FrameLayout)owner.surfaceView.getParent()).removeAllViews();
						owner.playerContainer.addView(owner.surfaceView);
						LogUtils.warning(owner.getLOGTAG(),"ui:ipc-play success. view has parent(FrameLayout)");
					}else
					{
						owner.stopPlayback();
						LogUtils.warning(owner.getLOGTAG(),"ui:ipc-play success. view has parent(unknown)");
					}
				}else
				{
					owner.playerContainer.addView(owner.surfaceView);
				}
				
				//lock orientation
				((MixedPlayerActivity) owner.getActivity()).setOrientationDetection(true);
				
				//show controller layout
				owner.showController();
				owner.scheduleHideController();
			}else{
				// 停止播放
				owner.stopPlayback();
				LogUtils.warning(owner.getLOGTAG(),"ui:ipc-play success. view=null");
			}
			
			break;
		case 254:
			owner.applyState(PlaybackConstants.PlaybackState.none, owner.orientation);
			break;
		case 255:
			// Pending 255 messages are dropped so one hide request is handled rather than a queue
			// of them.
			removeMessages(255);
			owner.hideControllerLayout();
			break;
		case 248:
			// The capture was saved: the snapshot is reloaded, and obj holds the saved path used
			// in the toast.
			owner.loadSnapshot();
			// 获取保存的路径
			String picPath = (String) msg.obj;
			//显示保存截图成功提示
			owner.showToastMsg(String.format(owner.getString(R.string.img_save_path), picPath), Toast.LENGTH_LONG);
			break;
		case 239:
			// obj carries the time string of the album image to load.
			if(null!=msg.obj){
				String time = (String)msg.obj;
				owner.loadAlbumImage(time, true);
			}
			break;

		case 238://获取远程照片		
			// A non-empty list opens the picture viewer at index 0 with the device name and a JSON
			// of did and subDid; the album button is re-enabled in both branches.
			ArrayList<?> entities = (ArrayList<?>)msg.obj;					
			if(null!=entities && entities.size()>0){
				//显示远程图像
				Intent intent = new Intent(owner.mContext,PictureViewActivity.class);
				intent.putExtra("vhome.picture.title", owner.deviceName);
				intent.putExtra("vhome.picture.info", entities);
				intent.putExtra("vhome.picture.position", 0);
				intent.putExtra("vhome.picture.type", Listeners2.MessageSource.media.toString());
				
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("did", owner.mDid);
					jsonObject.put("subDid", owner.subDid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.putExtra("vhome.picture.json", jsonObject.toString());
				owner.startActivity(intent);
			}else
			{
				//没数据
				owner.showToastMsg(R.string.ipc_frame_no_pic_toast);
			}
			owner.setAlbumEnabled(true);
			break;
		case 252:
			owner.stopPlayback();
			String stMsg = (String) msg.obj;
			owner.showToastMsg(stMsg);				
			break;
		case 249:
			// Alerts are shown only while playing.
			if(owner.playState==PlaybackConstants.PlaybackState.playing){
				String alertMsg = (String)msg.obj;
				owner.showToastMsg(alertMsg);
			}			
			break;
		case 247:
			String errMsg = (String)msg.obj;
			owner.showToastMsg(errMsg);
			break;
		case 245:
			owner.notifyPlayerShown();
			break;
		case 240:
			// A capture failure re-enables capture and shows obj as the message; success (241)
			// instead starts a 5000 ms countdown in 1000 ms steps.
			owner.setCaptureEnabled(true);
			owner.notifyPlayerHidden();
			owner.showToastMsg((String)msg.obj);
			break;
		case 241:
			owner.startCountdown(5000L, 1000L);
			owner.loadSnapshot();
			owner.notifyPlayerHidden();
			owner.showToastMsg(R.string.send_request_success);
			break;
		case 244://回调速率
			// arg1 is shown with a K suffix, so 128 becomes "128K".
			String trafficInfo = msg.arg1 + "K";
			owner.setBitrateText(trafficInfo);
			break;
		case 242:
			String stateStr = (String)msg.obj;
			// A non-null obj names who is speaking and disables the speak control; null re-enables
			// it and clears the hint.
			if(null!=stateStr){
				owner.setSpeakEnabled(false);
				// 名称过长时截断
				if(null != stateStr && stateStr.length() > 10) {
					// Names longer than 10 characters keep the first 10 plus "...", so
					// "FrontDoorCam1" becomes "FrontDoorC...".
					stateStr = stateStr.substring(0,10) + "...";
				}
				String speakingNotice = String.format(owner.getString(R.string.ipc_speaking_who), stateStr);
				
				owner.setSpeakingUi(false, false);
				owner.setSpeakHint(speakingNotice);
				owner.speakText.setText(speakingNotice);	
			}else{
				
				owner.setSpeakEnabled(true);
				owner.setSpeakingUi(false, false);				
				owner.setSpeakHint(null);
			}
			
			break;
		case 243:
			// The grab result updates the UI only if isSpeaking still holds.
			if(owner.isSpeaking()){
				owner.vibrateFeedback();
				owner.setSpeakingUi(true, true);
				owner.setSpeakHint(owner.getString(R.string.ipc_grab_speak_success));
			}
			break;
		case 246:
			if(null!=msg.obj){
				Device2.UpgradeState state = (Device2.UpgradeState)msg.obj;
				// Down or update with a live surface and a service ends the live session, stops
				// playback and shows a coded toast; the second check runs separately, so preview
				// or up refreshes the stream URL while no capabilities entry is cached.
				if(null!=owner.surfaceView && (state ==Device2.UpgradeState.down || state == Device2.UpgradeState.update)
						&& null != owner.mService){
					owner.mService.stopLive(owner.mNid, owner.mDid, owner.subDid);//结束视频回话
					owner.playerContainer.requestFocus();					
					//终止播放
					owner.stopPlayback();																	
					if(state == Device2.UpgradeState.down)//提示不在线
						owner.showToastMsg(owner.getString(R.string.ipc_offline)+"(40004)");
					else if(state == Device2.UpgradeState.update)//提示正在升级
						owner.showToastMsg(owner.getString(R.string.ipc_update_ing)+"(40005)");
				}
				if(null == owner.entry && ( state ==Device2.UpgradeState.preview||state ==Device2.UpgradeState.up)){					
					owner.refreshStreamUrl();//重新刷新流地址
				}
			}
			break;
		default:
			break;
		}
	}
}
