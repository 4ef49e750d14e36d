package com.sn.shome.app.fragment;

import com.sn.shome.lib.utils.LogUtils;

/**
 * Only logs the put outcome, with both cases at error level. A failed push is not retried.
 */
class DataPutResultCallback implements com.torsazo.android.common.api.g {
	final WearSyncFragment fragment;
	DataPutResultCallback(WearSyncFragment fragment){
                this.fragment=fragment;
        }
	@Override
	public void a(com.torsazo.android.common.api.f result) {
		// Narrows the result to the type the overload below reads.
		a((com.torsazo.android.wearable.a_2.a_3)result);
	}
	public  void a(com.torsazo.android.wearable.a_2.a_3 result) {
	        if (result.a().b()) {
	            LogUtils.error(WearSyncFragment.TAG, "successed to Wearable.DataApi.putDataItem");
	        }
	        else {
	        	LogUtils.error(WearSyncFragment.TAG, "Failed to Wearable.DataApi.putDataItem");
	        }
	}
	
}
