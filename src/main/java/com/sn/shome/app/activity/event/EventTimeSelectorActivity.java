/*
 * Edits a time condition in one of three modes chosen by the intent type. 0xFF is times of day
 * plus weekdays, 0xFD a start and end range, and 0xFE weekdays only. isReady reads the record,
 * mode and event id; onShow binds views and listeners; onHide shows the layouts for the mode and
 * decodes the record into them. Save encodes the views back as minutes since midnight,
 * "|"-prefixed lists or "[start,end]", and returns the result through setResult. The
 * package-private fields timeList, timeAdapter, startMinutes and endMinutes are reachable by the
 * listener classes that receive this activity.
 */
package com.sn.shome.app.activity.event;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.EventLinkageAdapter;
import com.sn.shome.app.base.BaseActivity;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.lib.alarm.model.ActionItem;
import com.sn.shome.lib.alarm.model.IfCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventTimeSelectorActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout weekLayout, timeRangeLayout, timeSelectLayout;
	private LinearLayout startLayout, endLayout;
	private TextView startText, endText;
	
	/**
	 * Defaults to 0xFF without a type extra. Any value other than 0xFF, 0xFD or 0xFE matches no
	 * branch in onHide or save.
	 */
	private int mode = 0xFF;
	/**
	 * Null unless a record extra was passed; in 0xFF mode save creates one when needed.
	 */
	private IfCondition event = null;
	/**
	 * Used as the epid of the weekday item written on save in 0xFF mode.
	 */
	private String eventId = null;
	
	/**
	 * Index i stands for weekday number i+1 in the saved strings. An Integer tag of 1 marks a
	 * selected day.
	 */
	private TextView[] weekDayViews = new TextView[7]; 	
	private TextView everydayView = null;
	
	private ListView timeListView = null;
	/**
	 * Holds times as "HH:mm" strings shown by timeAdapter.
	 */
	List timeList = new ArrayList();
	private ImageView addImage = null;
	
	EventLinkageAdapter timeAdapter = null;
	
	private Drawable checkOffDrawable = null;
	
	/**
	 * Minutes since midnight. The defaults 0 and 1439 show as 00:00 and 23:59.
	 */
	int startMinutes = 0;
	int endMinutes = 1439;
	
	/**
	 * Splits minutes into zero-padded hours and minutes, so 545 becomes 9 and 5, shown as "09:05".
	 */
	private void setTimeText(int minutes, TextView textView) {
		int h = minutes / 60;
		int m = minutes % 60;
		
		String h_text = "" + h;
		if(h < 10) h_text = "0" + h;
		String m_text = "" + m;
		if(m < 10) m_text = "0" + m;		
		
		textView.setText(h_text + ":" + m_text);
	}
	
	final void refreshTimeTexts() {
		setTimeText(startMinutes, startText);
		setTimeText(endMinutes, endText);
	}
	
	@Override
	public void handleMessage(Message msg) {
		
	}

	@Override
	public boolean isReady() {
		
		// Each extra is read only when present; otherwise the field defaults stay.
		if(getIntent().hasExtra(IntentKey.record.getKeyName())) {
			// The cast throws ClassCastException if the record extra is not an IfCondition.
			event = (IfCondition)getIntent().getSerializableExtra(IntentKey.record.getKeyName());
		}
		
		if(getIntent().hasExtra(IntentKey.type.getKeyName())) {
			mode = getIntent().getIntExtra(IntentKey.type.getKeyName(), 0xFF);
		}
		
		if(getIntent().hasExtra(IntentKey.epid.getKeyName())) {
			eventId = getIntent().getStringExtra(IntentKey.epid.getKeyName());
		}
		
		return false;
	}

	@Override
	public int getState() {
		return R.layout.activity_event_time_selector;
	}

	@Override
	public void onShow() {
		addImage = (ImageView)findViewById(R.id.item_add_img);
		timeListView = (ListView)findViewById(R.id.time_list);
		everydayView = (TextView)findViewById(R.id.event_time_everyday);
		weekDayViews[0] = (TextView)findViewById(R.id.event_time_1);
		weekDayViews[1] = (TextView)findViewById(R.id.event_time_2);
		weekDayViews[2] = (TextView)findViewById(R.id.event_time_3);
		weekDayViews[3] = (TextView)findViewById(R.id.event_time_4);
		weekDayViews[4] = (TextView)findViewById(R.id.event_time_5);
		weekDayViews[5] = (TextView)findViewById(R.id.event_time_6);
		weekDayViews[6] = (TextView)findViewById(R.id.event_time_7);
			
		weekLayout = (RelativeLayout)findViewById(R.id.week_layout);
		timeRangeLayout = (RelativeLayout)findViewById(R.id.time_range_layout);
		timeSelectLayout = (RelativeLayout)findViewById(R.id.time_select_layout);
		
		startText = (TextView)findViewById(R.id.time_start_text);
		endText = (TextView)findViewById(R.id.time_end_text);
		startLayout = (LinearLayout)findViewById(R.id.time_start_layout);
		endLayout = (LinearLayout)findViewById(R.id.time_end_layout);
		
		for(TextView tv : weekDayViews) {
			tv.setOnClickListener(this);
		}
		everydayView.setOnClickListener(this);
		
		addImage.setOnClickListener(this);
		
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		
		timeAdapter = new EventLinkageAdapter(timeList, getApplicationContext(), new EventTimeRemoveListener(this));
		timeListView.setAdapter(timeAdapter);
		timeListView.setOnItemClickListener(new TimeItemClickListener(this));
		
		checkOffDrawable = getResources().getDrawable(R.drawable.check_off_normal);
		
		checkOffDrawable.setBounds(0, 0, checkOffDrawable.getMinimumWidth(), checkOffDrawable.getMinimumHeight());
		
	}
		
	@Override
	public void onHide() {

		// Uses the view fields found in onShow, so onShow must have run first.
		setPageTitle(getResources().getString(R.string.event_time));
		setLogoMode(false);
		
		if(mode == 0xFF) {
			weekLayout.setVisibility(View.VISIBLE);
			timeRangeLayout.setVisibility(View.GONE);
			timeSelectLayout.setVisibility(View.VISIBLE);
			if(event != null) {
				// Cleared first so that decoding again does not duplicate times.
				timeList.clear();
				
				String time = event.getVal();
				IfCondition.ConditionList cs = event.getConditions();
				// Several times look like "|480|1020". Splitting gives "", "480" and "1020", the
				// empty part is skipped, and this yields "08:00" and "17:00". A single time is
				// bare, like "480". A non-numeric part throws NumberFormatException.
				if(time != null && time.startsWith("|")) {
					String[] arrays = time.split("\\|");
					for(String t : arrays) {
						if(t.length() != 0) {
							int value = Integer.valueOf(t);
							int h = value / 60;
							int m = value % 60;
							
							String h_text = "" + h;
							if(h < 10) h_text = "0" + h;
							String m_text = "" + m;
							if(m < 10) m_text = "0" + m;
							timeList.add(h_text + ":" + m_text);
						}
					}
				}
				else if(time != null) {
					int value = Integer.valueOf(time);
					int h = value / 60;
					int m = value % 60;
					
					String h_text = "" + h;
					if(h < 10) h_text = "0" + h;
					String m_text = "" + m;
					if(m < 10) m_text = "0" + m;
					timeList.add(h_text + ":" + m_text);
				}
				
				// Weekdays come from condition items with oid "2". For example "|1|3" marks the
				// views at indexes 0 and 2, and numbers outside 1 to 7 are ignored.
				if(cs != null && cs.getItems() != null) {
					for(ActionItem item : (List<ActionItem>) cs.getItems()) {
						if("2".equals(item.getOid()) && item.getValue() != null) {
							if(item.getValue().startsWith("|")) {
								String[] arrays = item.getValue().split("\\|");
								for(String t : arrays) {
									if(t.length() != 0) {
										int index = Integer.valueOf(t) - 1;
										if(index >= 0 && index < weekDayViews.length) {
											weekDayViews[index].setBackgroundResource(R.drawable.shape_date_oval_back);
											weekDayViews[index].setTag(1);
										}
									}
									
								}
							}
							else{
								int index = Integer.valueOf(item.getValue()) - 1;
								if(index >= 0 && index < weekDayViews.length) {
									weekDayViews[index].setBackgroundResource(R.drawable.shape_date_oval_back);
									weekDayViews[index].setTag(1);
								}
							}
						}
					}
				}
			}
		}
		else if(mode == 0xFD) {
			weekLayout.setVisibility(View.GONE);
			timeRangeLayout.setVisibility(View.VISIBLE);
			timeSelectLayout.setVisibility(View.GONE);
			
			if(event != null) {
				String value = event.getVal();
				// "[480,1020]" sets start 480 and end 1020. With fewer than two parts the defaults
				// stay.
				if(value.startsWith("[") && value.endsWith("]")) {
					String[] arrays = value.substring(1, value.length() - 1)
							.split(",");
					if(arrays.length > 1) {
						startMinutes = Integer.valueOf(arrays[0]);
						endMinutes = Integer.valueOf(arrays[1]);
						setTimeText(startMinutes, startText);
						setTimeText(endMinutes, endText);
					}
				}
			}
			
		}
		else if(mode == 0xFE) {
			weekLayout.setVisibility(View.VISIBLE);
			timeRangeLayout.setVisibility(View.GONE);
			timeSelectLayout.setVisibility(View.GONE);
			if(event != null) {
				String value = event.getVal();
				// In weekday-only mode the record's own value uses the same bare or "|"-prefixed
				// weekday form.
				if(value.startsWith("|")) {
					String[] arrays = value.split("\\|");
					for(String t : arrays) {
						if(t.length() != 0) {
							int index = Integer.valueOf(t) - 1;
							if(index >= 0 && index < weekDayViews.length) {
								weekDayViews[index].setBackgroundResource(R.drawable.shape_date_oval_back);
								weekDayViews[index].setTag(1);
							}
						}
						
					}
				}
				else{
					int index = Integer.valueOf(value) - 1;
					if(index >= 0 && index < weekDayViews.length) {
						weekDayViews[index].setBackgroundResource(R.drawable.shape_date_oval_back);
						weekDayViews[index].setTag(1);
					}
				}
			}
		}
		
		// Runs in every mode, so the range labels show the defaults when nothing was loaded.
		refreshTimeTexts();
	}

	@Override
	public void onClick(View view) {
		
		// Marks all seven days and never clears them.
		if(view.getId() == R.id.event_time_everyday) {
			for(TextView tv : weekDayViews) {
				tv.setBackgroundResource(R.drawable.shape_date_oval_back);
				tv.setTag(1);
			}
		}
		else if(view.getId() == R.id.item_add_img) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			
			// The add picker starts at the current time in 24-hour form.
			final TimePickerDialog dialog = new TimePickerDialog(this, new TimeAddListener(this), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
			dialog.show();
		}
		else if(view.getId() == R.id.time_start_layout) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			// Presets the picker to the stored start, so 545 opens at 9:05.
			calendar.set(Calendar.HOUR_OF_DAY, startMinutes / 60);
			calendar.set(Calendar.MINUTE, startMinutes % 60);
			
			final TimePickerDialog dialog = new TimePickerDialog(this, new StartTimeListener(this), 
					calendar.get(Calendar.HOUR_OF_DAY), 
					calendar.get(Calendar.MINUTE), true);
			dialog.show();
		}
		else if(view.getId() == R.id.time_end_layout) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			calendar.set(Calendar.HOUR_OF_DAY, endMinutes / 60);
			calendar.set(Calendar.MINUTE, endMinutes % 60);
			
			final TimePickerDialog dialog = new TimePickerDialog(this, new EndTimeListener(this), 
					calendar.get(Calendar.HOUR_OF_DAY), 
					calendar.get(Calendar.MINUTE), true);
			dialog.show();
		}
		else {
			// A tapped day switches between tag 1 with the oval background and tag 0 with no
			// background.
			for(TextView occ : weekDayViews) {
				if(occ.getId() == view.getId()) {
					if(occ.getTag() != null 
							&& (occ.getTag() instanceof Integer)
							&& ((Integer)occ.getTag()) == 1) {
						occ.setBackgroundResource(0);
						occ.setTag(0);
					}
					else{
						occ.setBackgroundResource(R.drawable.shape_date_oval_back);
						occ.setTag(1);
					}						
				}					
			}
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_save_actionbar, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menu_save :
			Intent intent = null;
			if(mode == 0xFF) {
				// Saving in this mode needs at least one time in the list.
				if(timeList == null || timeList.size() == 0) {
					showMessage(getString(R.string.event_time_null));
				}
				else{					
					if(event == null) {
						event = new IfCondition();
					}
					
					StringBuffer buffer = new StringBuffer();
					// One time is written bare and several each get a "|" prefix, matching the
					// format parsed in onHide. Entries that timeToMinutes turns into null are
					// left out.
					if(timeList.size() == 1) {
						String time = StringUtil.timeToMinutes((String)timeList.get(0));
						if(time != null) {
							buffer.append(time); 
						}
					}
					else {
						for(Object obj : timeList) {
							String time = StringUtil.timeToMinutes((String)obj);
							if(time != null) {
								buffer.append("|").append(time); 
							}						
						}
					}
					
					// Oid "1" carries the times. The weekday item below uses oid "2", which is
					// what onHide looks for.
					event.setOid("1");
					event.setVal(buffer.toString());
					
					// The buffer is emptied and reused for the weekday string.
					buffer.delete(0, buffer.length());
					int count = 0;
					for(int i=0; i<weekDayViews.length; i++) {
						TextView tv = weekDayViews[i];
						if(tv.getTag() != null
								&& (tv.getTag() instanceof Integer)
								&& ((Integer)tv.getTag()) == 1) {
							buffer.append("|").append(i + 1);
							count ++;
						}
					}
					
					// Stripping the leading "|" when one day is chosen gives "3" rather than "|3".
					// Several days give "|1|3", and none gives an empty string.
					if(count == 1) {
						buffer.deleteCharAt(0);
					}
					
					// A fresh list always replaces earlier conditions, and it stays empty when no
					// day is selected.
					IfCondition.ConditionList conditions = event.new ConditionList();
					if(buffer.length() != 0) {						
						ActionItem item2 = new ActionItem();
						item2.setEpid(eventId);
						item2.setOid("2");
						item2.setValue(buffer.toString());
						conditions.addItem(item2);
						
						event.setConditions(conditions);
					}
					else {
						event.setConditions(conditions);
					}
										
					intent = new Intent();
					intent.putExtra(IntentKey.record.getKeyName(), event);
					setResult(RESULT_OK, intent);
					this.finish();
				}
			}
			else if(mode == 0xFD) {
				intent = new Intent();
				
				ActionItem i = new ActionItem();
				i.setEpid("36864");
				i.setOid("1");
				// Written in the same "[start,end]" form that onHide parses. Start is not
				// required to come before end.
				i.setValue("[" + startMinutes +"," + endMinutes + "]");
				
				intent.putExtra(IntentKey.record.getKeyName(), i);
				
				setResult(RESULT_OK, intent);
				this.finish();
			}
			else if(mode == 0xFE) {
				// Returns an oid "2" item whose value is the weekday string, which is empty when
				// no day is chosen.
				intent = new Intent();
				
				ActionItem actionItem = new ActionItem();
				actionItem.setEpid("36864");
				actionItem.setOid("2");
				
				StringBuffer buffer = new StringBuffer();
				int count = 0;
				for(int i=0; i<weekDayViews.length; i++) {
					TextView tv = weekDayViews[i];
					if(tv.getTag() != null
							&& (tv.getTag() instanceof Integer)
							&& ((Integer)tv.getTag()) == 1) {
						buffer.append("|").append(i + 1);
						count ++;
					}
				}
				
				if(count == 1) {
					buffer.deleteCharAt(0);
				}
				actionItem.setValue(buffer.toString());
				
				intent.putExtra(IntentKey.record.getKeyName(), actionItem);
				
				setResult(RESULT_OK, intent);
				this.finish();
			}
			break;
			
		default :
			// Any other menu item cancels and closes without a result record.
			setResult(RESULT_CANCELED);
			this.finish();
			
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
