/*
 * Shows a non-cancelable message dialog with a title, a scrollable message, an optional checkbox
 * row, and left and right buttons. Button clicks, checkbox changes and the back key are reported
 * to one PromptListener, together with the setTag object. Button clicks leave the dialog open, so
 * the listener closes it. setMode decides whether back dismisses the dialog.
 */
package com.sn.shome.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sn.shome.R;

/**
 * 此类控制对话框的显示 
 *
 */
public class PromptDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	public static int MODE_NORMAL = 0;
	public static int MODE_BACK_ALLOWED = 1;
	
	/**
	 * Back dismisses by default; MODE_NORMAL must be set to keep the dialog open on back.
	 */
	private int mode = MODE_BACK_ALLOWED;
	private PromptListener listener = null;
	private Object tag = null;
	private TextView messageView = null;
	private Button leftButton = null;
	private TextView titleView = null;
	private Button rightButton = null;
	private CheckBox checkBox = null;
	private View checkLayout = null;
	private View buttonsView = null;
	private TextView checkTextView = null;
	
	public PromptDialog(Context context, int theme) {
		super(context, theme);
		
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_prompt, null);
		setContentView(view);
		
		messageView = (TextView) view.findViewById(R.id.prompt_msg);
		messageView.setMovementMethod(ScrollingMovementMethod.getInstance());    //滚动条
		leftButton = (Button) view.findViewById(R.id.prompt_btn_left);
		titleView = (TextView) view.findViewById(R.id.prompt_title);
		leftButton.setOnClickListener(this);
		rightButton = (Button) view.findViewById(R.id.prompt_btn_right);
		rightButton.setOnClickListener(this);
		checkLayout = view.findViewById(R.id.prompt_check_lyt);
		checkBox = (CheckBox) view.findViewById(R.id.prompt_check);
		checkBox.setOnCheckedChangeListener(this);
		// Found through the dialog, which works only because setContentView ran above.
		buttonsView = findViewById(R.id.prompt_btn_view);
		checkTextView = (TextView) findViewById(R.id.prompt_check_text);
		setCancelable(false);
	}
	
	public void setButtonsVisibility(int visibility)
	{
		// Affects only the right button and the container; the left button's own visibility is
		// left as it was.
		rightButton.setVisibility(visibility);
		buttonsView.setVisibility(visibility);
	}
	
	public void setListener(PromptListener listener) {
		this.listener = listener;
	}
	
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public void setMessage(String message) {
		messageView.setText(message);
	}
	public void setCheckVisible(boolean visible) {
		// Uses GONE rather than INVISIBLE, so a hidden checkbox row takes no space.
		if (visible)
			checkLayout.setVisibility(View.VISIBLE);
		else
			checkLayout.setVisibility(View.GONE);
 	}
	public void setMessageRes(int resId) {
		messageView.setText(resId);
	}
	public void setContentAlign(int gravity) {
		messageView.setGravity(gravity);
	}
	public void setTitleText(String title) {
		titleView.setText(title);
	}
	public void setLeftButtonText(int rid) {
		leftButton.setText(rid);
	}
	public void setRightButtonText(int rid) {
		rightButton.setText(rid);
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	@Override
	public void onBackPressed() {
		// The dialog is dismissed before the listener is told, so the callback sees it already
		// closing.
		if (mode == MODE_BACK_ALLOWED) {
			dismiss();
			if (listener != null) {
				listener.onPromPtAllowOnBackClick(this, tag);
			}
		} else {
			// Dialog's own back handling cancels only cancelable dialogs, and the constructor made
			// this one non-cancelable, so in MODE_NORMAL back does nothing unless
			// setCancelable(true) was called.
			super.onBackPressed();
		}
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also fires when code changes the checkbox with setChecked, not only on a user tap.
        if (listener != null) {
            listener.onPromPtCheckedChanged(this, isChecked);
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prompt_btn_left:
			if (listener != null) {
				listener.onPromPtLeftBtnClick(this, tag);
			}
			break;
		case R.id.prompt_btn_right:
			if (listener != null) {
				listener.onPromPtRightBtnClick(this, tag);
			}
			break;
		}
	}
	
	public static interface PromptListener {
		public void onPromPtLeftBtnClick(Dialog dialog, Object tag);
		public void onPromPtRightBtnClick(Dialog dialog, Object tag);
		public void onPromPtAllowOnBackClick(Dialog dialog, Object tag);
		public void onPromPtCheckedChanged(Dialog dialog, boolean checked);
	}

	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}
}
