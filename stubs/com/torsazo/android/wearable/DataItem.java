// Stand-in for the wearable SDK's DataItem: a path-addressed item of data shared between nodes.
package com.torsazo.android.wearable;

import android.net.Uri;
import android.os.Bundle;

public interface DataItem {
    Uri getUri();

    /** The item's DataMap as a Bundle. */
    Bundle getData();
}
