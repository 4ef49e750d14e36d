package com.sn.shome.app.base;

import android.os.Message;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list the gateway holds (the old event list, the custom scenes). refresh asks for it; the
 * callbacks hand the answer over with post: LIST replaces the items shown, CHANGED asks again,
 * FAILED shows the text.
 */
public abstract class GatewayListActivity extends BaseActivity {

	protected static final int LIST = 1;
	protected static final int CHANGED = 2;
	protected static final int FAILED = 3;

	protected final List items = new ArrayList();
	protected BaseAdapter adapter;

	/** Asks the gateway for the list. */
	protected abstract void refresh();

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case LIST:
			items.clear();
			if(msg.obj != null) {
				items.addAll((List) msg.obj);
			}
			adapter.notifyDataSetChanged();
			break;
		case CHANGED:
			refresh();
			break;
		case FAILED:
			if(msg.obj != null) {
				showMessage((String) msg.obj);
			}
			break;
		}
	}

	protected void post(int what, Object obj) {
		Message msg = getHandler().obtainMessage(what);
		msg.obj = obj;
		msg.sendToTarget();
	}
}
