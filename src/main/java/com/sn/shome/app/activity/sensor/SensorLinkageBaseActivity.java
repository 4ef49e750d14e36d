package com.sn.shome.app.activity.sensor;

import android.content.Intent;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.alarm.model.IfCondition;
import com.sn.shome.lib.alarm.model.ManagedSensor;

/**
 * Base of the screens that set when a sensor triggers a linkage. SensorLinkageWire opens the one
 * that fits the sensor's type, with the list's extras and the type under IntentKey.type. The
 * subclass puts its own view into the frame (createAddView) and turns it into a condition
 * (buildRecord); saving hands the condition on to SensorLinkageSet, which stores the linkage.
 */
public abstract class SensorLinkageBaseActivity extends BaseActivity implements View.OnClickListener {

	/** the sensor type's value (SensorConstants.SensorType) */
	protected String deviceType;
	protected String nid;
	protected String did;
	/** the sensor that triggers the linkage */
	protected String subDid;
	/** the linkage being edited, null when adding */
	protected ManagedSensor linkage;

	private LinearLayout frameLayout;

	protected abstract View createAddView();

	/** null when the user has chosen no condition */
	protected abstract IfCondition buildRecord();

	protected void handleOtherMessage(Message msg) {
	}

	protected void handleExtraMessage(Message msg) {
	}

	/**
	 * Runs once the subclass view is in place.
	 */
	protected void loadEvents() {
		setPageTitle(getString(R.string.tab_linkage));
		setLogoMode(false);
	}

	@Override
	public void handleMessage(Message msg) {
		handleOtherMessage(msg);
		handleExtraMessage(msg);
	}

	@Override
	public boolean isReady() {
		Intent in = getIntent();
		deviceType = in.getStringExtra(IntentKey.type.getKeyName());
		nid = in.getStringExtra(IntentKey.nid.getKeyName());
		did = in.getStringExtra(IntentKey.did.getKeyName());
		subDid = in.getStringExtra(IntentKey.subDid.getKeyName());
		linkage = (ManagedSensor) in.getSerializableExtra(IntentKey.record.getKeyName());
		// The sensor is needed to store the linkage.
		if(subDid == null) {
			showMessageRes(R.string.params_error);
			return true;
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_sensor_linkage_base;
	}

	@Override
	public void onShow() {
		frameLayout = (LinearLayout) findViewById(R.id.linkage_frame);
		frameLayout.addView(createAddView());
	}

	@Override
	public void onHide() {
		loadEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_save) {
			IfCondition condition = buildRecord();
			if(condition == null) {
				showMessageRes(R.string.sensor_linkage_condition_null);
				return true;
			}
			Intent in = new Intent(this, SensorLinkageSet.class);
			in.putExtra(IntentKey.type.getKeyName(), 1);
			in.putExtra(IntentKey.epid.getKeyName(), subDid);
			in.putExtra(IntentKey.oid.getKeyName(), condition.getOid());
			in.putExtra(IntentKey.value.getKeyName(), condition.getVal());
			if(linkage != null && linkage.getAlarmMessage() != null) {
				in.putExtra(IntentKey.record.getKeyName(), linkage.getAlarmMessage());
			}
			startActivity(in);
			finish();
			return true;
		}
		finish();
		return super.onOptionsItemSelected(item);
	}
}
