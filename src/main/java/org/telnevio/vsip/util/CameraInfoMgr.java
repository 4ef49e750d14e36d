/*
 * Manages IP camera entries through one shared instance. It persists them in shared preferences as
 * a Base64 string of a Java-serialized ArrayList, pushes each entry into the native video engine
 * by slot index, and records the camera type in use. Every change path ends in saveIpcCameraInfos,
 * which cleans, sorts, pushes, persists and then notifies listeners. The current camera index and
 * type are passed through to VsipTempConfigService.
 */
package org.telnevio.vsip.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.media.engine.av;
import org.telnevio.vsip.model.CameraInfo;
import org.telnevio.vsip.model.CameraType;
import org.telnevio.vsip.service.impl.VsipTempConfigService;

@SuppressLint("NewApi")
public class CameraInfoMgr {
	static private CameraInfoMgr sInstance;

	private static final String TAG = CameraInfoMgr.class.getCanonicalName();
	/**
	 * Set once the entries have been pushed to the engine by saveIpcCameraInfos or
	 * initIPCInfoToVie; while it is true, initIPCInfoToVie does nothing.
	 */
	private boolean mIsInitToVie = false;
	private Comparator<CameraInfo> mComparator = new Comparator<CameraInfo>() {

		@Override
		public int compare(CameraInfo lhs, CameraInfo rhs) {
			return lhs.id - rhs.id;

		}

	};

	private ArrayList mIpcInfos;
	
	private ArrayList listeners;

	private VsipTempConfigService mTempConfig;

	public interface ChangeListener {

		void onChange(CameraType newType);

	}

	public static CameraInfoMgr getInstance() {
		// The lock is taken only while no instance exists, and the inner check stops two threads
		// that both saw null from each creating one.
		if (sInstance == null) {
			synchronized (CameraInfoMgr.class) {
				if (sInstance == null) {
					sInstance = new CameraInfoMgr();
				}
			}
		}
		return sInstance;
	}

	private CameraInfoMgr() {
		mIpcInfos = loadIpcCameraInfos();
		mTempConfig = VsipTempConfigService.getInstance();

	}

	private ArrayList loadIpcCameraInfos() {
		ArrayList infos = null;
		String ipcinfo = SharedpreferencesUtil.getStringValue(
				"VSIP_IPC_CAMERA_INFO", "");
		// A missing or blank value, or any failure while decoding, reading or casting, yields an
		// empty list rather than null.
		if (ipcinfo == null || ipcinfo.trim().length() == 0) {
			infos = new ArrayList();
		} else {
			try {
				byte[] b = Base64.decode(ipcinfo, Base64.DEFAULT);
				ByteArrayInputStream bis = new ByteArrayInputStream(b);
				ObjectInputStream ois = new ObjectInputStream(bis);
				Object object = ois.readObject();
				infos = (ArrayList) object;
			} catch (Exception e) {
				infos = new ArrayList();
				e.printStackTrace();
			}
		}
		return infos;
	}

	private void notifyChangeListener(CameraType newType) {
		if (listeners != null) {
			for (Object l : listeners) {
				if (l != null) {
					((ChangeListener) l).onChange(newType);
				}
			}
		}
	}

	private void saveIpcCameraInfos(ArrayList ipcInfos) {
		// removeAll with a list holding one null drops every null entry, so the loop below can
		// dereference each element.
		if (ipcInfos.contains(null)) {
			ArrayList nullInfos = new ArrayList();
			nullInfos.add(null);
			ipcInfos.removeAll(nullInfos);
		}
		Collections.sort(ipcInfos, mComparator);
		
		int size = ipcInfos.size();
		// Slots follow sorted order: ids 7 and 3 put id 3 in slot 0 and id 7 in slot 1, and each
		// info's index records its slot.
		for (int i = 0; i < size; i++) {
			CameraInfo info = (CameraInfo) ipcInfos.get(i);
			av.ave_ViE_setIpc(i, info.ip + ":" + info.port,
					info.userName, info.password);
			info.type = CameraType.ipc;
			info.index = i;
		}
		mIsInitToVie = true;
		Log.d(TAG, "saveIpcCameraInfos():" + Arrays.toString(ipcInfos.toArray()));
		// ipc is chosen only when an entry exists and the first camera type is ipc; an empty list
		// always falls back to inner.
		if (size > 0 && getFirstCameraType() == CameraType.ipc) {
			setCameraType(CameraType.ipc);
		} else {
			setCameraType(CameraType.inner);
		}

		String ipcinfo = "";
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(ipcInfos);
			ipcinfo = new String(Base64.encode(bos.toByteArray(),
					Base64.DEFAULT));
		} catch (IOException e) {
			// A failed serialization persists an empty string, which loadIpcCameraInfos reads back
			// as an empty list.
			ipcinfo = "";
			e.printStackTrace();
		}
		SharedpreferencesUtil.setStringValue("VSIP_IPC_CAMERA_INFO", ipcinfo);
		// Listeners receive ipc even when the list is empty and the stored type was just set to
		// inner.
		notifyChangeListener(CameraType.ipc);
	}

	private void setCameraType(CameraType newType) {
		SharedpreferencesUtil.setIntValue("VSIP_CAMERA_TYPE", newType.swigValue());
	}

	public synchronized void addChangeListener(ChangeListener l) {
		if (listeners == null) {
			listeners = new ArrayList();
		}
		listeners.add(l);
	}

	/*
	 * 建议使用updateIpcCameraInfo(CameraInfo info)
	 */
	public synchronized long addIpcCameraInfo(CameraInfo info) {
		// Calls initAnDefaultId with the current list before appending, then returns the entry's
		// id as it stands after the save.
		info.initAnDefaultId(mIpcInfos);
		mIpcInfos.add(info);
		saveIpcCameraInfos(mIpcInfos);
		return info.id;
	}

	public synchronized int deleteIpcCameraInfoById(int id) {
		int result;
		CameraInfo info = getIpcCameraInfoById(id);
		// Returns 1 when an entry with this id was found and removed; otherwise returns 0 and logs
		// an error.
		if (info != null && mIpcInfos.remove(info)) {
			saveIpcCameraInfos(mIpcInfos);
			result = 1;
		} else {
			result = 0;
			Log.e(TAG, "deleteIpcCameraInfoById fail.. id=" + id + ";info="
					+ info);
		}
		return result;
	}

	public synchronized int deleteIpcCameraInfos() {
		// Returns the count before clearing; saving the empty list resets the camera type to inner
		// and still notifies listeners.
		int result = mIpcInfos.size();
		mIpcInfos.clear();
		saveIpcCameraInfos(mIpcInfos);
		return result;
	}

	public CameraType getCameraType() {
		return CameraType.swigToEnum(SharedpreferencesUtil.getIntValue("VSIP_CAMERA_TYPE",
				0));
	}

	public int getCurCameraIndex() {
		return mTempConfig.getCurCameraIndex();
	}

	public CameraType getCurCameraType() {
		return mTempConfig.getCurCameraType();
	}

	public CameraType getFirstCameraType() {
		return CameraType.swigToEnum(SharedpreferencesUtil.getIntValue("VSIP_CAMERA_TYPE_FIRST",
				0));
	}

	public synchronized CameraInfo getIpcCameraInfoById(int id) {
		int size = mIpcInfos.size();
		for (int i = 0; i < size; i++) {
			CameraInfo ipcInfo = (CameraInfo) mIpcInfos.get(i);
			if (ipcInfo != null && ipcInfo.id == id) {
				return ipcInfo;
			}
		}
		Log.e(TAG, "getIpcCameraInfoById return null.. id=" + id
				+ ";ipcInfos=" + Arrays.toString(mIpcInfos.toArray()));
		return null;
	}

	/*
	 * 建议修改中使用copyof 或 foreach eg:<code>
	 * ArrayList<CameraInfo> infos = getIpcCameraInfos();
	 * for(CameraInfo info:infos){
	 *    saveInfo(info); 
	 * }
	 * </code>
	 */
	public synchronized ArrayList getIpcCameraInfos() {
		ArrayList newArr = new ArrayList();
		// Only the list is copied; the entries are the same objects, so changing one alters stored
		// state without saving it or pushing it to the engine.
		newArr.addAll(mIpcInfos);
		return newArr;
	}

	public synchronized int getIpcCameraInfosSize() {
		return mIpcInfos.size();
	}

	public void initIPCInfoToVie() {
		if (mIsInitToVie == false) {
			synchronized (this) {

				// Pushes entries in their current list order, without sorting them or updating
				// their type and index.
				int size = mIpcInfos.size();
				for (int i = 0; i < size; i++) {
					CameraInfo info = (CameraInfo) mIpcInfos.get(i);
					av.ave_ViE_setIpc(i,
							info.ip + ":" + info.port, info.userName,
							info.password);
				}
				mIsInitToVie = true;
			}

		}
	}

	public synchronized void removeChangeListener(ChangeListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public void setCurCameraIndex(int curCameraIndex) {
		mTempConfig.setCurCameraIndex(curCameraIndex);
	}

	public void setCurCameraType(CameraType curCameraType) {
		mTempConfig.setCurCameraType(curCameraType);
	}

	public void setFirstCameraType(CameraType firstCameraType) {

		switch (firstCameraType) {
		// 只支持inner，ipc，不支持两个ipc并用...
		default:
		case inner: {
			setCameraType(CameraType.inner);
			break;
		}
		case ipc: {
			synchronized (this) {
				// Asking for ipc with no entries stores inner as the camera type, while
				// VSIP_CAMERA_TYPE_FIRST still records ipc.
				if (mIpcInfos.size() > 0) {
					setCameraType(CameraType.ipc);
				} else {
					setCameraType(CameraType.inner);
				}
				break;
			}
		}
		}

		SharedpreferencesUtil.setIntValue("VSIP_CAMERA_TYPE_FIRST",
				firstCameraType.swigValue());

	}

	public synchronized int updateIpcCameraInfo(CameraInfo info) {
		int updateResult = 0;
		CameraInfo oldInfo = getIpcCameraInfoById(info.id);
		// Returns 1 when the entry was added or changed, and 0 when an equal entry already exists;
		// a changed entry is copied into the existing object, so references to that object see the
		// new values.
		if (oldInfo == null) {
			updateResult = 1;
			Log.d(TAG, "updateIpcCameraInfo add info=" + info);
			mIpcInfos.add(info);
			saveIpcCameraInfos(mIpcInfos);
		} else if (!oldInfo.equals(info)) {
			updateResult = 1;
			Log.d(TAG, "updateIpcCameraInfo update info=" + info);
			oldInfo.copyFrom(info);
			saveIpcCameraInfos(mIpcInfos);
		} else {
			updateResult = 0;
		}
		return updateResult;
	}

}
