// Stand-in for the wearable SDK's ResultCallback: the name the watch and phone code use for the
// SDK's ResultListener.
package com.torsazo.android.common.api;

public interface ResultCallback<R extends Result> extends ResultListener<R> {
}
