// Stand-in for the wearable SDK's WearableListener binder interface: a listener as the wearable
// service holds it across processes.
package com.torsazo.android.wearable.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface WearableListener extends IInterface {
    String DESCRIPTOR = "com.torsazo.android.wearable.internal.WearableListener";

    abstract class Stub extends Binder implements WearableListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The local listener behind the binder, or a proxy that holds a remote one. */
        public static WearableListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof WearableListener) {
                return (WearableListener) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements WearableListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
