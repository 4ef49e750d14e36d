/*
 * Renders a list of Area rows for arming and disarming. Each row shows the area's nick or name, an
 * icon chosen by the current alarm type, and normal, cancel and forced action areas. getView
 * reuses inflated rows through a tagged holder. For every bind it creates four click listener
 * objects that capture the row position and Area and forward to the shared AlarmListener.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.fragment.ctrl.CtrlType14Fragment;
import com.sn.shome.lib.data.model.Area;
import com.sn.shome.lib.data.model.Zone;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 警戒及撤防：列表适配器
 * 
 */

public class AlarmAdapter extends BaseAdapter{
	
	private Context context = null;
	
	/**
	 * Starts as FYAlarm. setAlarmType only stores the value without notifying, so rows already on
	 * screen keep their old icon and forced-area visibility until the list redraws them.
	 */
	private CtrlType14Fragment.AlarmType alarmType = CtrlType14Fragment.AlarmType.FYAlarm;
	
	/** 警戒/撤防：防区列表 */
	private List items = new ArrayList();
	
	/**
	 * Package-private so the click listener classes can read it. It may be null, and each of them
	 * checks for null before forwarding.
	 */
	AlarmListener listener = null;
	
	View.OnTouchListener touchListener = new ScrollTouchListener(this);
	
	public AlarmAdapter(Context context, List items,
			AlarmListener listener){
		this.context = context;
		// Only the reference is kept, so getCount and getView see whatever the caller later puts
		// in this list; each element must be an Area.
		this.items = items;
		this.listener = listener;		
	}
	
	public void setAlarmType(CtrlType14Fragment.AlarmType alarmType) {
		this.alarmType = alarmType;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		AlarmViewHolder holder = null;
		// A recycled view without a holder tag is treated like a new one and inflated again.
		// Otherwise its holder is reused and all its fields are overwritten below.
		if (view == null || view.getTag() == null) {
			holder = new AlarmViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_alarm_mainframe_list, null);
			holder.iconLayout = (LinearLayout)view.findViewById(R.id.layout_alarm_icon);
			holder.titleIcon = (ImageView)view.findViewById(R.id.img_title);
			holder.forcedLayout = (LinearLayout)view.findViewById(R.id.layout_defence_forced);
			holder.normalLayout = (LinearLayout)view.findViewById(R.id.layout_defence_normal);
			holder.zoneName = (TextView)view.findViewById(R.id.zone_name);
			holder.cancelLayout = (LinearLayout)view.findViewById(R.id.layout_defence_cancel);
			view.setTag(holder);
		} else {
			holder = (AlarmViewHolder)view.getTag();
		}
		
		Area item = (Area) items.get(position);
		holder.zoneName.setText(item.getNick() != null ? item.getNick() : item.getName());
		
		// Normal and cancel actions are shown for every alarm type. Only the forced action depends
		// on the type.
		holder.normalLayout.setVisibility(View.VISIBLE);
		holder.cancelLayout.setVisibility(View.VISIBLE);
		
		// FYAlarm picks the icon from the area's own status: defence or defenceIng gives icon
		// 14_1, and every other status, cancel included, gives 14_2.
		if(alarmType == CtrlType14Fragment.AlarmType.FYAlarm){
			holder.forcedLayout.setVisibility(View.VISIBLE);
			if(item.getStatus() == Area.SecurityStatus.defenceCancel ||
					item.getStatus() == Area.SecurityStatus.defenceCancelIng){
				holder.titleIcon.setImageResource(R.drawable.cmd_type_ic_14_2);
			}else if(item.getStatus() == Area.SecurityStatus.defence ||
					item.getStatus() == Area.SecurityStatus.defenceIng){
				holder.titleIcon.setImageResource(R.drawable.cmd_type_ic_14_1);
			}else{
				holder.titleIcon.setImageResource(R.drawable.cmd_type_ic_14_2);
			}
		} else if(alarmType == CtrlType14Fragment.AlarmType.YZAlarm){
			holder.forcedLayout.setVisibility(View.GONE);
			boolean isDefenceing = false;
			for(Object zone : item.getZones()){
				Zone m = (Zone) zone;
				if(m.getDefenceMode() == Area.SecurityStatus.defence
						|| m.getDefenceMode() == Area.SecurityStatus.defenceIng){
					isDefenceing = true;
					break;
				}
			}
			
			if(isDefenceing){
				holder.titleIcon.setImageResource(R.drawable.cmd_type_ic_14_1);
			}else{
				holder.titleIcon.setImageResource(R.drawable.cmd_type_ic_14_2);
			}
		}
		
		//添加事件
		holder.normalLayout.setOnClickListener(new AreaDefenceClickListener(this, position, item));
		// Each bind replaces the recycled view's listeners, so clicks always report this row's
		// current position and Area.
		holder.cancelLayout.setOnClickListener(new AreaDefenceCancelClickListener(this, position, item));
		holder.forcedLayout.setOnClickListener(new AreaDefenceForceClickListener(this, position, item));
		holder.iconLayout.setOnClickListener(new AlarmIconClickListener(this, position, item));
		
		return view;
	}
	
	class AlarmViewHolder{
		ImageView titleIcon;
		LinearLayout normalLayout;
		LinearLayout forcedLayout;
		LinearLayout cancelLayout;
		LinearLayout iconLayout;
		TextView zoneName;
	}
	
	/**
	 * Callbacks for the four tap targets of a row. Each receives the row position and the Area
	 * bound to that row.
	 */
	public interface AlarmListener {
		/**
		 * 
		 * 警戒：点击：正常警戒
		 * 
		 * @param position
		 * @param item
		 */
		void onAlarmAreaDefenceClick(final int position, Area item);
		
		/**
		 * 撤防
		 * @param position
		 * @param item
		 */
		void onAlarmAreaDefenceCancelClick(final int position, Area item);
		
		/**
		 * 强制警戒
		 * @param position
		 * @param item
		 */
		void onAlarmAreaDefenceForceClick(final int position, Area item);
		
		/**
		 * 点击：屋子图标
		 * @param position
		 * @param item
		 */
		void onAlarmIconClick(final int position, Area item);
	}
	
}
