/*
 * Steps through the infrared code groups of one air-conditioner brand. The brand and its
 * comma-separated group ids come from the static Device.tmp_brand and tmp_group_list fields set by
 * BrandItemClickListener. Tapping the search area starts, pauses or resumes a GroupIndexLoader,
 * whose write callbacks are posted to ArcSearchHandler and sent to the device as hex through
 * setElemState. Set-state results for this epId come back through the UIElemsListener callbacks
 * and are counted by the handler. Pausing opens ArcSearchAction; its OK leads on to
 * SimpleAirConditioner, whose OK finishes this activity with RESULT_OK.
 */
package com.sn.shome.app.activity.study;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.remote.Device;
import com.sn.shome.R;
import app.aircontrol.AirConditionerController;
import app.search.SearchSink;
import app.search.impl.GroupIndexLoader;
import app.search.impl.RemoteSearcher;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.timer.CircleCountdown;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;

import java.util.Map;

public class ArcSearchByBrand extends BaseActivity implements SearchSink.DataSink ,View.OnClickListener ,SmartCallbacks.UIElemsListener {
	RemoteSearcher searchController;
	private FrameLayout searchLayout;
	Button selfDefineButton;
	TextView processText;
	private TextView tipText1;
	private TextView tipText2;
	private ImageView circleView;
	private AirConditionerController studyManager;
	/**
	 * True only before the first start; after that a tap on the search area toggles between pause
	 * and resume.
	 */
	private boolean readyToSearch = true;
	int brandCount = 0;
	boolean isSearching;
	CircleCountdown searchTimer;
	
	/**
	 * Used only for the initial progress label; later progress comes from the searcher's index.
	 */
	private int currentGroup = 1;
	/**
	 * Set by onStop when a search was running, so onResume can restart it.
	 */
	private boolean resumeSearch = false;
	private Message message;

	private String epId = null;
	static final String TAG = ArcSearchByBrand.class.getCanonicalName();
	private Handler arcSearchHandler = new ArcSearchHandler(this);

	/**
	 * Message codes the set-state callbacks post to arcSearchHandler.
	 */
	private final int successMsg = 4085;
	private final int failMsg = 4084;

	/**
	 * Acknowledged and sent code counts feeding the handler's success-ratio check. They are reset
	 * on a manual pause and when that check stops the search.
	 */
	int successCount = 0;
	int sendCount = 0;
	
	@Override
	public void write(byte[] data) {
		message = arcSearchHandler.obtainMessage(254);
		message.obj = data;
		arcSearchHandler.sendMessageDelayed(message, 0);
	}
	
	void sendCode(String code) {
		// Does nothing until smartService is set.
		if (smartService != null) {
			smartService.setElemState(userName, userKey, null,ElemType.AirConditioner.getCode(), epId, "255", code);
		}
	}
	
	@Override
	public void handleMessage(Message paramMessage) {

	}
	
	@Override
	public boolean isReady() {
		// Reads epId as a side effect; the set-state callbacks compare against it with
		// this.epId.equals, so it must not be null by then.
		epId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_arc_search_layout;
	}

	@Override
	public void onShow() {
		setPageTitle(getResources().getString(R.string.brand_search) + "-" + Device.tmp_brand);
		searchLayout = (FrameLayout) findViewById(R.id.air_search);
		selfDefineButton = (Button) findViewById(R.id.arc_self_define);
		processText = (TextView) findViewById(R.id.air_process);
		tipText1 = (TextView) findViewById(R.id.air_text1);
		tipText2 = (TextView) findViewById(R.id.air_text2);
		circleView = (ImageView) findViewById(R.id.circle_bg);
		searchController = new GroupIndexLoader();
		studyManager = AirConditionerController.getInstance();
		searchController.setSink(this);
		// Counts the comma-separated group ids, e.g. "3,7,12," gives 3, because split drops
		// trailing empty strings.
		brandCount = Device.tmp_group_list.split(",").length;
		processText.setText("(" + currentGroup + "/" + brandCount + ")");
		searchTimer = new CircleCountdown(this, circleView, 10000L);
		searchLayout.setOnClickListener(this);
		selfDefineButton.setOnClickListener(this);
		EventDispatcher2.getInstance().registerListener(this);
	}

	@Override
	public void onHide() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(getApplicationContext(), SimpleAirConditioner.class);
				intent.putExtra(IntentKey.epid.getKeyName(), epId);
				startActivityForResult(intent, 1);
			}
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.air_search:
			if (readyToSearch) {
				searchController.startSearch(Device.tmp_brand, 5000);
				tipText1.setText(R.string.stop_search_msg);
				tipText2.setText(R.string.stop_search);
				selfDefineButton.setVisibility(View.GONE);
				circleView.setVisibility(View.VISIBLE);
				readyToSearch = false;
				isSearching = true;
				searchTimer.start();
			} else {
				if (isSearching) {
					searchController.stopSearch();
					isSearching = false;
					searchTimer.pause();
					successCount =0;
					sendCount = 0;
					startActivityForResult(new Intent(this,
							ArcSearchAction.class), 2);
					selfDefineButton.setVisibility(View.VISIBLE);
				} else {
					searchController.toggleSearch();
					searchTimer.start();
					selfDefineButton.setVisibility(View.GONE);
					isSearching = true;
				}
			}
			break;
		case R.id.arc_self_define:
			setResult(239);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		searchController.stopSearch();
		EventDispatcher2.getInstance().unregisterListener(this);
		searchTimer.cancel();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		setResult(0);
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(resumeSearch) {
			searchController.toggleSearch();
			searchTimer.start();
			isSearching = true;
			resumeSearch = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(isSearching) {
			searchController.stopSearch();
			searchTimer.pause();
			isSearching = false;
			resumeSearch = true;
		}
	}
	@Override
	public void onUIElemsStateFail(String ownerId, String requestId, String gid,
			String elemType, String errInfo) {
	}

	@Override
	public void onUIElemsStateSuccess(String ownerId, String requestId,
			String gid, String elemType, Map elemValues, boolean isLast) {
	}

	@Override
	public void onUISetElemStateFail(String ownerId, String requestId,
			String gid, String epType, String epId, String elemId,
			String errInfo, String elemVal) {
		// Only results for the air-conditioner type and this epId are counted; epId must be
		// non-null.
		if(ElemType.AirConditioner.getCode().equals(epType) && this.epId.equals(epId)) {
			Message msg = arcSearchHandler.obtainMessage(failMsg);
			msg.obj = elemVal;
			msg.sendToTarget();
		} 
	}

	@Override
	public void onUISetElemStateSuccess(String ownerId, String requestId,
			String gid, String epType, String epId, String elemId, String elemVal) {
		// A matching success posts successMsg, which ArcSearchHandler counts toward its ratio.
		if(ElemType.AirConditioner.getCode().equals(epType) && this.epId.equals(epId)) {
			Message msg = arcSearchHandler.obtainMessage(successMsg);
			msg.obj = elemVal;
			msg.sendToTarget();
		} 
	}
}
