package com.renvitro.app.core.volley.mediacache;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of MediaService's bitmap cache. The Stub serves callers in the service's own
 * process; a binder from another process gives no interface (asInterface returns null) and
 * MediaCacheUtil then keeps using its local cache.
 */
public interface Media extends IInterface {

    boolean hasBitmap(String url) throws RemoteException;

    boolean loadLocalBitmap(String thumUrl, String url, int imgSize) throws RemoteException;

    Bitmap getLocalBitmap(String url) throws RemoteException;

    ImuBitmap getNetBitmap(String url, boolean isAvatar) throws RemoteException;

    void putMediaCache(String url, Bitmap parcelBitmap, boolean isAvatar) throws RemoteException;

    abstract class Stub extends Binder implements Media {
        private static final String DESCRIPTOR = "com.renvitro.app.core.volley.mediacache.Media";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static Media asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof Media ? (Media) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
