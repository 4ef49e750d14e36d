/*
 * Applies gateway replies to a SensorConfActivity by message code, on the activity's handler
 * thread. 253 closes the screen after a delete, 255 renames, 254 sets the defence state and 250
 * sets the delay, while 251, 252 and 249 show a text message. Every case except 255 closes the
 * progress dialog, and 254 does so only when it has a payload. Unknown codes go to the subclass
 * through handleExtraMessage.
 */
package com.sn.shome.app.activity.sensor;

import android.os.Handler;
import android.os.Message;

import com.sn.shome.R;
import com.sn.shome.lib.sensor.SensorConstants.SwitchState;

class SensorConfHandler extends Handler {
    final SensorConfActivity activity;

    SensorConfHandler(SensorConfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 253:
                activity.dismissProgressDialog();
                activity.showMessageRes(R.string.delete_success);
                activity.finish();
                break;
            case 255:
                // The payload becomes both the stored and the displayed name.
                if (msg.obj != null) {
                    String name = (String) msg.obj;
                    if (activity.deviceInfo != null) {
                        activity.deviceInfo.setName(name);
                    }
                    activity.nickView.setText(name);
                }
                break;
            case 251:
                activity.dismissProgressDialog();
                activity.showMessage((String) msg.obj);
                break;
            case 252: {
                activity.dismissProgressDialog();
                activity.showMessage((String) msg.obj);

            }
            break;
            case 250: {
                activity.dismissProgressDialog();
                String delay = (String) msg.obj;
                // A null or non-numeric payload makes valueOf throw; the exception is printed, and
                // the remark and image stay unchanged after the progress dialog has already
                // closed. For "5", the remark becomes "5" and the delay image is selected, while
                // "0" or a negative number clears it.
                try {
                    int time = Integer.valueOf(delay);
                    activity.deviceInfo.setRemark(delay);
                    if (time > 0) {
                        activity.delayImage.setSelected(true);
                    } else {
                        activity.delayImage.setSelected(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 254:
                // A null payload is ignored entirely, so the progress dialog stays open.
                if (msg.obj != null) {
                    activity.dismissProgressDialog();
                    SwitchState state = (SwitchState) msg.obj;
                    // With no record, the selection images stay as they are, but the subclass hook
                    // still receives the state.
                    if (activity.deviceInfo != null) {
                        activity.deviceInfo.setState(state);
                        if (state == SwitchState.ON) {
                            activity.defenceOnSet.setSelected(true);
                            activity.defenceOffSet.setSelected(false);
                        } else {
                            activity.defenceOnSet.setSelected(false);
                            activity.defenceOffSet.setSelected(true);
                        }
                    }
                    activity.onSensorStateChanged(state);
                }
                break;
            case 249:
                activity.dismissProgressDialog();
                activity.showMessage((String) msg.obj);
                break;
            default:
                activity.handleExtraMessage(msg);
                break;
        }

    }
}
