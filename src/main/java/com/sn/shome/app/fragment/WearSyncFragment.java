/*
 * Shows the home grid of elements and mirrors it to a paired watch. Service callbacks arriving
 * through EventDispatcher2 either reload the list with requestInfo or post coded messages to
 * WearMessageHandler, which fills the grid, asks for element states and forwards watch clicks to
 * the service. Area lists are serialised into /area_list data items and state maps into
 * /state_list, while /area_request and /click_result items from the watch come in through
 * onDataChanged. The wearable client is built and connected in initUIData, gets its listeners in
 * onConnected, and loses them along with the connection in onStop. A long-press settings screen
 * that returns OK starts drag mode, which LocationClickListener ends.
 */
package com.sn.shome.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.torsazo.android.common.ConnectionResult;
import com.torsazo.android.common.api.TorsazoApiClient;
import com.torsazo.android.common.data.FreezableUtils;
import com.torsazo.android.wearable.DataApi;
import com.torsazo.android.wearable.DataEvent;
import com.torsazo.android.wearable.DataEventBuffer;
import com.torsazo.android.wearable.DataMapItem;
import com.torsazo.android.wearable.MessageApi;
import com.torsazo.android.wearable.MessageEvent;
import com.torsazo.android.wearable.Node;
import com.torsazo.android.wearable.NodeApi;
import com.torsazo.android.wearable.PutDataMapRequest;
import com.torsazo.android.wearable.PutDataRequest;
import com.torsazo.android.wearable.Wearable;
import com.sn.shome.R;
import com.sn.shome.app.activity.BottomMenuActivity;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.study.SimpleAirConditioner;
import com.sn.shome.app.adapter.DeviceIconAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.base.DragGridNestedFragment;
import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.base.NestedFragment;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.fragment.ctrl.CtrlType999Fragment;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.util.UiFactory;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.DeviceRef;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WearSyncFragment extends DragGridNestedFragment implements

TorsazoApiClient.ConnectionCallbacks, TorsazoApiClient.OnConnectionFailedListener, DataApi.DataListener,
		MessageApi.MessageListener, NodeApi.NodeListener, SmartCallbacks.ResultListener,
		SmartCallbacks.BatchListener, SmartCallbacks.ElementListener, SmartCallbacks.StatusListener,
		SmartCallbacks.UIElemsListener, SmartCallbacks.ScheduleListener {	
	/**
	 * Shared as the log tag by the helper classes in this package.
	 */
	static String TAG=WearSyncFragment.class.getCanonicalName();
	ImageView bgImage = null;
            private TorsazoApiClient apiClient;
	/**
	 * Last element list received through message 255, a list of Property; containsElem reads it,
	 * and null means no list has arrived yet.
	 */
	List elems = null;
	/**
	 * Set by canRightBtnShow; once it is true, initUIData no longer adds the sync-watch action
	 * itself.
	 */
	private boolean companionChecked = false;

	/**
	 * Built with no Looper argument, so messages are handled on the thread that constructs the
	 * fragment; callbacks use it to move grid updates onto that thread.
	 */
	private Handler handler = new WearMessageHandler(this);  

	BaseActivity.ActionCallback refreshCallback = new RefreshClickListener(this);
	/**
	 * Used only while drag mode is active, which onActivityResult sets up.
	 */
	BaseActivity.ActionCallback locationCallback = new LocationClickListener(this);

	/**
	 * Collects the arguments a control fragment gets: the ids from this fragment, the type and
	 * area id (the hint) from the property, the epid, and a title that prefers the nickname over
	 * the name.
	 */
	private Bundle buildElemBundle(Element elem, Property property) {
		Bundle bundle = new Bundle();
		bundle.putString(IntentKey.nid.getKeyName(), this.mNid);
		bundle.putString(IntentKey.did.getKeyName(), this.mDid);
		bundle.putString(IntentKey.type.getKeyName(), property.getType());
		bundle.putString(IntentKey.epid.getKeyName(), elem.getEpid());
		bundle.putString(IntentKey.areaId.getKeyName(), property.getHint());
		bundle.putString(IntentKey.title.getKeyName(), elem.getNick() != null ? elem.getNick() : elem.getName());
		return bundle;
	}

	@Override
	protected GridAdapter createAdapter(GridAdapter mAdapter, List datas) {
		return new DeviceIconAdapter(mContext, datas);
	}

	/**
	 * 发送设备列表到手表 send equipment list to wearable
	 *
	 * @param areaList
	 *            设备列表 equipment list
	 */
	void sendAreasToWear(ArrayList areaList) {
		// Holds one JSON string per area, in the order of areaList. An area whose JSON fails to
		// build is added as null, so the positions still line up.
		ArrayList<String> areaJsonList = new ArrayList<String>();
		JSONArray area_elemsJsArray = null;
		for (AreaDetail area : (ArrayList<AreaDetail>) areaList) {
			String areaJson = null;
			JSONStringer stringer = new JSONStringer();
			area_elemsJsArray = new JSONArray();
			String areaName = area.getNick() != null ? area.getNick() : area.getName();
			List<Element> items = area.getItems();
			if (items != null) {
				for (Element dev : items) {
					JSONObject elemJs;
					// A scene element is expanded into one entry per DeviceItem, carrying the
					// item's id, epid, value and name but the scene's area id, ctype and etype.
					// Example: an area with a two-item scene and one light yields three entries in
					// elems, and only the two scene entries have elemVal.
					if (ElemType.Scenes.getCode().equals(dev.getEtype())) {
						List<DeviceItem> di = dev.getItems();
						for (DeviceItem d : di) {
							elemJs = new JSONObject();
							try {
								elemJs.put("elemId", d.getId());
								elemJs.put("elemVal", d.getValue());
								elemJs.put("elemNickname", d.getNickname() == null ? d.getName() : d.getNickname());
								elemJs.put("elemAreaId", dev.getRemark());
								elemJs.put("elemCtype", dev.getCtype());
								elemJs.put("elemEpid", d.getEpid());
								elemJs.put("elemEtype", dev.getEtype());
							} catch (JSONException e) {
								LogUtils.error(TAG, "Failed to build elem json");
							}
							// The entry is added even when a put above failed, so the watch may
							// get an entry that lacks the later fields.
							area_elemsJsArray.put(elemJs);
						}
						continue;
					}
					elemJs = new JSONObject();
					String elemName = dev.getNick() != null ? dev.getNick() : dev.getName();
					try {
						elemJs.put("elemId", dev.getId());
						elemJs.put("elemNickname", elemName);
						elemJs.put("elemAreaId", dev.getRemark());
						elemJs.put("elemCtype", dev.getCtype());
						elemJs.put("elemEpid", dev.getEpid());
						elemJs.put("elemEtype", dev.getEtype());
					} catch (JSONException e) {
						LogUtils.error(TAG, "Failed to build elem json");
					}
					area_elemsJsArray.put(elemJs);
				}
			}
			// Builds {areaId, Atype, Nickname, elems}. A fresh JSONArray is made for each area, so
			// entries never leak from one area into the next.
			try {
				areaJson = stringer.object().key("areaId").value(area.getId()).key("Atype").value(area.getAtype())
						.key("Nickname").value(areaName).key("elems").value(area_elemsJsArray).endObject().toString();
			} catch (JSONException e) {
				LogUtils.error(TAG, "Failed to build area json");
				areaJson = null;
			}
			catch (Exception e) {				
			}
			areaJsonList.add(areaJson);
		}
		LogUtils.debug(TAG, areaJsonList.toString());

		final String MY_DATA_MAP_KEY = "md5-1212121212121212";
		String timeStamp = Long.toString(System.currentTimeMillis());
		// Appending the current time to the constant makes md5 differ between calls made in
		// different milliseconds, so repeated pushes of the same areas do not carry identical data
		// maps.
		String md5 = MY_DATA_MAP_KEY + timeStamp;
		PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/area_list");// the path of the data item.
		dataMapRequest.getDataMap().putStringArrayList("areas", areaJsonList);
		dataMapRequest.getDataMap().putString("md5", md5);
		final PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();
		// If this check fails, connect() is called and this push is not retried. Only a later area list
		// sends again.
		if (apiClient.isConnected()) {
			Wearable.DataApi.putDataItem(apiClient, putDataRequest).setResultCallback(new DataPutResultCallback(this));
		} else {
			apiClient.connect();
			LogUtils.error(TAG, "torsazoApiClient is not Connected");
		}
	}

	/**
	 * Puts element states on /state_list for the watch: "state" is a JSON array of
	 * {"key":"<epid>-<oid>" (a scene's bare epid),"val":value}, as WearService reads it.
	 */
	void sendStatesToWear(Map states) {
		JSONArray array = new JSONArray();
		try {
			// A JSONException here stops the loop, but the pairs already added are still sent.
			for (Object key : states.keySet()) {
				array.put(new JSONObject().put("key", key).put("val", states.get(key)));
			}
		} catch (JSONException e) {
			LogUtils.error(TAG, "Failed to build state json");
		}
		PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/state_list");
		dataMapRequest.getDataMap().putString("state", array.toString());
		// Unlike sendAreasToWear, a missing or disconnected client just drops this update without
		// trying to reconnect.
		if (apiClient != null && apiClient.isConnected()) {
			Wearable.DataApi.putDataItem(apiClient, dataMapRequest.asPutDataRequest()).setResultCallback(new DataPutResultCallback(this));
		}
	}

	 /**
     * 发送执行控制
     * @param elemList
     */
	
	final void sendElemStates(List elemList) {
		// Sends one state request per property, each with a list of at most one epid; a value that
		// is neither ElementView nor Element sends an empty list. Message 255 calls this with the
		// list it has just shown.
		int requestId = 0;

		for (Property property : (List<Property>) elemList) {
			List<String> epids = new ArrayList<String>();
			Object value = property.getValue();

			if (value instanceof ElementView) {
				epids.add(((ElementView) value).getEpid());
			} else if (value instanceof Element) {
				epids.add(((Element) value).getEpid());
			}

			// The area id passed is the property's hint, the same value buildElemBundle uses.
			requestId = mService.requestElemsState(this.mNid, this.mDid, property.getHint(), property.getType(), epids);
			((Main2Activity) getActivity()).showSubmitFailure(requestId);
		}
	}

	/**
     * 发送执行command设备指令至网关
     * @param view
     * @param p
     * @param property
     */
	protected void onElemClick(View view, int p, Property property) {
		// Clicks are ignored while canClick() returns false. Otherwise the property's value picks
		// the action: an ElementView with a command is sent as a scene-type control, a Scene is
		// applied as a whole, and an Element opens a control screen.
		if (!canClick()) {
			return;
		}
		int requestId = 0;		
		Object elem = property.getValue();

		if (elem instanceof ElementView) {
			ElementView view2 = (ElementView) elem;
			if (mService != null && view2 != null) {
				DeviceItem item = view2.getCommand();
				// An ElementView without a command does nothing.
				if (item != null) {			
	                // 发送执行command设备指令至网关
					requestId = mService.controlElement(mNid, mDid, property.getHint(), ElemType.Scenes.getCode(),
							view2.getEpid(), item.getCmd(), item.getValue());
					((Main2Activity) getActivity()).showSubmitFailure(requestId);	
				}
			}
			
		} 
		else if (elem instanceof Scene) {
			Scene scene = (Scene) elem;
			if (mService != null && scene != null) {
				requestId = mService.applyScene(mNid, mDid, property.getHint(), scene.getItems());
				((Main2Activity) getActivity()).showSubmitFailure(requestId);
			}
		} 
		else if ((elem instanceof Element)) {
			Element e = (Element) elem;
			if (mService != null && elem != null && 
				e != null){	
				// An air conditioner with a known DeviceRef gets its own activity and returns
				// early; without a DeviceRef it falls through to the generic control fragment
				// below.
				if(e.getEtype().equals(ElemType.AirConditioner.getCode())){
					DeviceRef dr = mService.findDeviceRef(e.getEpid());
					if(dr != null){
						Intent dIntent = new Intent(this.getContext(),SimpleAirConditioner.class);
						dIntent.putExtra(IntentKey.epid.getKeyName(), e.getEpid());
						dIntent.putExtra(IntentKey.record.getKeyName(), dr);
						dIntent.putExtra(IntentKey.areaId.getKeyName(), e.getRemark());
						dIntent.putExtra(IntentKey.type.getKeyName(), e.getEtype());
						dIntent.putExtra(IntentKey.title.getKeyName(), e.getNick() != null ? e.getNick() : e.getName());
						startActivity(dIntent);
						return;						
	                }
	            }

				// A CtrlType999Fragment result is treated as unsupported and only shows a toast.
				// Any other NestedFragment becomes the child shown over the grid, and any other
				// result is ignored.
				Fragment fragment = UiFactory.createControlFragment(this.mContext, buildElemBundle(e, property),
						(Element) elem);
				if (fragment instanceof CtrlType999Fragment) {
					showToastMsg(R.string.errcode_unsuppot);
				} else if (fragment instanceof NestedFragment) {
					replaceChildFragment((NestedFragment) fragment);
				}
			}
		}
	}

	@Override
	protected void onItemClick(View view, int position, Object data) {
		onElemClick(view, position, (Property) data);
	}

	@Override
	protected void onItemLongClick(View view, int position, Object data) {
		// A long press opens the settings menu, whose OK result is handled in onActivityResult.
		openElemSettings(view, position, (Property) data);
	}

	/**
	 * commitAllowingStateLoss lets the removal go through even after the activity has saved its
	 * state, where commit() would throw. Message 250 calls this before the list is reloaded.
	 */
	final void removeChildFragment2() {
		if (getChildFragment() != null) {
			getChildFragmentManager().beginTransaction().remove(getChildFragment()).commitAllowingStateLoss();
			setChildFragment(null);
			onRemoveChildFragment();
		}
	}

	/**
     * onActivityResult反回结果.
     */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_FIRST_USER is the request code that openElemSettings uses. An OK result turns on
		// dragging and shows a busy bar whose action, locationCallback, ends drag mode and saves
		// the order.
		if (requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_OK) {
			setDragEnabled(true);
			((Main2Activity) getActivity()).setBusyState(true, locationCallback,
					getString(R.string.switch_location_end));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

        /**
         * 连接挂起回调 onConnectionSuspended
         * @param i 
         */
	@Override
	public void onConnectionSuspended(int i) {
		LogUtils.debug(TAG, "onConnectionSuspended:" + i);
	}

        /**
         * 连接成功回调 onConnected, 注册手表消息、数据、节点监听
         * @param bundle
         */
	@Override
	public void onConnected(Bundle bundle) {
		LogUtils.debug(TAG, "onConnected:" + bundle);
		// Listeners are added only once the client is connected, so watch events start after this
		// callback; onStop removes all three.
		Wearable.MessageApi.addListener(apiClient, this);
		Wearable.DataApi.addListener(apiClient, this);
		Wearable.NodeApi.addListener(apiClient, this);
	}

        /**
         * 连接失败回调 onConnectionFailed
         * @param connectionResult
         */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		LogUtils.debug(TAG, "onConnectionFailed:" + connectionResult.toString());

	}

/** 
     * onStop的时候取消手表监听并断开连接
     */	
	@Override
	public void onStop() {
		// Removes the listeners before disconnecting; a new client is built only when initUIData
		// runs again.
		Wearable.MessageApi.removeListener(apiClient, this); 
		Wearable.DataApi.removeListener(apiClient, this); 
		Wearable.NodeApi.removeListener(apiClient, this); 
		apiClient.disconnect(); 
		LogUtils.debug(TAG, "onStop: torsazoApiClient.disconnect();");
		super.onStop();
	}
/** 
     * 信息接受回调
     * @param messageEvent
     */
	 @Override
	 public void onMessageReceived(MessageEvent messageEvent) {
	      // Messages from the watch are only logged; clicks arrive as data items instead.
	      LogUtils.debug(TAG, "onMessageReceived: recieve message from wear. ");
	 }
/**
     * 数据接收回调
     * @param dataEvents
     */
   @Override
	 public void onDataChanged(DataEventBuffer dataEvents) {
	        LogUtils.debug(TAG, "onDataChanged():" + dataEvents);

	        // The loop works on this copy, which is taken before release() is called on dataEvents. Keep
	        // that order.
	        final List events = FreezableUtils.freezeIterable(dataEvents);
	        dataEvents.release();

	        LogUtils.debug(TAG, "dataEvents size:" + dataEvents.getCount());
	        for (DataEvent event : (List<DataEvent>) events) {
	            LogUtils.debug(TAG,"event.type:"+event.getType()); // 1:修改了DataItem 2：删除了DataItem
	            if (event.getType() == 1) { // 1:修改了DataItem
	                String path = event.getDataItem().getUri().getPath();//拿出path来判断哪种情况下的change
		       // The watch asks for the area list here. This method pushes nothing itself; the
		       // areas reach the watch when a list arrives in onBatch.
		       if ("/area_request".equals(path)) {
		           if(mService != null){
				mService.sendAreaList();
		           }
		           // 区域列表消息
		        } 										   
		       else if ("/click_result".equals(path)) {
	                    // 点击消息
	                    LogUtils.debug(TAG, "click for wear");
	                    DataMapItem dataMapItem = null;

	                    // The element JSON and command are copied into a map and handed over as
	                    // message 4354, so the parsing and the service call happen on the
	                    // handler's thread.
	                    dataMapItem = DataMapItem.fromDataItem(event.getDataItem());//DataMapItem:先是放了一个DataItem
	                    String elemJsonStr=dataMapItem.getDataMap().getString("elemJsonStr");
	                    String clickCommand=dataMapItem.getDataMap().getString("click_command");
	                    Map map=new HashMap<String,String>();

	                    map.put("elemJsonStr", elemJsonStr);
	                    map.put("click_command", clickCommand);
	                    LogUtils.error(TAG, "aa="+elemJsonStr);
	                    Message msgData=new Message();
	                    msgData.obj=map;
	                    msgData.what=4354;
	                    handler.sendMessage(msgData);

		       } 
	    	       else {
	                    LogUtils.debug(TAG, "Unrecognized path: " + path);
	               }

	            } 
	           else if (event.getType() == 2) {
	                LogUtils.error(TAG, "DataItem deleted" +
	                        event.getDataItem().toString());

	            } 
	           else {
	                LogUtils.error(TAG, "unkown data event type.type="+event.getType());
	            }
	        }

	    }

   /**
     * 手表连接
     * @param nodeInfo
     */
	    @Override
	    public void onPeerConnected(Node nodeInfo) {
	        LogUtils.debug(TAG, "onPeerConnected:node["+nodeInfo.getId()+"] is connected");
	    }

   /**
     * 手表断开
     * @param nodeInfo
     */
	    @Override
	    public void onPeerDisconnected(Node nodeInfo) {
	        LogUtils.debug(TAG, "onPeerDisconnected: node["+nodeInfo.getId()+"] is disconnected");
	    }
	   
	  @Override
	  public void onElementList(String ruleId, String nid, List result) {
	  	// Message 255 fills the grid and then asks for the state of each element.
	  	Message msgElem = handler.obtainMessage(255);
	  	msgElem.obj = result;
	  	msgElem.sendToTarget();
	  }

	  @Override
	  public void onBatch(List batch) {
	  	// A null batch is dropped; otherwise message 4353 sends the areas to the watch.
	  	if (batch != null) {
	  		
            Message msg=new Message();
            msg.what=4353;
            msg.obj=batch;
            handler.sendMessage(msg);	  		

	  	}
	  }

	  @Override
	  public void onElemIconFailure(String ruleId, String nid, String state, String errorCode) {
	 	        
		  // An element icon failure, like a change, triggers a full reload of the list.
		  requestInfo();
	  	
	  }

	  @Override
	  public void onElemIconChanged(String ruleId, String nid, String did, String epid, String errorCode) {
		  requestInfo();
	  }

	/**
	 * Answers whether any loaded property has the given element type, as
	 * StringUtil.isEqualNullable compares them. The state callbacks use it to decide whether the
	 * grid needs a state message.
	 */
	public boolean containsElem(String areaId, String elemType) {
		if (this.elems != null) {
			for (Property p : (List<Property>) this.elems) {
				String type = p.getType();
				if (StringUtil.isEqualNullable(elemType, type)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 加载列表
	 */
	@Override
	public void requestInfo() {
		// Without a service nothing is requested. The nickname and icon change callbacks and
		// onNotifyHome all reload through here.
		if (mService != null) {
			mService.requestSceneList(mNid, mDid);
		}
	}

/*初始化ui  */
	@Override
	public void initUIData() {
		 // 此处是穿戴设备的
		apiClient = new TorsazoApiClient.Builder(mContext)  
                 .addApi(Wearable.API) 
                 .addConnectionCallbacks((TorsazoApiClient.ConnectionCallbacks) this) 
                 .addOnConnectionFailedListener((TorsazoApiClient.OnConnectionFailedListener) this)
                 .build();
		// Connecting is asynchronous: listeners are added in onConnected, and sendAreasToWear
		// calls connect() again if it finds the client still down.
		apiClient.connect();
		setTitle(getString(R.string.main_tab_name_common));
		// Adds the sync-watch action only when the companion package is installed and
		// canRightBtnShow has not already added it.
		if (!companionChecked
				&& FileUtils.isPackageInstalled(mContext, "com.torsazo.companion")) {
			((Main2Activity) getActivity()).setLeftAction(true, refreshCallback, "同步手表");
			((Main2Activity) getActivity()).setAddVisible(true);
		}
	}
  /*初始化 View View  */
	@Override
	public void initViews(View rootView) {
		// This is the placeholder image that message 255 hides when the list has elements.
		bgImage = (ImageView) rootView.findViewById(R.id.iv_bg);
		super.initViews(rootView);
	}

	@Override
	public int getContentViewId() {
		return R.layout.fragment_gridview_common;
	}

	@Override
	public boolean canRightBtnShow() {
		// When a child is shown, the child decides. Otherwise the check is recorded in
		// companionChecked even if the package is missing, and the button shows only when the
		// companion package is installed.
		if (mContext != null) {
			if (hasChildFragment())
				return getChildFragment().canRightBtnShow();

			companionChecked = true;
			if (FileUtils.isPackageInstalled(mContext, "com.torsazo.companion")) {
				((Main2Activity)getActivity()).setLeftAction(true, refreshCallback, "同步手表");
				((Main2Activity)getActivity()).setAddVisible(true);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
		 * 打开电器设置
		 *
		 * @param view
		 * @param p
		 * @param elem
		 */
	protected void openElemSettings(View view, int p, Property elem) {

			// Opens the settings menu for this property with RESULT_FIRST_USER as the request
			// code, which onActivityResult matches to start drag mode.
			Intent intent = new Intent(mContext, BottomMenuActivity.class);
			intent.putExtra(IntentKey.record.getKeyName(), elem);
			intent.putExtra(IntentKey.supprot.getKeyName(), true);
			startActivity4Result(intent, Activity.RESULT_FIRST_USER);
	}

	@Override
	public void onInstructionNicknameChanged(String nid, String did, String areaId, String planName, String state, String result) {
		requestInfo();

	}

	@Override
	public void onInstructionIconChanged(String nid, String did, String areaId, String planName, String state, String result,
			String message) {
		requestInfo();

	}
	@Override
	public void onInstructionNicknameFailure(String nid, String did, String areaId, String planId, String result, String message) {

	}
	@Override
	public void onInstructionIconFailure(String nid, String did, String areaId, String planName, String state, String result) {

	}
	@Override
	public void onScheduleList(String nid, String ruleId, String areaId, List result) {
	}

	@Override
	public void onElementResult(String nid, String did) {
		// Message 250 removes any child control screen and then reloads the list.
		this.handler.sendEmptyMessage(250);

	}

	@Override
	public void onSceneSetNicknameChanged(String nid, String did, String areaId, String value) {
		requestInfo();
	}

	@Override
	public void onElemNicknameChanged(String nid, String did, String areaId, String value) {
		requestInfo();
	}

	@Override
	public void onSceneIconChanged(String nid, String did, String areaId, String value) {

	}

	@Override
	public void onSceneNicknameChanged(String nid, String did, String areaId, String producer, String value) {
		requestInfo();

	}
	@Override
	public void onSceneNicknameFailure(String nid, String did, String areaId, String producer, String sensor) {

	}

	@Override
	public void onElemNicknameFailure(String nid, String did, String areaId, String producer, String value) {

	}

	@Override
	public void onSceneNicknameError(String nid, String did, String areaId, String producer, String value) {

	}

	@Override
	public void onSceneIconFailure(String nid, String did, String areaId, String producer, String value) {

	}

	@Override
	public void onUISetElemStateFail(String nid, String did, String areaId, String elemType, String elemId,
										String errCode, String errMsg, String msgId) {
		if (containsElem(areaId, elemType)) {
			Message msgState = handler.obtainMessage(252);
			msgState.obj = msgId;
			msgState.sendToTarget();
		}
	}

	@Override
	public void onUIElemsStateSuccess(String nid, String did, String areaId, String deviceType, Map states,
										 boolean rapid) {
		// Scene states are keyed by bare epid: each key goes through CommandUtils.stripAfterDash
		// and is dropped if that returns null, while other device types keep their keys. The
		// result is always pushed to the watch, but the grid gets message 254 only when it holds
		// an element of this type.
		Map newStates = new HashMap();
		Set keys = states.keySet();
		for (String key : (Set<String>) keys) {
			if (deviceType != null && deviceType.equals(ElemType.Scenes.getCode())) {
				String epid = CommandUtils.stripAfterDash(key);
				if (epid != null) {
					newStates.put(epid, states.get(key));
				}
			} else {
				newStates.put(key, states.get(key));
			}
		}
		sendStatesToWear(newStates);
		if (containsElem(areaId, deviceType)) {
			Message msgState = handler.obtainMessage(254);
			msgState.obj=newStates;
			msgState.sendToTarget();
		}
	}

	@Override
	public void onUIElemsStateFail(String nid, String did, String areaId, String deviceType, String errCode) {

	}

	@Override
	public void onUISetElemStateSuccess(String nid, String did, String areaId, String elemType,
											   String elemEpid, String elemEtype, String epValue) {
		String epid = elemEpid;
		// Keys for non-scene types, including a null elemType, are built with CommandUtils.joinKey
		// from the epid and etype; scenes keep the bare epid.
		if(elemType == null || !elemType.equals(ElemType.Scenes.getCode())){
			epid = CommandUtils.joinKey(elemEpid, elemEtype);
		}
		Map state = new HashMap();
		state.put(epid, epValue);
		// The single state goes to the watch first; the grid gets message 253 only when it holds
		// an element of this type.
		sendStatesToWear(state);
		if (containsElem(areaId, elemType)) {
			Message msgState = handler.obtainMessage(253);
			msgState.obj=state;
			msgState.sendToTarget();
		}
	}


	@Override
	public void addListener() {
		// Registering with EventDispatcher2 routes the service callbacks above to this fragment;
		// removeListener undoes the registration.
		EventDispatcher2.getInstance().registerListener(this);
	}

	@Override
	public void removeListener() {
		EventDispatcher2.getInstance().unregisterListener(this);
	}

    /**
     * 网关通知首页数据变化, 重新加载列表
     * @param nid
     * @param desc
     */
	public void onNotifyHome(String nid, String desc) {
		// Any home-data notification reloads the whole list.
		LogUtils.debug("===","XML Data NotifyHome");
		requestInfo();

	}
}
