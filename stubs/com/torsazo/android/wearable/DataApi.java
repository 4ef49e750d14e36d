// Stand-in for the wearable SDK's DataApi: puts data items and registers listeners for them.
package com.torsazo.android.wearable;

import com.torsazo.android.common.api.PendingResult;
import com.torsazo.android.common.api.Result;
import com.torsazo.android.common.api.TorsazoApiClient;

public interface DataApi {
    PendingResult<DataItemResult> putDataItem(TorsazoApiClient client, PutDataRequest request);

    void addListener(TorsazoApiClient client, DataListener listener);

    void removeListener(TorsazoApiClient client, DataListener listener);

    interface DataItemResult extends Result {
    }

    interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }
}
