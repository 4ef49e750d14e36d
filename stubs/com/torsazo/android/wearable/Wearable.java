// Stand-in for the wearable SDK's Wearable entry point: its API and the Data, Message and Node APIs
// all lead to the in-process data layer (internal/LocalDataLayer) shared by the phone and the watch.
package com.torsazo.android.wearable;

import com.torsazo.android.common.api.Api;
import com.torsazo.android.wearable.internal.LocalDataLayer;

public class Wearable {
    public static final Api API = new Api(LocalDataLayer.FACTORY, new Api.NoOptions());
    public static final DataApi DataApi = LocalDataLayer.getInstance();
    public static final MessageApi MessageApi = LocalDataLayer.getInstance();
    public static final NodeApi NodeApi = LocalDataLayer.getInstance();
}
