/*
 * Keeps a priority-ordered list of session status observers and is itself an observer, forwarding
 * each status change to every registered observer in list order. The list is created on the first
 * registration and re-sorted on each addition. It is read and written only while holding one lock
 * object, so registration, removal and notification never interleave.
 */
package org.telnevio.vsip.sip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.telnevio.vsip.events.VsipInviteEventArgs;
import org.telnevio.vsip.util.Log;

public final class SessionStatusMgr extends SessionStatusObserver {
	
	final public static int DEF_PRIORITY = 0;

	private static final String TAG = SessionStatusMgr.class.getCanonicalName();

	private final Object mObsetversLock = new Object();
	private ArrayList<SessionStatusObserver> mObservers;

	/**
	 * Orders by ascending priority, then by earlier add time. For example, priorities 0 and 5 give
	 * 0 - 5 = -5, so the observer with priority 0 is notified first.
	 */
	private Comparator<SessionStatusObserver> mPriorityComp = new Comparator<SessionStatusObserver>() {

		@Override
		public int compare(SessionStatusObserver lhs,
				SessionStatusObserver rhs) {
			int result = lhs.priority - rhs.priority;
			if(result == 0){
				result = (int)(lhs.addTime - rhs.addTime);
			}
			return result;
		}
	};

	private String allObserversToString(){
		StringBuffer sb = new StringBuffer("==========All Observers=========\n");
		Iterator it = mObservers.iterator();
		while(it.hasNext()){
			sb.append(((SessionStatusObserver)it.next()) + "\n");
		}
		return sb.toString();
	}

	private SessionStatusMgr(){
	}

	public static SessionStatusMgr getInstance(){
		return SessionStatusMgrHolder.INSTANCE;
	}

	/**
	 * The Singleton pattern
	 * 
	 */
	private static final class SessionStatusMgrHolder{		
		private static final SessionStatusMgr INSTANCE = new SessionStatusMgr(); 
	}


	/**
	 * Add an observer with DEF_PRIORITY level.
	 * @param observer
	 */
	public void addObserver(SessionStatusObserver observer){
		addObserver(observer, DEF_PRIORITY);
	}

	/**
	 * Add an observer with a specific priority level.
	 * A lower priority value lets the observer be notified earlier.
	 * @param observer
	 * @param priority
	 */
	public void addObserver(SessionStatusObserver observer, int priority){
		synchronized (mObsetversLock){
			if(mObservers == null){
				mObservers = new ArrayList<SessionStatusObserver>();
			}
			// An observer already present (matched by equals) is left unchanged and keeps its
			// first priority and add time.
			if(mObservers.indexOf(observer) < 0){
				mObservers.add(observer);
				observer.priority = priority;
				observer.addTime = System.currentTimeMillis();
				//按优先级排序
				Collections.sort(mObservers, mPriorityComp);
			}
			Log.d(TAG, allObserversToString());
		}
	}

	public boolean removeObserver(SessionStatusObserver observer){
		boolean result = false;
		synchronized (mObsetversLock){
			if(mObservers != null){
				// Returns false when nothing was ever added or when the observer is not
				// registered.
				if(mObservers.indexOf(observer) >= 0){
					result = mObservers.remove(observer);
				}
			}			
		}
		return result;
	}

	@Override
	public void onStatusChange(VsipInviteEventArgs e) {

		// Callbacks run on the caller's thread while the lock is held.
		synchronized (mObsetversLock){
			if(mObservers != null){
				for(SessionStatusObserver observer : mObservers){
					observer.onStatusChange(e);
				}
			}
		}
	}

}
