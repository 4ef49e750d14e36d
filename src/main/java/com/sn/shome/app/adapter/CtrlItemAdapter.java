/*
 * Feeds a grid of command tiles built from CommandSet items for one Element, giving each tile
 * either a drawable from IconResolver or a generated text label bitmap, and greying tiles whose
 * key is not in the selected-key set. The command type taken from the element in the constructor
 * steers the icon lookup. For drag and drop, setSelectedPosition hides the dragged tile and
 * redraws, and swapItems writes each set's new index to SmartService before swapping the two list
 * entries. Select mode and the selected keys are set by callers and read on every getView.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sn.shome.R;
import com.sn.shome.app.elem.Command;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.CommandSet;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.ui.VhomeApplication;
import com.sn.shome.lib.utils.IconResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CtrlItemAdapter extends BaseAdapter implements SortableAdapter{
	
	private Context context;
	private List items = null;
	/**
	 * Index of the tile being dragged; -1 matches no position, so no tile is hidden.
	 */
	private int selectedPosition=-1;
	private String ctype;  //Command Type,particular for currently selected Gateway
	private boolean selectMode = false;

	private Set selectedKeys = new HashSet();  //this set is used for selection
	
	/**
	 * Source of ctype and of the read/write flag checked in getView; the constructor dereferences
	 * it, so it must not be null.
	 */
	private Element element = null;
	
	public CtrlItemAdapter(Context context, List cmds,Element element){
		this.items = cmds;
		this.context = context;
		this.ctype = element.getCtype();
		this.element = element;
	}
	
	@Override
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		// Redraws the grid so getView can hide the tile now at that position.
		notifyDataSetChanged();
	}

	@Override
	public void swapItems(int sourceIndex, int targetIndex) {
		
		// Both entries are read before the swap, so each set's ids are stored against the other's
		// index; dragging index 0 onto 3 stores 3 for every id of the first set and 0 for every id
		// of the second, then swaps the entries.
		CommandSet source = (CommandSet) this.items.get(sourceIndex);
		CommandSet target = (CommandSet) this.items.get(targetIndex);
		
		SmartService service = VhomeApplication.getInstance().getSmartService();
		// Without the service the new order is not stored, but the in-memory swap below still
		// happens.
		if(service !=null){
			ArrayList<String> sources = source.getIds();
			for(String value:sources){
				service.setStoredValueWithType(source.getNid(), source.getOid(), value, source.getDtype(), targetIndex);
			}
			ArrayList<String> targets = target.getIds();
			for(String value:targets){
				service.setStoredValueWithType(target.getNid(), target.getOid(), value, target.getDtype(), sourceIndex);
			}
		}
		Collections.swap(items, sourceIndex, targetIndex);
	}
	
	/**
	 * Keys are matched in getView against CommandUtils.buildKeyFromInfo for single commands and by
	 * nid/oid prefix for grouped ones.
	 */
	public void addSelectedKey(String key){
		selectedKeys.add(key);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the grid to show the new list.
	 */
	public void setItems(List items){
		this.items = items;
	}
	
	public void setSelectMode(boolean flag){
		this.selectMode = flag;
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
	public View getView(int position, View convertView, ViewGroup parent){
		
		// A fresh view is inflated on every call and convertView is not reused, so the INVISIBLE
		// state set for a dragged tile never carries over to another position.
		View v=LayoutInflater.from(context).inflate(R.layout.grid_item, null);
		
		//1.Get Item associated view
		ImageView icon = (ImageView) v.findViewById(R.id.item_image);
		
		//2.Get SubItem from items First.
		CommandSet cmd = (CommandSet) items.get(position);
		String cmdType = cmd.getOid();
		String elemName = cmd.getElemName();
		String key = CommandUtils.buildKeyFromInfo(cmd);
		
		//3.set icon with newly cmdType，
		if(SmartHomeManager.loaded){
			// In select mode every tile is a label bitmap, whatever icon exists, and only
			// selection status drives the grey state.
			if(selectMode){
				//select current need selected.
				icon.setImageBitmap(IconResolver.createLabelBitmap(context, cmd.getDisplayName(), selectMode ,false));
				//Only Select Mode,shall show select grey status 
				if(!selectedKeys.contains(key)){
					ImageViewUtil.setGrayscale(icon, true);
				}else{
					ImageViewUtil.setGrayscale(icon, false);
				}
			}else{
				//Feature: 1. do selection  2. show the status of current element 
		        int id = IconResolver.getCmdIconIdByType(context, ctype, cmdType);
		        // 0 means no drawable was found for this command type; a set holding more than one
		        // id gets the label variant with the last flag true.
		        if(id == 0){
		        	if(cmd.getIds()!=null && cmd.getIds().size() >1 ){
		        		icon.setImageBitmap(IconResolver.createLabelBitmap(context, cmd.getDisplayName(), selectMode ,true));
		        	}else{
		        		icon.setImageBitmap(IconResolver.createLabelBitmap(context, cmd.getDisplayName(), selectMode ,false));
		        	}
		        }else{
		        	ImageViewUtil.setImageResourceOrClear(icon, id);
		        }
		        
		        // Status greying applies only when the element's rw flag is "1"; other elements
		        // show every tile in colour.
		        if(element.getRw().equals("1")){
		        	if(cmd.getIds()!=null && cmd.getIds().size() >1 ){
		        		boolean active = false;
		        		// A multi-id set counts as active if any selected key starts with its
		        		// joined nid and oid, so selecting one member of the group lights the
		        		// whole tile.
		        		for(String info:(Set<String>) selectedKeys){
		        			if( info != null && info.startsWith(CommandUtils.joinKey(cmd.getNid(), cmd.getOid()))){
		        				active =true;
		        			}
		        		}
		        		if(active){
		        			ImageViewUtil.setGrayscale(icon, false);
		        		}else{
		        			ImageViewUtil.setGrayscale(icon, true);
		        		}
		        	}else{
		        		if(!selectedKeys.contains(key)){
		        			ImageViewUtil.setGrayscale(icon, true);
		        		}else{
		        			ImageViewUtil.setGrayscale(icon, false);
		        		} 
		        	}
		        }else{
					//read only,not show status of icon
					ImageViewUtil.setGrayscale(icon, false);
		        }
			}
		}else{
	        // Before SmartHomeManager has loaded, no greying is applied; Cmd1 and Cmd3 types look
	        // icons up by element name as well, others by command type only.
	        int id = 0;
	        if(ctype!=null && (ctype.equals(Command.Cmd1.getValue()) || ctype.equals(Command.Cmd3.getValue()))){
		        id = IconResolver.getCmdIconId(context, ctype, cmdType, elemName);
	        }else{
	        	id = IconResolver.getCmdIconIdByType(context, ctype, cmdType);
	        }
			if(id == 0){
	        	if(cmd.getIds()!=null && cmd.getIds().size() >1 ){
	        		icon.setImageBitmap(IconResolver.createLabelBitmap(context, cmd.getDisplayName(), selectMode ,true));
	        	}else{
	        		icon.setImageBitmap(IconResolver.createLabelBitmap(context, cmd.getDisplayName(), selectMode ,false));
	        	}
	        }else{
		        ImageViewUtil.setImageResourceOrClear(icon, id);
	        }
		}

		//save data in tag
		icon.setTag(cmd);
		
		if(position == selectedPosition ){
			//invisible when dragging
			v.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

}
