package com.sn.shome.app.activity;

import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.ChatAdapter;
import com.sn.shome.app.adapter.DateAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.lib.data.model.TimedDeviceRef;
import com.sn.shome.lib.database.ChatStore;
import com.sn.shome.lib.entity.MessageItem;
import com.sn.shome.lib.entity.handler.JidUtils;
import com.sn.shome.lib.service.callback.ClientEvents;
import com.sn.shome.lib.service.callback.SessionEvents;
import com.sn.shome.lib.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 消息记录：上方按日期排列，选中一天后显示当天的报警消息和访客照片
 */
public class ChattingActivity extends BaseActivity implements ClientEvents.MessageListener, ChatAdapter.OnItemCheckedListener {
	private static final long DAY = 24L * 60 * 60 * 1000;

	DateAdapter adapter;
	TimedDeviceRef selectedItem;

	private final List days = new ArrayList();
	private final List messages = new ArrayList();
	private final List checkedItems = new ArrayList();
	private ChatAdapter chatAdapter;
	private TextView emptyView;
	private boolean selectMode = false;
	/** 消息会话：当前网关在消息服务器上的地址 */
	private String conversation;

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_chatting;
	}

	@Override
	public void onShow() {
		setPageTitle(getString(R.string.message_box));
		emptyView = (TextView) findViewById(R.id.chat_empty);
		ListView listView = (ListView) findViewById(R.id.chat_list);
		chatAdapter = new ChatAdapter(messages, this, this);
		listView.setAdapter(chatAdapter);

		conversation = (userName == null ? "" : JidUtils.stripDomain(userName)) + "@"
				+ PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_SERVICE_NAME", "");
		SessionEvents.getInstance().register(this);
	}

	@Override
	public void onHide() {
		// 从第一条消息那天到今天，每天一项；有消息的日期可以点选
		ChatStore store = new ChatStore(this);
		long today = startOfDay(System.currentTimeMillis());
		long first = store.getFirstMessageDate(conversation);
		long day = first < 0 ? today : Math.min(startOfDay(first), today);
		for (; day <= today; day += DAY) {
			TimedDeviceRef ref = new TimedDeviceRef();
			ref.setTimestamp(day);
			ref.setPending(!store.queryMessagesByTime(conversation, day, day + DAY - 1).isEmpty());
			days.add(ref);
		}
		RecyclerView dateList = (RecyclerView) findViewById(R.id.chat_dates);
		dateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		adapter = new DateAdapter(days, getResources().getDisplayMetrics().widthPixels / 8);
		adapter.setOnItemClickListener(new ChattingMessageListener(this));
		adapter.setCenterPosition(days.size() - 1);
		dateList.setAdapter(adapter);
		dateList.scrollToPosition(days.size() - 1);

		// 默认显示今天的消息
		selectedItem = (TimedDeviceRef) days.get(days.size() - 1);
		getHandler().obtainMessage(1, selectedItem).sendToTarget();
	}

	private static long startOfDay(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	@Override
	public void handleMessage(Message msg) {
		// 1：加载选中日期的消息，结果由 onMessage(String, List, boolean) 送回
		if (msg.what == 1 && smartService != null) {
			TimedDeviceRef ref = (TimedDeviceRef) msg.obj;
			smartService.updateMessages(conversation, ref.getTimestamp(), ref.getTimestamp() + DAY - 1);
		}
	}

	@Override
	public void onMessage(String userId, final List items, boolean deliver) {
		if (!conversation.equals(userId)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.clear();
				messages.addAll(items);
				chatAdapter.notifyDataSetChanged();
				emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onMessage(MessageItem messageItem) {
		reloadToday();
	}

	@Override
	public void onMessage(String addr, MessageItem messageItem) {
		reloadToday();
	}

	/** 新消息只影响今天：选中的是今天时重新加载 */
	private void reloadToday() {
		if (selectedItem != null && selectedItem.getTimestamp() == startOfDay(System.currentTimeMillis())) {
			getHandler().obtainMessage(1, selectedItem).sendToTarget();
		}
	}

	@Override
	public void onItemChecked(MessageItem item, boolean selected) {
		if (selected) {
			checkedItems.add(item);
		} else {
			checkedItems.remove(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_chatting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_chatting_delete) {
			finish();
			return true;
		}
		// 第一次点击进入选择模式，再次点击删除选中的消息
		if (selectMode) {
			ChatStore store = new ChatStore(this);
			for (Object obj : checkedItems) {
				store.deleteById(((MessageItem) obj).order);
			}
			messages.removeAll(checkedItems);
			new Thread(new ChattingDoorBellCleanRunnable(this, new ArrayList(checkedItems))).start();
			checkedItems.clear();
		}
		selectMode = !selectMode;
		chatAdapter.setSelectMode(selectMode);
		chatAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	protected void onDestroy() {
		SessionEvents.getInstance().unregister(this);
		super.onDestroy();
	}
}
