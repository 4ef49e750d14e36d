/*
 * Callback that hands a Bundle plus an untyped data object to its implementer.
 */
package com.sn.shome.app.callback;

import android.os.Bundle;

public interface BundleCallback {

	void onBundleData(Bundle bundle, Object data);

}
