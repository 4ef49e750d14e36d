/*
 * Shows the wireless access points of one device as rows split into an online and an offline
 * container, lets the user switch each one, switch all of them after a confirmation dialog, or
 * open the AP manager screen. initViews must have set the containers before initUIData builds one
 * row per AP, puts every row in the offline list and starts a thread that calls requestInfo every
 * 10 seconds. Service callbacks post messages 253, 254 and 255 to mHandler, which moves rows
 * between mOnLineLists and mOffLineLists, sets toggles and rebuilds both containers through
 * initData. Each row's tag is its ApRecord, and matching always goes through its epid.
 */
package com.sn.shome.app.fragment.ctrl;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sn.shome.R;
import com.sn.shome.app.activity.APManagerActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.LoadingDialog;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.lib.data.model.ApRecord;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.DeviceTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtrlType11Fragment extends BaseCtrlFragment implements View.OnClickListener,SmartCallbacks.UIElemsListener{
	
	private final static int AP_WIFI_CLOSE = 0xEE;
	
	private final static int AP_WIFI_OPEN = 0xEF;
	
	private LinearLayout onlineLayout = null;
	
	private LinearLayout offlineLayout = null;
	
	private TextView openAll,closeAll;
	
	private LinearLayout apManager;
	
	/**
	 * Row views currently drawn in the online container; order here is the display order, and a
	 * row moved in is appended at the end.
	 */
	List<View>mOnLineLists = new ArrayList<View>();
	
	/**
	 * Row views drawn in the offline container; initUIData puts every row here first because each
	 * ApRecord starts with online false.
	 */
	List<View>mOffLineLists = new ArrayList<View>();
	
	private List<ApRecord> mAPRecords = new ArrayList<ApRecord>();
	
	private Set<String> mEpids = new HashSet<String>();
	
	private PromptDialog mPromptDialog;
	
	private LoadingDialog mLoadingDialog;
	
	private String eType = null;
	
	/**
	 * Loop condition of requestThread; cleared in onDestroy so the loop ends after its current
	 * sleep.
	 */
	boolean isRequest = true;
	/**
	 * Set true in onPause and false in onResume; while true the polling thread keeps running but
	 * skips its query.
	 */
	boolean isResume = false;
	
	@Override
	public int getContentViewId() {
		return R.layout.fragment_ctrl_type_11;
	}

	@Override
	protected int getCtrlViewId() {
		return 0;
	}

	@Override
	protected void initCtrlView(View mContentView) {
		
	}

	@Override
	protected void initCtrlViewData() {
		
	}

	/**
	 * Rebuilds both containers from the two lists. The containers are emptied first because a view
	 * can have only one parent, and re-adding a row that is still attached would throw
	 * IllegalStateException.
	 */
	public void initData(){
		
		onlineLayout.removeAllViews();
		offlineLayout.removeAllViews();
		
		for (View view : mOnLineLists) {
			view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			onlineLayout.addView(view);
		}
		
		for (View view : mOffLineLists) {
			
			view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			
			offlineLayout.addView(view);
		}
		
		// Only the last offline row hides its divider; the last online row keeps it, since the
		// online container sits above the offline one.
		if (mOffLineLists != null && mOffLineLists.size()>0) {
			mOffLineLists.get(mOffLineLists.size()-1).findViewById(R.id.divider).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void initUIData() {
		
		List<Element> lists = mService.getElementsByType(ElemType.WirelessAP.getCode());
		
		for (Element element : lists) {
			// The nickname wins when set, otherwise the element name is shown.
			ApRecord ap = new ApRecord(element.getEpid(), element.getNick()==null?element.getName():element.getNick(), false);
			mAPRecords.add(ap);
			mEpids.add(ap.getEpid());
			View mView = getAPItemView(ap);
			mOffLineLists.add(mView);
		}
		
		// A Thread can be started only once, so a second call of initUIData on the same fragment
		// would throw IllegalThreadStateException.
		requestThread.start();
		
		initData();
		
	}
	
	/**
	 * Inflates one item_ap row, colours its icon and sets its toggle from ap.isOnline, and tags it
	 * with ap; returns null for a null record.
	 */
	private View getAPItemView(ApRecord ap) {
		
		if (ap != null) {
			
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_ap, null);
			
			ImageView img = (ImageView)view.findViewById(R.id.ap_wifi);
			TextView tx = (TextView)view.findViewById(R.id.ap_name);
			final ToggleButton button = (ToggleButton)view.findViewById(R.id.ap_switch);
			
			tx.setText(ap.getName());
			
			if (ap.isOnline()) {
				img.setBackgroundColor(getResources().getColor(R.color.ap_online_bg));
				button.setChecked(true);
			}else{
				img.setBackgroundColor(getResources().getColor(R.color.gray));
				button.setChecked(false);
			}
			
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The toggle has already flipped when onClick runs, so isChecked is the
					// requested state: turning it on sends attribute "1" with value "1" for this
					// AP's epid, using the fragment's own nid, did, area and type.
					if (button.isChecked()) {
						button.setChecked(true);
						mService.setElemState(mNid, mDid, mAreaId, mEType, ap.getEpid(), "1", "1");
					}else{
						button.setChecked(false);
						mService.setElemState(mNid, mDid, mAreaId, mEType, ap.getEpid(), "1", "0");
					}
				}
			});
			
			view.setTag(ap);
			return view;
		}
		
		return null;
	}
	
	@Override
	public void initViews(View mContentView) {
		
		onlineLayout = (LinearLayout)mContentView.findViewById(R.id.online_container);
		offlineLayout = (LinearLayout)mContentView.findViewById(R.id.offline_container);
		openAll = (TextView)mContentView.findViewById(R.id.ap_open_all);
		closeAll = (TextView)mContentView.findViewById(R.id.ap_close_all);
		apManager = (LinearLayout)mContentView.findViewById(R.id.ap_manager);

		initPromptDialog();

		initLoadingDialog();

		openAll.setOnClickListener(this);
		closeAll.setOnClickListener(this);
		apManager.setOnClickListener(this);
		
		setTitle(mContext.getString(R.string.ap_cover));
	}
	
	/**
	 * 创建 进度条 对话框
	 */
	private void initLoadingDialog() {
		// Any failure is printed and leaves mLoadingDialog null, which the show and dismiss
		// helpers check for.
		try {
			mLoadingDialog = new LoadingDialog(mContext, R.style.DefaultDialogStyle);
			mLoadingDialog.setMessageResource(R.string.processing);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 创建提示消息对话框
	 */
	private void initPromptDialog() {

		mPromptDialog = new PromptDialog(getActivity(), R.style.DefaultDialogStyle);
		mPromptDialog.setListener(new ImplOnPromptBtnClick());

	}
	
	/**
	 * 销毁提示消息对话框
	 */
	private void dismissPromptDialog() {
		
		if (mPromptDialog != null)
			mPromptDialog.dismiss();
	}

	/**
	 * 显示提示消息对话框
	 */
	private void showPromptDialog(String paramTitle, String paramString,
			int paramInt1, int paramInt2, int paramInt3, boolean flag) {
		if (mPromptDialog != null) {
			mPromptDialog.setMessage(paramString);
			mPromptDialog.setTitleText(paramTitle);
			mPromptDialog.setLeftButtonText(paramInt1);
			mPromptDialog.setRightButtonText(paramInt2);
			mPromptDialog.setButtonsVisibility(paramInt3);
			mPromptDialog.setTag(flag);
			mPromptDialog.show();
		}
	}
	
	/**
	 * 显示loading消息对话框
	 */
	protected void showLoadingDialog() {

		if (mLoadingDialog != null) {
			mLoadingDialog.show();
		}
	}

	/**
	 * 注销loading消息对话框
	 */
	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		// The wifi lock is taken on every click, before the switch, including clicks on the
		// manager entry.
		mService.acquireWifiLock();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.ap_open_all:
			showPromptDialog(getString(R.string.open),getString(R.string.ap_open_all_desc), R.string.cancel, R.string.confirm,
					0, true);
			break;
		case R.id.ap_close_all:
			showPromptDialog(getString(R.string.close),getString(R.string.ap_close_all_desc), R.string.cancel, R.string.confirm,
					0, false);
			break;

		case R.id.ap_manager:
			// The manager screen gets this fragment's epid, area and type, not those of a single
			// row.
			intent = new Intent(mContext, APManagerActivity.class);
			intent.putExtra(IntentKey.epid.getKeyName(), mEpid);
			intent.putExtra(IntentKey.areaId.getKeyName(), mAreaId);
			intent.putExtra(IntentKey.type.getKeyName(), mEType);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
		
	/**
	 * Recolours the row icon, moves the row from one list to the end of the other, then redraws
	 * both containers.
	 */
	private void apStateChange(View view,boolean isOnLine){
		
		ImageView img = (ImageView)view.findViewById(R.id.ap_wifi);
		if (isOnLine) {
			
			
			img.setBackgroundColor(getResources().getColor(R.color.ap_online_bg));
			
			mOffLineLists.remove(view);
			mOnLineLists.add(view);
			initData();
			
			
		}else{
			img.setBackgroundColor(getResources().getColor(R.color.gray));
			
			mOnLineLists.remove(view);
			mOffLineLists.add(view);
			
			initData();
		}
		
	}
	
	private class ImplOnPromptBtnClick implements PromptDialog.PromptListener {
		
		private ImplOnPromptBtnClick(){}
		
		@Override
		public void onPromPtAllowOnBackClick(Dialog paramDialog, Object paramObject) {
			paramDialog.dismiss();
		}
		
		@Override
		public void onPromPtCheckedChanged(Dialog paramDialog,
				boolean paramBoolean) {
			
		}
		
		@Override
		public void onPromPtLeftBtnClick(Dialog paramDialog, Object paramObject) {
			paramDialog.dismiss();
		}
		
		@Override
		public void onPromPtRightBtnClick(Dialog paramDialog,
				Object paramObject) {
			// Stays -1 unless a Boolean tag leads to a bulk request on attribute "17" of the
			// fragment's own epid.
			int result = -1;
			if(paramObject instanceof Boolean){
				if ((Boolean)paramObject) {
					result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "17", "1");
				}else{
					result = mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "17", "0");
				}
				
				((Main2Activity)getActivity()).showSubmitFailure(result);
				// The loading dialog is shown only when isDeviceType rejects the result; message
				// 254 or 253 closes it later.
				if(!DeviceTypeUtils.isDeviceType(result)){
					showLoadingDialog();
				}
				paramDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onUISetElemStateSuccess(String nid, String did, String areaId, String eType, String epid, String attr, String value) {
		// Reports for another type or epid are dropped; the rest reach mHandler as a one-entry map
		// keyed by joinKey(epid, attr).
		if(!StringUtil.isEqualNullable(eType, mEType) || !StringUtil.isEqualNullable(epid, mEpid)){
			return;
		}
		Message msg = mHandler.obtainMessage(254);
		Map<String,String> map = new HashMap<String, String>();
		map.put(CommandUtils.joinKey(epid, attr), value);
		msg.obj =map;
		msg.sendToTarget();
	}
	
	@Override
	public void onUISetElemStateFail(String nid, String did, String areaId, String eType, String epid, String attr, String value, String errorMessage) {
		if(!StringUtil.isEqualNullable(eType, mEType) || !StringUtil.isEqualNullable(epid, mEpid)){
			return;
		}
		// The error text is carried to the handler, which closes the loading dialog and toasts it.
		Message msg = mHandler.obtainMessage(253);
		msg.obj = errorMessage;
		msg.sendToTarget();
	}
	
	@Override
	public void onUIElemsStateFail(String nid, String did, String areaId, String eType, String errorMessage) {
		
	}
	
	@Override
	public void onUIElemsStateSuccess(String nid, String did, String areaId, String eType, Map elemStates, boolean isMobile) {
		// Copies the raw map into a typed one; a key that is not a String throws
		// ClassCastException here, and an empty report sends nothing.
		if(!StringUtil.isEqualNullable(eType, mEType)){
			return;
		}
		
		Map<String,Object> map = new HashMap<String, Object>();
		
		for(Object key:elemStates.keySet()){
			String ok = (String)key;
			Object value = elemStates.get(key);
			
			map.put(ok, value);
		}
		
		if (map.size() > 0) {
			
			Message msg = mHandler.obtainMessage(255);
			msg.obj = map;
			msg.sendToTarget();
			
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the fragment.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Map<String,String> map = null;
			switch (msg.what) {
			case 250:
				showToastMsg((String)msg.obj);
				break;
			case 253:
				dismissLoadingDialog();
				showToastMsg((String)msg.obj);
				break;
				
			case 254:
				// 控制
				if(msg.obj != null){
					map = (Map<String, String>)msg.obj;
					for(String key:map.keySet()){
						// Only the bulk attribute "17" of this fragment's epid ends the loading
						// state; per-row switch results are ignored here.
						if(key != null && 
								key.equals(CommandUtils.joinKey(mEpid, "17")))
						{
							dismissLoadingDialog();
						}
					}
				}
				break;
				
			case 255:
				// 状态
				if(msg.obj != null){
					map = (Map<String, String>)msg.obj;
					for(String key:map.keySet()){
						if(key != null){
							String state = (String)map.get(key);
							// The second segment of the key selects the action: "2" moves a row
							// between online and offline, "1" sets its toggle. For example
							// joinKey(X, "2") with "1" moves X's row from offline to online.
							String type = CommandUtils.getSecondSegment(key);
							if(type != null && type.equals("2")){
								if (state != null && state.equals("0")) {
									
									
									// Only the online list is searched for a "0" report, so a row
									// already offline stays put and nothing is redrawn.
									for (View v : mOnLineLists) {
										String eKey = ((ApRecord)v.getTag()).getEpid();
										if (key.equals(CommandUtils.joinKey(eKey, "2"))) {
											 // The loop breaks right after apStateChange because
											 // that call changes the list being iterated;
											 // continuing would throw
											 // ConcurrentModificationException.
											 apStateChange(v, false);
											 break;
										}
									}
									
									
								}else if (state != null && state.equals("1")){
									
									
									for (View v : mOffLineLists) {
										String eKey = ((ApRecord)v.getTag()).getEpid();
										if (key.equals(CommandUtils.joinKey(eKey, "2"))) {
											apStateChange(v, true);
											break;
										}
										
									}
									
									
								}
								
							}else if(type != null && type.equals("1")){
								
								// A switch report may concern a row in either list, so online is
								// searched first, then offline; an unknown epid changes nothing.
								View view = null;
								for (View v : mOnLineLists) {
									String eKey = ((ApRecord)v.getTag()).getEpid();
									if (key.equals(CommandUtils.joinKey(eKey, "1"))) {
										view = v;
										break;
									}
								}
								
								if (view == null) {
									for (View v : mOffLineLists) {
										String eKey = ((ApRecord)v.getTag()).getEpid();
										if (key.equals(CommandUtils.joinKey(eKey, "1"))) {
											view = v;
											break;
										}
									}
								}
								
								// Any state other than "0" or "1" leaves the toggle as it is.
								if (view != null && state != null && state.equals("0")) {
									
									ToggleButton button = (ToggleButton)view.findViewById(R.id.ap_switch);
									
									button.setChecked(false);
									
								}else if (view != null && state != null && state.equals("1")){
									
									ToggleButton button = (ToggleButton)view.findViewById(R.id.ap_switch);
									
									button.setChecked(true);
								}
								
								
							}
							
						}
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Sleeps 10 seconds before each query, so the first poll comes 10 seconds after start; an
	 * interrupt is printed and the loop simply goes on.
	 */
	Thread requestThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			
			while (isRequest) {
				try {
					
					Thread.sleep(10000);
					if(!isResume){
						requestInfo();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
		}
	});
	
	@Override
	public void requestInfo() {
		if(mService != null){
			// Queries attribute "15" with value "0" for the fragment's own epid; nothing is sent
			// while mService is null.
			mService.queryElemState(mNid, mDid, mAreaId, mEType, mEpid, "15", "0");
		}
	}

	@Override
	public void onDestroy() {
		dismissPromptDialog();
		// Polling stops, but the thread may still sleep up to 10 seconds before it leaves its
		// loop.
		isRequest = false;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		dismissPromptDialog();
		// Pauses polling without ending the thread; onResume clears the flag so queries resume on
		// the next tick.
		isResume = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		isResume = false;
		super.onResume();
	}
}
