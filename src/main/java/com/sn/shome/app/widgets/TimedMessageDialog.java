/*
 * Dialog with an icon and a message that closes itself after a delay. show posts a delayed 0xff
 * message to a TimedMessageHandler, which calls dismiss. dismiss removes any pending message, so
 * closing early is not followed by a second dismiss.
 */
package com.sn.shome.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.R;

/**
 * 提示消息的对话框，此对话框会在数秒后自动关闭
 *
 */
public class TimedMessageDialog extends Dialog {
    /**
     * Delay in milliseconds, 1500 by default; a negative value turns off the auto-dismiss in show.
     */
    private long autoDismissDelay = DEFAULT_AUTO_DISMISS_DELAY_MILLIS;
    final static long DEFAULT_AUTO_DISMISS_DELAY_MILLIS = 1500L;
    private TextView messageView; // 消息文字
    private ImageView imageView; // 图片
    /**
     * Created along with the dialog, so it is bound to the Looper of the thread that builds the
     * dialog.
     */
    private Handler dismissHandler = new TimedMessageHandler(this);

    public TimedMessageDialog(Context context, int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_imageview, null);
        setContentView(view);

        messageView = (TextView) view.findViewById(R.id.dialog_msg);
        imageView = (ImageView) view.findViewById(R.id.dialog_img);
        setCancelable(false);
    }

    /**
     * 设置用于显示的图标
     * 
     * @param resId : 图片的资源id
     */
    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * 设置显示消息
     * 
     * @param msg : 显示的消息文字
     */
    public void setMessage(String msg) {
        messageView.setText(msg);
    }

    @Override
    public void dismiss() {
        // 0x0ff is the same value as the 0xff posted by show.
        dismissHandler.removeMessages(0x0ff);
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the first back key-down dismisses; repeats from a held key fall through to the
            // default handling.
            if (event.getRepeatCount() == 0) {
                dismiss();
                processed = true;
            }
        }

        if (!processed) {
            processed = super.onKeyDown(keyCode, event);
        }

        return processed;
    }

    @Override
    public void show() {
        super.show();
        if (autoDismissDelay >= 0) {
            dismissHandler.sendEmptyMessageDelayed(0xff, autoDismissDelay);
        }
    }
}
