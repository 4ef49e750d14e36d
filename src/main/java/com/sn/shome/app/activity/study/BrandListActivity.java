/*
 * Lists air-conditioner brands in lettered sections with a pinned header and a letter index bar.
 * loadBrands builds the rows from GroupTable.arcGroups plus an all-brands entry and a custom
 * entry, sorts them, groups them by pinyin initial and records each section's start row. The
 * adapter, BladeIndexListener and BrandItemClickListener all read these package-level collections.
 * Whatever result the launched search returns is passed straight up, and this activity finishes.
 */
package com.sn.shome.app.activity.study;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;

import com.ds.remote.Device;
import com.sn.shome.R;
import com.sn.shome.app.base.BaseActivity;
import app.remote.keys.DeviceGroup;
import app.remote.keys.GroupTable;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.PinyinHelper;
import com.sn.shome.app.widgets.list.BladeView;
import com.sn.shome.app.widgets.list.PinnedHeaderListView;
import com.sn.shome.app.widgets.list.SectionListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandListActivity extends BaseActivity{
	PinnedHeaderListView listView = null;
	BladeView bladeView;
	String epId = null;
	private SectionListAdapter adapter;
	private List<String> sectionLetters = new ArrayList<String>();
	private Map<String, List<String>> letterItems = new HashMap<String, List<String>>();
	private List<Integer> sectionPositions = new ArrayList<Integer>();
	/**
	 * Maps each section letter to its first row, for index-bar jumps.
	 */
	Map<String, Integer> letterPosition = new HashMap<String, Integer>();
	
	List<String> brandNames = new ArrayList<String>();
	/**
	 * Maps a brand name to its comma-separated group ids; a duplicate name keeps the ids of its
	 * last occurrence.
	 */
	Map<String, String> brandGroups = new HashMap<String, String>(); 
	@Override
	public void handleMessage(Message msg) {
		
	}

	@Override
	public boolean isReady() {
		if(getIntent().hasExtra(IntentKey.epid.getKeyName())){
			epId = (String)getIntent().getSerializableExtra(IntentKey.epid.getKeyName());
		}
        return false;	
	}

	@Override
	public int getState() {
		return R.layout.layout_brand_list;	
	}

	@Override
	public void onShow() {
		listView = (PinnedHeaderListView)findViewById(R.id.brand_list);
		bladeView = (BladeView)findViewById(R.id.brand_blade);
		bladeView.setOnItemClickListener(new BladeIndexListener(this));
		adapter = new SectionListAdapter(this,loadBrands(),sectionLetters,sectionPositions);
		listView.setAdapter(adapter);
        listView.setOnScrollListener(adapter);
        listView.setPinnedHeaderView(LayoutInflater.from(this).inflate(R.layout.listview_head, listView, false));
		setPageTitle(getResources().getString(R.string.brand_switch));
		listView.setOnItemClickListener(new BrandItemClickListener(
				this));
		
	}

	@Override
	public void onHide() {
		
	}
    
	public List<String> loadBrands() {
		brandGroups.clear();
		brandNames.clear();
		GroupTable table = new GroupTable();
		List<DeviceGroup> brands = table.arcGroups;
		DeviceGroup allBrand = new DeviceGroup();
		allBrand.name = getString(R.string.allbrand);
		StringBuilder tempSb = new StringBuilder();
		// Covers every id from 0 to C_ARC_GROUP_MAX-1 with a trailing comma, e.g. a maximum of 3
		// gives "0,1,2,".
		for(int i = 0;i<Device.C_ARC_GROUP_MAX;i++){
			tempSb.append(String.format("%d,", i));
		}
		allBrand.groupIds = tempSb.toString();
		brandNames.add(allBrand.name);
		brandGroups.put(allBrand.name, allBrand.getGroupIds());
		for(int i =0;i<brands.size(); i ++ ){
			DeviceGroup group = brands.get(i);
			brandNames.add(group.name);
			brandGroups.put(group.name, group.getGroupIds());
		}
		// The custom entry gets no brandGroups entry; BrandItemClickListener recognises it by its
		// name.
		brandNames.add(getString(R.string.custom));
		Collections.sort(brandNames, new BrandComparator(this));
		// group the names by the first letter of their pinyin, anything else goes under "#"
		for(int i=0;i<brandNames.size();i++){
			String py = PinyinHelper.getInstance().toPinyin(brandNames.get(i).substring(0, 1)).substring(0, 1).toUpperCase();
			// py is already uppercase, so the class matches letters A to Z; as written it also
			// admits a comma.
			if(py!=null && py.matches("^[a-z,A-Z].*$")){
				if(sectionLetters.contains(py)){
					letterItems.get(py).add(brandNames.get(i));
				} else {
					sectionLetters.add(py);
					List<String> items = new ArrayList<String>();
					items.add(brandNames.get(i));
					letterItems.put(py,items);
				}
			} else {
				if(sectionLetters.contains("#")){
					letterItems.get("#").add(brandNames.get(i));
				} else {
					sectionLetters.add("#");
					List<String> items = new ArrayList<String>();
					items.add(brandNames.get(i));
					letterItems.put("#",items);
				}
			}
		}
		// "#" sorts before uppercase letters in String order.
		Collections.sort(sectionLetters);
		int it = 0;
		// Each start row is the running total of the earlier section sizes, e.g. sections A(3) and
		// B(2) start at rows 0 and 3.
		for(int i =0;i<sectionLetters.size(); i ++ ){
			letterPosition.put(sectionLetters.get(i), it);
			sectionPositions.add(it);
			it+=letterItems.get(sectionLetters.get(i)).size();
		}
		return brandNames;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result code and data, including a cancel, is forwarded, and the list closes.
		setResult(resultCode,data);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}
}
