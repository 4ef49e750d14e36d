/*
 * Shows a swipeable gallery of pictures and fetches the full-size version of the current one on
 * demand. The host must supply the list, context, listener, picture info and starting index before
 * the view is created. onViewCreated wires up the gallery and adapter and starts a loader; the
 * loader's result fills the adapter and triggers a load of the current picture. Download callbacks
 * arrive through the Listeners2.EventListener methods and are posted as messages to
 * PicShowHandler, which updates the adapter, the pending set and the loading overlay. Swipes
 * update the labels at once, but the load is deferred until the gallery settles.
 */
package com.sn.shome.app.activity.picshow;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sn.shome.R;
import com.sn.shome.lib.entity.ChatSession;
import com.sn.shome.lib.call.ChatCountManager;
import com.sn.shome.lib.call.ChatManager;
import com.sn.shome.lib.service.SmartService;
import com.sn.shome.lib.service.callback.ListenerDispatcher;
import com.sn.shome.lib.service.callback.Listeners2;
import com.sn.shome.lib.utils.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PicShowFragment extends Fragment implements LoaderManager.LoaderCallbacks,Listeners2.EventListener{
	PicGallery gallery;
	PicAdapter adapter;
	LinearLayout loadingLayout = null;
	private String currentPath = null;
	List<ChatSession> pictureList = null;
	/**
	 * Position into both pictureList and the adapter. onSide clamps it to 0..size-1, and the
	 * delayed load rereads it from the gallery selection.
	 */
	int currentIndex =0;
	private Dialog dialog;
	private boolean autoScroll = false;
	Context context = null;
	private ChatManager cacheManager = null;
	private Listeners2.MessageSource listener;
	private JSONObject pictureInfo = null;
	private PictureViewActivity activity = null;
	private SmartService service = null;
	TextView fileNameView =null;
	TextView countView = null;
	private String savePath = null;
    public int progress;
    Toast toast = null;
    
    /**
     * The handler is created along with the fragment, so it is bound to the Looper of the
     * constructing thread. PicShowHandler reads and writes this fragment's package-level fields
     * directly.
     */
    private Handler handler = new PicShowHandler(this);
	/**
	 * Requires the adapter items to be set and currentIndex to be in range. If ChatCountManager
	 * already holds the path as pending, only the overlay is shown, so the same path is not
	 * requested twice. Otherwise pictureInfo and the path go to the listener, and results come
	 * back through the onNamed callbacks.
	 */
	final void loadCurrentPicture(){
		currentPath = (String)adapter.getItem(currentIndex);
		boolean res = ChatCountManager.getInstance(context).containsPending(currentPath);
		if(res){
			loadingLayout.setVisibility(LinearLayout.VISIBLE);
		}else{
			ListenerDispatcher.getInstance().dispatchMessage(pictureInfo, currentPath,listener);
		}

	}

	/**
	 * Needs a non-empty pictureList and fileNameView and countView already found, which
	 * onViewCreated does first. The label shows the last path segment of the session id and a
	 * 1-based count, e.g. index 2 of 7 shows "3 / 7".
	 */
	private void bindViews(View view){
		loadingLayout = (LinearLayout)view.findViewById(R.id.show_picture_watting);
		ChatSession session = pictureList.get(currentIndex);
		File value = new File(session.getSessionId());
		fileNameView.setText(value.getName());
		countView.setText((currentIndex + 1)+ " / " + pictureList.size());
		cacheManager  = ChatManager.getInstance(context);
	}
	
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Items must be set before setSelection so the gallery has a position to select; the current
	 * picture is then loaded.
	 */
	public void showPictures(Loader loader, List list) {
		adapter.setItems(list);
		gallery.setSelection(currentIndex);
		loadCurrentPicture();
	}
	
	public void setActivity(PictureViewActivity aty){
		this.activity =aty;
	}
	public void setService(SmartService service){
		this.service = service;
	}
    @Override
    public void onSide(Listeners2.Side side) {
    	if(side!=null){
	        if (side == Listeners2.Side.left){
	        	currentIndex --;
	        	if(currentIndex < 0){
	        		currentIndex = 0;
	        	}
	        }else if (side == Listeners2.Side.right){
	        	currentIndex ++;
	        	if(currentIndex >= pictureList.size()){
	        		currentIndex = pictureList.size()-1;
	        	}
	        }
	        String path = (String) adapter.getItem(currentIndex);
	        File value = new File(path);
	        fileNameView.setText(value.getName());
			countView.setText((currentIndex + 1)+ " / " + adapter.getCount());
    	}
    	loadingLayout.setVisibility(LinearLayout.GONE);
		// load the picture once the gallery has settled on a position
		handler.removeMessages(5);
		// Removing any queued what=5 first collapses rapid swipes into a single load, 500 ms after
		// the last swipe.
		Message message = new Message();
		message.what = 5;
		handler.sendMessageDelayed(message, 500);
    }

	public void setListener(Listeners2.MessageSource listener) {
		this.listener = listener;
	}
	 
	public void setSavePath(String path) {
		this.savePath = path;
	}

	@Override
	public void onNamedInt(String key, int value) {
		LogUtils.debug("Start PicDownload", "Path = " + key);
		Message msg = handler.obtainMessage(3);
		msg.obj = progress;
		msg.sendToTarget();
	}

	@Override
	public void onNamedString(String key, String value) {
		LogUtils.debug("Success PicDownload", "Path = " + value);
		Message msg = handler.obtainMessage(1);
		Map<String, String> result = new HashMap<String, String>();
		result.put("thumbPath", key);
		result.put("picPath", value);
		msg.obj =result;
		msg.sendToTarget();
	}

	@Override
	public void onNamedRemoved(String key, String value) {
		Message msg = handler.obtainMessage(2);
		Map<String, String> result = new HashMap<String, String>();
		result.put("path", key);
		result.put("msg", value);
		msg.obj =result;
		msg.sendToTarget();
	}
	public void setPictureList(List<ChatSession> pictureList) {
		this.pictureList = pictureList;
	}

	public void setPictureInfo(JSONObject object) {
		this.pictureInfo = object;
	}
	
	public void setAutoScroll(boolean value){
		this.autoScroll = value;
	}
    
    
    @Override
	public void onIntEvent(int value) {
		LogUtils.debug("Update PicDownload", "Progress = " + value);
		Message msg = handler.obtainMessage(0);
		msg.obj = value;
		msg.sendToTarget();
	}

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
    	return new PicListLoader(getActivity(), pictureList);
    }
    
    
    /**
     * A double tap on the selected ZoomImageView toggles its zoom: any scale above the minimum
     * returns to the minimum, otherwise it zooms to the maximum. Single taps are consumed with no
     * action.
     */
    private class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {  //图片缩放  
        	View view = gallery.getSelectedView();
			if (view instanceof ZoomImageView) {
				final ZoomImageView img = (ZoomImageView)view;
        		if (img.getScale() > img.getMiniZoom()) {
        			img.zoomTo(img.getMiniZoom());
        		} else {
        			img.zoomTo(img.getMaxZoom());
        		}
        	}
            return true;  
        }  

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
    }  
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated with a null parent, so the XML root's layout params are not resolved against
    	// the container.
    	View view = inflater.inflate(R.layout.view_picture, null);
    	return view;
    }

    @Override
    public void onDestroyView() {
    	if(dialog != null){
    		dialog.dismiss();
    	}
    	dialog = null;
    	super.onDestroyView();
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
    	showPictures(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        adapter.setItems(null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	gallery = (PicGallery)view.findViewById(R.id.pic_gallery);
    	fileNameView = (TextView)view.findViewById(R.id.show_picture_fileName);
    	countView = (TextView)view.findViewById(R.id.show_picture_count);
    	gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setDetector(new GestureDetector(getActivity(), new ZoomGestureListener()));  
    	adapter = new PicAdapter(getActivity());
        gallery.setAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    	if(pictureList != null && pictureList.size()>0){
    		bindViews(view);
    	}
    }
}
