/*
 * Builds a non-cancelable dialog from view_dialog_add_view with a title, two buttons and an empty
 * container that callers fill through addContentView. Both button clicks go to the AddViewListener
 * together with the dialog and the object set by setTag. The dialog never dismisses itself, so the
 * listener must do that.
 */
package com.sn.shome.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;

/**
 * 此类控制添加对话框的显示 
 *
 */
public class AddViewDialog extends Dialog implements View.OnClickListener {
	
	private Button leftButton = null;
	private TextView titleView = null;
	private View titleDivider = null;
	private Button rightButton = null;
	private LinearLayout contentLayout = null;
	private View buttonDivider = null;
	private AddViewListener listener = null;
	private Object tag = null;
	
	public AddViewDialog(Context context, int theme) {
		super(context, theme);
		
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_add_view, null);
		setContentView(view);
		
		leftButton = (Button) view.findViewById(R.id.dialog_left_btn);
		titleView = (TextView) view.findViewById(R.id.dialog_title);
		titleDivider = view.findViewById(R.id.dialog_title_divide);
		leftButton.setOnClickListener(this);
		rightButton = (Button) view.findViewById(R.id.dialog_right_btn);
		rightButton.setOnClickListener(this);
		// These two lookups go through the dialog rather than the inflated view, which works only
		// because setContentView already ran above.
		buttonDivider = findViewById(R.id.dialog_btn_div);
		contentLayout = (LinearLayout) findViewById(R.id.dialog_view_layout);
		setCancelable(false);
	}
	
	public void addContentView(View view)
	{
		// Views are appended to the LinearLayout in call order; adding a view that already has a
		// parent throws, because a child may have only one parent.
		contentLayout.addView(view);
	}
	
	public void setListener(AddViewListener listener)
	{
		this.listener = listener;
	}
	
	public void setTag(Object tag)
	{
		this.tag = tag;
	}
	
	public void setTitleText(String title)
	{
		titleView.setText(title);
	}
	
	/**
	 * Left empty so the back key neither cancels nor dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void setTitle(int titleId) {
		titleView.setText(titleId);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_left_btn:
			if (listener != null) {
				listener.onLeftClick(this, v, tag);
			}
			break;
		case R.id.dialog_right_btn:
			if (listener != null) {
				listener.onRightClick(this, v, tag);
			}
			break;
		}
		
	}
	
	public static interface AddViewListener {
		public void onLeftClick(Dialog dialog, View view, Object tag);
		public void onRightClick(Dialog dialog, View view, Object tag);
	}
	
	

}
