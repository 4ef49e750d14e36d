/*
 * Wraps a HashMap and reports each put and remove to observers, passing the affected Map.Entry to
 * setChangedAndNotifyObservers. When watchValueChanged is true, the map also observes any
 * Observable value it stores and relays that value's notifications through update.
 */
package org.telnevio.vsip.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class VsipObservableHashMap extends VsipObservableObject implements Observer{
	private final HashMap mHashMap = new HashMap();
	private final boolean mWatchValueChanged;
	
	public VsipObservableHashMap(boolean watchValueChanged) {
		mWatchValueChanged = watchValueChanged;
	}
	
	public void clear() {
		mHashMap.clear();
	}

	public boolean containsKey(Object key) {
		return mHashMap.containsKey(key);
	}

	public Set entrySet() {
		return mHashMap.entrySet();
	}

	public Object get(Object key) {
		return mHashMap.get(key);
	}
	
	/**
	 * Returns the value at the given index in HashMap iteration order, which is not insertion
	 * order. A negative or too large position gives null.
	 */
	public Object getAt(int position) {
		  Iterator iterator = mHashMap.entrySet().iterator();

		  int count = 0;

		  while (iterator.hasNext()){
		    if (count == position) {
		      Map.Entry mapEntry = (Map.Entry) iterator.next();
		      return mapEntry.getValue();
		    }
		    iterator.next();
		    count++;
		  }

		  return null;
	}
	
	public boolean isEmpty() {
		return mHashMap.isEmpty();
	}

	public Object put(Object key, Object value) {
		// A null value is neither stored nor reported, so a null return can mean this or that
		// there was no previous value.
		if (value == null) return null;
		
		Object previous = mHashMap.put(key, value);
		
		if (mWatchValueChanged && (value instanceof Observable)) {
			((Observable)value).addObserver(this);
		}
		
		Iterator iterator = entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			if(entry.getKey().equals(key)) {
				super.setChangedAndNotifyObservers(entry);
			}
		}
		return previous;
	}

	public Object remove(Object key) {
		// The entry is found before removal so observers still receive it. A missing key produces
		// no notification.
		Map.Entry removed = null;
		Iterator iterator = entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry)iterator.next();
			if(entry.getKey().equals(key)) {
				removed = entry;
			}
		}
		
		Object previous = mHashMap.remove(key);
		
		if (mWatchValueChanged && previous != null && (previous instanceof Observable)) {
			((Observable) previous).deleteObserver(this);
		}
		
		if (removed != null) {
			super.setChangedAndNotifyObservers(removed);
		}
		
		return previous;
	}

	public int size() {
		return mHashMap.size();
	}
	
	public void update(Observable observable, Object data) {
		super.setChangedAndNotifyObservers(data);
	}

	public Collection values() {
		return mHashMap.values();
	}
	
}
