/*
 * Carries out the search's per-code steps. what=254 brings a code from ArcSearchByBrand.write, and
 * what=4085 counts one acknowledgement; any other code is ignored. Each send advances the
 * searcher's index, updates the progress label and checks how many sends were acknowledged.
 */
package com.sn.shome.app.activity.study;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.sn.shome.R;
import app.aircontrol.HexUtil;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.LogUtils;

class ArcSearchHandler extends Handler {
    final ArcSearchByBrand activity;

    ArcSearchHandler(ArcSearchByBrand brand){
        this.activity = brand;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 254: {
                activity.sendCount++;
                // temp is both the 1-based group shown and the next index, e.g. index 2 shows
                // "(3/brandCount)" and sets the index to 3. The index only advances when bytes are
                // present.
                int temp = activity.searchController.getCurrentIndex() + 1;
                activity.processText.setText("(" + temp + "/" + activity.brandCount + ")");
                if (msg.obj != null) {
                    // Bytes become a hex string with spaces inserted before being sent as the
                    // element value.
                    String data = CommandUtils.insertSpaces(HexUtil.bytesToHex((byte[]) msg.obj));
                    LogUtils.debug(activity.getPageName(), "operate: " + data);
                    activity.sendCode(data);
                    activity.searchController.setCurrentIndex(temp);
                }
                LogUtils.debug(ArcSearchByBrand.TAG, "Study : send-cmd-count : " + activity.sendCount + "  success-cmd-count : " + activity.successCount);
                // stop searching when fewer than half of the sent codes were acknowledged
                if (activity.sendCount > 5) {
                    // The *1.0 forces floating-point division. The check starts after more than 5
                    // sends. Example: 2 of 6 acknowledged gives 0.33, so the search stops, the
                    // timer pauses, the counters reset and the custom button returns. 3 of 6 gives
                    // 0.5, which is not below 0.5, so the search continues.
                    if ((activity.successCount / (activity.sendCount * 1.0)) < 0.5) {
                        activity.showToast(activity.getString(R.string.wifi_check), 0);
                        activity.searchController.stopSearch();
                        activity.isSearching = false;
                        activity.searchTimer.pause();
                        activity.sendCount = activity.successCount = 0;
                        activity.selfDefineButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case 4085: {
                activity.successCount++;
                break;
            }
            default:
                break;
        }
    }
}
