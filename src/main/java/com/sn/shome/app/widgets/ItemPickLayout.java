/*
 * Shows one choice row with a label, a clickable area and a check icon. The label's string
 * resource comes from the view's ItemPickLayout attribute in the constructor and is set on the
 * text view in onFinishInflate. Clicks on the pick_btn area go to the PickListener, with this
 * whole layout passed as the view.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;

public class ItemPickLayout extends RelativeLayout implements View.OnClickListener {
	private TextView pickText;
	private RelativeLayout pickButton;
	private ImageView checkIcon;
	private String text;
	private PickListener listener;

	public interface PickListener {
		void onPick(View view);
	}

	public ItemPickLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.widgets_item_pick, this, true);
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemPickLayout);
		
		// Index 0 of the styleable; it must hold a string resource, because the id is looked up
		// directly.
		int resId = ta.getResourceId(0, 0);
		this.text = context.getResources().getString(resId);
		
		ta.recycle();
	}

	@Override
	public void onClick(View view) {
		// Only the pick_btn area is registered with this listener.
		switch (view.getId()) {
		case R.id.pick_btn:
			if (this.listener != null){
				this.listener.onPick(this);
			}
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.pickText = (TextView) this.findViewById(R.id.pick_txt);
		this.checkIcon = (ImageView) this.findViewById(R.id.pick_check);

		this.pickText.setText(this.text);

		this.pickButton = (RelativeLayout) this.findViewById(R.id.pick_btn);
		this.pickButton.setOnClickListener(this);
	}

	/**
	 * GONE frees the icon's space when unchecked; before inflation finishes, the call does
	 * nothing.
	 */
	public void setChecked(boolean checked) {
		if (this.checkIcon != null) {
			if (checked) {
				this.checkIcon.setVisibility(View.VISIBLE);
			} else {
				this.checkIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * This overload takes a PickListener, not a View.OnClickListener; the layout itself stays
	 * registered on the button.
	 */
	public void setOnClickListener(PickListener listener) {
		this.listener = listener;
	}
	
	public void setText(int res){
		if (this.pickText != null){
			this.pickText.setText(res);
		}
	}

	public void setText(String text){
		if (this.pickText != null){
			this.pickText.setText(text);
		}
	}
}
