/*
 * Shows one floating alarm card near the top of the screen, over other apps, and plays a ringtone
 * as it appears. Callers call show to get the shared instance and store the alarm data, then call
 * display. display builds the card, adds it to the WindowManager and runs a Looper on the calling
 * thread. The static showing flag ties these together: while it is true, new alarm data is ignored
 * and display does nothing. PopupDragListener moves the card by editing layoutParams and calling
 * windowManager directly.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.activity.ipc.MixedPlayerActivity;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.device.info.Device2;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.NotificationAlerter;

/**
 * 此类控制在屏幕顶部显示的悬浮弹窗
 */
public class AlarmPopup implements View.OnClickListener {

    /**
     * Shared instance; it keeps the Context from the first show call for good.
     */
    private static AlarmPopup instance = null;
    /**
     * True from the start of display until dismiss or a button click removes the card.
     */
    private static boolean showing = false;
    private NotificationAlerter mediaHelper = null;
    private Context context = null;
    private Vibrator vibrator = null;
    private Ringtone ringtone = null;
    /**
     * Package-private, like layoutParams and popupLayout, so PopupDragListener can reposition the
     * window.
     */
    WindowManager windowManager = null;
    LinearLayout popupLayout = null;
    private String deviceId = null;
    private String nodeId = null;
    private Device2 device = null;
    WindowManager.LayoutParams layoutParams = null;
    LinearLayout screenLayout = null;
    private TextView userView = null;
    private TextView messageView = null;
    private String userName = null;
    private String message = null;
    private int screenWidth = 0;
    private ImageView iconView = null;
    private Button answerButton = null;
    private Button refuseButton = null;

    private Element ipcInfo = null;

    private AlarmPopup(Context context) {

        this.context = context;

        mediaHelper = new NotificationAlerter(context, false);
    }

    public static AlarmPopup getInstance() {

        // Null until show has been called once.
        return instance;
    }

    public static AlarmPopup show(String nodeId, String deviceId, Device2 device, String message,
                                  String userName, Element ipcInfo, Context context) {

        // Only the first call creates the instance, so later context arguments are ignored.
        // Nothing appears on screen until display is called.
        if (instance == null) {
            instance = new AlarmPopup(context);
        }

        instance.update(nodeId, deviceId, device, message, userName, ipcInfo);

        return instance;
    }

    /**
     * 来电信息缓存
     *
     * @param nodeId   nodeId
     * @param deviceId 摄像头Id
     * @param device   设备信息
     * @param message  消息内容
     * @param userName 用户昵称
     * @param ipcInfo  元素信息
     */
    private void update(String nodeId, String deviceId, Device2 device, String message,
                        String userName, Element ipcInfo) {

        // While a card is visible, the new alarm is dropped, so the shown text and the answer
        // button keep matching the alarm on screen.
        if (!showing) {
            this.deviceId = deviceId;
            this.nodeId = nodeId;
            this.device = device;
            this.userName = userName;
            this.message = message;
            this.ipcInfo = ipcInfo;
        }
    }

    /**
     * 设置屏幕的宽度，用于计算弹窗宽度
     */
    public void setScreenWidth(int screenWidth) {

        this.screenWidth = screenWidth;
    }

    /**
     * 取消显示
     */
    public void dismiss() {
        try {
            // removeView throws if the card is no longer attached, for example after a button
            // already removed it; the catch lets dismiss be called at any time.
            if (popupLayout != null && windowManager != null) {
                windowManager.removeView(popupLayout);
                showing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行显示
     */
    public void display() {
        if (!showing) {
            // Set before any other work, so a repeated call made while this one is running returns
            // at once.
            showing = true;

            if (mediaHelper != null) {

                mediaHelper.playRingtone();
            }

            // Must run on a thread that has no Looper yet, because Looper.prepare throws
            // otherwise. Looper.loop at the end then blocks this thread, so display does not
            // return while the loop runs.
            Looper.prepare();
            layoutParams = new WindowManager.LayoutParams();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.x = 0;
            layoutParams.y = 40;
            // The card is four fifths of the value from setScreenWidth, e.g. 1080 gives 864 px;
            // without that call the width is 0.
            layoutParams.width = screenWidth * 4 / 5;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            popupLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog_pop_screen, null);
            iconView = (ImageView) popupLayout.findViewById(R.id.pop_img);

            answerButton = (Button) popupLayout.findViewById(R.id.pop_btn_answer);
            refuseButton = (Button) popupLayout.findViewById(R.id.pop_btn_refuse);

            answerButton.setOnClickListener(this);
            refuseButton.setOnClickListener(this);
            refuseButton.setText(context.getString(R.string.alarm_ipc_ring_look_btn_cancle));
            answerButton.setVisibility(View.VISIBLE);
            // Without a device the card is a plain notice: a generic icon, no answer button, and a
            // single confirm button.
            if (device == null) {
                iconView.setImageResource(R.drawable.elem_ic_type_14_selected);

                answerButton.setVisibility(View.GONE);
                refuseButton.setText(R.string.confirm);
            } else {
                // When a device is set, ipcInfo must not be null, because its element type picks
                // the alarm icon or the camera icon.
                if (ElemType.Alarm.getCode().equals(ipcInfo.getEtype())) {
                    iconView.setImageResource(R.drawable.elem_ic_type_11_selected);
                } else {

                    iconView.setImageResource(R.drawable.elem_ic_type_10_selected);
                }
            }
            screenLayout = (LinearLayout) popupLayout.findViewById(R.id.pop_screen_layout);
            userView = (TextView) popupLayout.findViewById(R.id.pop_message_user);
            messageView = (TextView) popupLayout.findViewById(R.id.pop_message_text);
            messageView.setText(message);
            userView.setText(userName);

            windowManager.addView(popupLayout, layoutParams);
            // Measuring with no constraints fills in the measured size that PopupDragListener uses
            // to center the card under the finger.
            popupLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            screenLayout.setOnTouchListener(new PopupDragListener(this));

            Looper.loop();
        }
    }

    /**
     * 弹出窗控件的事件监听
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pop_btn_answer:

                // Answer is visible only when a device was set, so device is non-null here. The
                // player starts only if it is not already running, with FLAG_ACTIVITY_NEW_TASK as
                // needed for a non-Activity context.
                if (!VhomeApplication.getInstance().isActivityRunning(MixedPlayerActivity.class.getCanonicalName())) {
                    Intent iPlayer = new Intent(context, MixedPlayerActivity.class);

                    iPlayer.putExtra(IntentKey.did.getKeyName(), deviceId);
                    iPlayer.putExtra(IntentKey.nid.getKeyName(), nodeId);
                    iPlayer.putExtra(IntentKey.subDid.getKeyName(), device.getSubDid());
                    iPlayer.putExtra(IntentKey.name.getKeyName(), device.getModel());
                    iPlayer.putExtra(IntentKey.type.getKeyName(), device.getDeviceType());
                    iPlayer.putExtra("position", 0);
                    iPlayer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(iPlayer);
                }
            // There is no break above, so answering also falls through to here and closes the card
            // and clears showing.
            case R.id.pop_btn_refuse:
                windowManager.removeView(popupLayout);
                if (ringtone != null) {
                    ringtone.stop();
                }
                if (vibrator != null) {
                    long[] pat = {100, 200, 200, 200};
                    vibrator.vibrate(pat, -1);
                }

                showing = false;
                break;
        }
    }
}
