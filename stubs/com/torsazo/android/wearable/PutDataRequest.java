// Stand-in for the wearable SDK's PutDataRequest: a data item to put, its uri and values.
package com.torsazo.android.wearable;

import android.net.Uri;
import android.os.Bundle;

public class PutDataRequest {
    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri uri;
    private final Bundle data;

    PutDataRequest(Uri uri, Bundle data) {
        this.uri = uri;
        this.data = data;
    }

    public Uri getUri() {
        return uri;
    }

    public Bundle getData() {
        return data;
    }
}
