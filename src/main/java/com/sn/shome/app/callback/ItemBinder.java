/*
 * Contract for filling an item's icon ImageView and name TextView from an untyped entity.
 */
package com.sn.shome.app.callback;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * entity bind
 */
public interface ItemBinder {

	void setImageView(ImageView iv, Object entity);

	void setName(TextView tv, Object entity);

}
