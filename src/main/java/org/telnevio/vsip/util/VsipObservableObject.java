/*
 * Observable.notifyObservers does nothing unless setChanged was called first, so this call does
 * both in that order.
 */
package org.telnevio.vsip.util;

import java.util.Observable;

/**
 * An Observable that marks itself changed and notifies in one call.
 */
public class VsipObservableObject extends Observable {
	public void setChangedAndNotifyObservers(Object data) {
		setChanged();
		notifyObservers(data);
	}
}
