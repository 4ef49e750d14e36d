/*
 * Shows a remote visitor-list web page in a WebView, passing the session's getTicket() value as a
 * query parameter. onShow binds the views, enables JavaScript, file access and zoom controls, and
 * installs the page and chrome clients. onHide then fetches the value from smartService and loads
 * the page, or shows an error and closes if there is none. Links open inside the same WebView, and
 * the back key first steps through its history.
 */
package com.sn.shome.app.activity;

import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;

/**
 * 访客列表
 */
public class DoorBellVisitorListActivity extends BaseActivity {

	ProgressBar progressBar = null;
	WebView webView = null;
	/* ticket */
    private String ticket = null;
	
	/**
	 * 加载访客列表
	 */
	private void loadVisitorList(){
		// 加载地址
        webView.loadUrl("http://ds.vendor.example:6060/engineer/OrgMgr/wx/msgList.html?ticket=" + ticket);
	}
	
    private class VisitorWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
            view.loadUrl(url);
            return true;
        }
    }
	
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_doorbell_visitorlist;
	}

	@Override
	public void onShow() {
		webView = (WebView)findViewById(R.id.web_view);
		progressBar = (ProgressBar)findViewById(R.id.web_progress);
		setPageTitle(getString(R.string.doorbell_visitor));
         
    	WebSettings webSettings = webView.getSettings();
    	// 设置js可用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        // 加载
        webView.setWebViewClient(new VisitorWebViewClient());
        webView.setWebChromeClient(new DoorBellWebChromeClient(this));
	}

	@Override
	public void onHide() {
		// 获取ticket
        if (smartService != null) {
            ticket = smartService.getSession().getTicket();
            if (ticket == null) {
                showMessageRes(R.string.ticket_error);
                finish();
            } else {
                loadVisitorList();
            }
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; the default back handling runs only when there is
        // no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including home, closes the screen and reports the event as handled.
		finish();
		return true;
	}
}
