package com.sn.shome.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sn.shome.R;

/**
 * 在加载中显示的对话框 <br/>
 * Setting the style:
 * <ul type="disc">
 * <li>To show a block dialog (block the user's operations):
 * <ol>
 * <li>Set back press mode using {@link #setBackPressMode(int)} method with the value {@link #MODE_BLOCK}.</li>
 * <li>Call {@link #setCancelable(boolean)} with the value <code>false</code>.</li>
 * <li>Call {@link #setCanceledOnTouchOutside(boolean)} with the value <code>false</code>.</li>
 * </ol>
 * </ul>
 */
public class LoadingDialog extends Dialog {
    public static int MODE_BLOCK = 0;
    public static int MODE_DISMISS = 1;
    /**
     * By default, back dismisses the dialog even though the constructor makes it non-cancelable.
     */
    private int backPressMode = MODE_DISMISS;
    private TextView messageView;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_loading, null);
        setContentView(view);
        messageView = (TextView) view.findViewById(R.id.loading_msg);
        // With this set, the dialog's own back handling does nothing, so MODE_BLOCK ignores back
        // until setCancelable(true) is called.
        setCancelable(false);
    }

    /**
     * Set the message using the string resource id.
     * 
     * @param resId : string resource id
     */
    public void setMessageResource(int resId) {
        messageView.setText(resId);
    }

    /**
     * Set the message text.
     * 
     * @param msg : text of string
     */
    public void setMessage(String msg) {
        if (messageView != null) {
            messageView.setText(msg);
        }
    }

    /**
     * Set how to deal with the back press key event:
     * <ul>
     * <li>Dismiss the dialog: {@link #MODE_DISMISS}</li>
     * <li>Pass it to the default handling: {@link #MODE_BLOCK}</li>
     * </ul>
     * 
     * @param mode : {@link #MODE_DISMISS} or {@link #MODE_BLOCK}
     */
    public void setBackPressMode(int mode) {
        backPressMode = mode;
    }

    @Override
    public void onBackPressed() {
        // Any value other than MODE_DISMISS, not only MODE_BLOCK, goes to the default handling.
        if (backPressMode == MODE_DISMISS) {
            dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
