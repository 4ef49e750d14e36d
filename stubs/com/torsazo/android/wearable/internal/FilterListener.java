// Stand-in for the wearable SDK's FilterListener: a WearableListener with the intent filters it
// listens for.
package com.torsazo.android.wearable.internal;

import android.content.IntentFilter;

public interface FilterListener extends WearableListener {
    IntentFilter[] getFilters();
}
