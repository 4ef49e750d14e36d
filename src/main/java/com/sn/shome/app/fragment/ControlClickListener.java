/*
 * Turns commands from list widgets in a SensorListFragment into service calls. For control type
 * Cmd7 or Cmd24, a value of "1" with action "1" hands the element's bundle to the parent fragment
 * instead of sending anything. Every other command goes to setElemState with the fragment's node,
 * device, area and type, and the host activity receives the int result. Nothing happens without a
 * service or a record.
 */
package com.sn.shome.app.fragment;

import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.callback.BundleCallback;
import com.sn.shome.app.elem.Command;
import com.sn.shome.app.widgets.list.ListWidget;
import com.sn.shome.lib.data.model.Element;

class ControlClickListener implements ListWidget.CommandListener {

    /**
     * Its service, ids, area, type, parent fragment and activity are read on every command.
     */
    final SensorListFragment fragment;

    ControlClickListener(SensorListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCommand(Element record, String value, String action) {
        if (this.fragment.mService != null && record != null) {
            if (Command.Cmd7.getValue().equals(record.getCtype())) {
                // Trace: value "1" with action "1" takes the parent path; value "1" with action
                // null or "0", or any other value, falls through to setElemState.
                if (value != null && value.equals("1") && (action == null || !action.equals("0"))) {
                    if (action != null && action.equals("1")) {
                        // The parent fragment is cast to BundleCallback; the return skips sending
                        // a state command.
                        BundleCallback callback = (BundleCallback) this.fragment.getParentFragment();
                        callback.onBundleData(this.fragment.buildElemBundle(record), record);
                        return;
                    }
                }
            } else if (Command.Cmd24.getValue().equals(record.getCtype())) {
                if (value != null && value.equals("1") && (action == null || !action.equals("0"))) {
                    if (action != null && action.equals("1")) {
                        BundleCallback callback = (BundleCallback) this.fragment.getParentFragment();
                        callback.onBundleData(this.fragment.buildElemBundle(record), record);
                        return;
                    }
                }
            }
            String epid = record.getEpid();

            // The int result is passed to showSubmitFailure, which decides what to show for it.
            int result = this.fragment.mService.setElemState(this.fragment.mNid, this.fragment.mDid, this.fragment.areaId, this.fragment.type, epid,
                    value, action);
            ((Main2Activity) this.fragment.getActivity()).showSubmitFailure(result);
        }
    }
}
