/*
 * Shows the bundled help.html asset in a WebView, with the help title and without the logo, and
 * closes when any menu item is chosen.
 */
package com.sn.shome.app.activity;

import android.os.Message;
import android.view.MenuItem;
import android.webkit.WebView;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;

public class HelpActivity extends BaseActivity {

	private WebView webView;
	
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_help;
	}

	@Override
	public void onShow() {
		webView = (WebView)findViewById(R.id.web_view);
		webView.loadUrl("file:///android_asset/help.html");
		setPageTitle(getResources().getString(R.string.help));
		setLogoMode(false);
	}

	@Override
	public void onHide() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item closes the screen before the default handling runs.
		finish();
		return super.onOptionsItemSelected(item);
	}
}
