/*
 * Default sink, created lazily by RemoteSearcher.getSink, that logs each command frame as hex text
 * under the "test" tag.
 */
package app.search.impl;

import app.aircontrol.HexUtil;
import app.search.SearchSink;

import android.util.Log;

class LogDataSink implements SearchSink.DataSink {
    final RemoteSearcher owner;

    LogDataSink(RemoteSearcher owner) {
        this.owner = owner;
    }

    @Override
    public void write(byte[] data) {
        Log.d("test", HexUtil.bytesToHex(data));
    }
}
