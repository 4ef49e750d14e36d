/*
 * Receives the outcome of each wearable data-item put made by WearSyncFragment and only logs
 * whether it succeeded. Nothing is retried or reported to the user.
 */
package com.sn.shome.app.fragment;

import com.sn.shome.lib.utils.LogUtils;
import com.torsazo.android.common.api.Result;
import com.torsazo.android.common.api.ResultCallback;
import com.torsazo.android.wearable.DataApi;

class DataPutResultCallback implements ResultCallback {
	final WearSyncFragment fragment;
	DataPutResultCallback(WearSyncFragment fragment){
                this.fragment=fragment;
        }
	@Override
	public void onResult(Result result) {
		// The cast holds because the fragment attaches this callback only to putDataItem results.
		a((DataApi.DataItemResult)result);
	}
	public  void a(DataApi.DataItemResult result) {
	        if (result.getStatus().isSuccess()) {
	            LogUtils.error(WearSyncFragment.TAG, "successed to Wearable.DataApi.putDataItem");
	        }
	        else {
	        	LogUtils.error(WearSyncFragment.TAG, "Failed to Wearable.DataApi.putDataItem");
	        }
	}
	
}
