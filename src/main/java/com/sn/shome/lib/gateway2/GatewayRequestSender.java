/*
 * Keeps one shared sender per process that holds the app Context and the "nexuc_preferences"
 * store, and turns each public *Async call into a task object run on its own new Thread. Every
 * task receives this sender as its owner and reads context, preferences, tag, getAppVersion,
 * getOsVersion and closeQuietly from it, so those members are what the tasks depend on. Calls
 * return at once, and results reach listeners from the task threads, as SetEpsTask does through
 * EventDispatcher2.
 */
package com.sn.shome.lib.gateway2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sn.shome.lib.call.ManagedComponent;
import com.sn.shome.lib.data.model.Action;
import com.sn.shome.lib.data.model.FloorArea;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.data.model.ScheduledTask;
import com.sn.shome.lib.service.callback.ConnectionListenerHub;
import com.sn.shome.lib.service.callback.StateListenerHub;
import com.sn.shome.lib.utils.PrefsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

public class GatewayRequestSender implements ManagedComponent {
	/**
	 * Read by tasks on their own threads, for localized strings and, through getAppVersion, the
	 * package manager.
	 */
	Context context;
	/**
	 * Shared settings store; SetEpsTask reads XMPP_SERVICE_NAME from it to build the nid
	 * parameter.
	 */
	SharedPreferences preferences;
	private StateListenerHub requestQueue;
	/**
	 * Created by the first getInstance call; later calls return it and ignore their Context
	 * argument.
	 */
	private static GatewayRequestSender instance; 
	static final String tag = GatewayRequestSender.class.getCanonicalName();
	
	/**
	 * Because registration happens here, the one instance is added to ConnectionListenerHub once,
	 * on the first getInstance call.
	 */
	private GatewayRequestSender(Context context) {
		this.context = context;
		ConnectionListenerHub.getInstance().addListener(this);
		requestQueue = StateListenerHub.getInstance();
		this.preferences = PrefsUtils.getPreferences("nexuc_preferences");
	}
	
	public static GatewayRequestSender getInstance(Context context) {
		if ( instance == null )
			instance = new GatewayRequestSender(context);
		
		return instance;
	}
	
	/**
	 * Null arguments are skipped and the reader is closed before the connection is disconnected.
	 * An IOException from closing is printed rather than thrown, so callers can use this in a
	 * finally block.
	 */
	void closeQuietly(HttpURLConnection conn,BufferedReader bReader) {
		try {
			if(bReader != null)
				bReader.close();
			if(conn != null)
				conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns this app's own versionName for the User-Agent header. NameNotFoundException
	 * propagates to the task, and SetEpsTask's catch-all turns it into a failure report.
	 */
	final String getAppVersion() throws PackageManager.NameNotFoundException {
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
		return info.versionName;
	}
	
	final String getOsVersion() {
		return android.os.Build.VERSION.RELEASE; 
	}
	
	
	/**
	 * Like every public method below, this starts an unpooled Thread per call, with no ordering
	 * between calls, and returns before the request runs.
	 */
	public void removeAsync(String action,String uid,String gwAddress) {
		new Thread(new GetEpsTimeTask(this,gwAddress,uid,action)).start();
	}
	
	public void loadInfoAsync(String action,ProjectInfo proInfo){
		new Thread(new AddColorLampTask(this,proInfo,action)).start();
	}

	
	public void postAsync(String manager,String preName,FloorArea floor, boolean type, String gwAddress) {
		new Thread(new VirtualSceneSaveTask(this,floor, type,preName,gwAddress)).start();
	}
	
	public void addAsync(String action,String uid, String relevateId, ScheduledTask epsInfo) {
		new Thread(new SetEpsTimeTask(this,uid,relevateId,epsInfo,action)).start();
	}

	public void deleteAsync(String action,String uid){
		new Thread(new GetColorLampListTask(this, uid,action)).start();
	}
	
	public void getAsync(String action,String uid,String epsId) {
		new Thread(new SetIrStudyTask(this,epsId,uid,action)).start();
	}
	
	public void renameAsync(String action,String uid) {
		new Thread(new GetTimersTask(this,uid,action)).start();
	}
	
	public void updateAsync(String action,String uid,String timer) {
		new Thread(new DeleteTimerTask(this,uid,timer,action)).start();
	}
	
	public void saveAsync(String manager,String preName,String gwAddress) {
		new Thread(new VirtualSceneListTask(this,preName,gwAddress)).start();
	}

	
	public void setProjectAsync(String action, String uid,String bId,String adId,String modId,String msgId,String dataload,String length) {
		new Thread(new EpsInfoTask(this,bId,adId,modId,msgId,dataload,length,action,uid)).start();
	}
	
	public void setNameAsync(String manager,String uid,String length,String gwAddress) {
		new Thread(new VirtualSceneDeleteTask(this,length,uid,gwAddress)).start();
	}
	
	/**
	 * relevateIds becomes SetEpsTask's list, and that task casts each of its elements to
	 * ActionItem.
	 */
	public void setEpsAsync(String action, String uid, String datalen,String offset,String data,List relevateIds) {
	new Thread(new SetEpsTask(this,uid,datalen,offset,data,relevateIds,action)).start();
	
	}
	
	public void queryAsync(String action,String uid,Action eps, boolean type) {
		new Thread(new TimerSetTask(this,type, uid, eps, action)).start();
	}
	
	public void addTimerAsync(String action,String uid,String iid){
		new Thread(new DeleteLampTask(this, uid, iid, action)).start();
	}
	
}
