/*
 * Shows the image whose path comes in the launching intent in a zoomable crop view and, when the
 * save menu item is chosen, returns a 128×128 scaled copy of the cropped area as the result extra.
 * isReady reads the path, onShow binds the crop layout and onHide decodes the file into it, so
 * onHide needs both earlier steps to have run. Any other menu item cancels the result, and
 * onDestroy releases the drawing caches of the layout and its zoom view.
 */
package com.sn.shome.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.widgets.clip.ClipImageLayout;
import com.sn.shome.lib.utils.BitmapUtils;

/**
 * 图片裁剪
 */
public class ClipImageActivity extends BaseActivity {

	/**
	 * Set in isReady from the intent extra; it stays null when the launch carried no path.
	 */
	private String imagePath = null;
	/* 显示图像控件 */
	private ClipImageLayout clipLayout;
	/* 当前图像 */
	private Bitmap clipBitmap = null;
	
	@Override
	public void handleMessage(Message msg) {
		
		
	}

	@Override
	public boolean isReady() {
		// Without this extra the screen shows a parameter error and closes.
		imagePath = getIntent().getStringExtra(IntentKey.value.getKeyName());
		if (imagePath == null) {
			showMessageRes(R.string.params_error);
			finish();
		}
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_clip_image;
	}

	@Override
	public void onShow() {
		clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		setPageTitle(getString(R.string.image_process));

	}

	@Override
	public void onHide() {
		// 显示位图
		clipBitmap = BitmapUtils.decodeFileRotated(imagePath, 1048576);
		clipLayout.getZoomImageView().setImageBitmap(clipBitmap);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空缓存
		clipLayout.getZoomImageView().destroyDrawingCache();
		clipLayout.destroyDrawingCache();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 保存
		case R.id.menu_save:
			// The cropped bitmap is scaled to 128 by 128 and put in the result under the same key
			// that carried the path in.
			Bitmap bitmap = clipLayout.clip();
			Bitmap thumbnail = BitmapUtils.scale(bitmap, 128, 128);
			Intent intent = new Intent();
			intent.putExtra(IntentKey.value.getKeyName(), thumbnail);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		default:
			// Any other menu item sets a cancelled result and closes the screen.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
