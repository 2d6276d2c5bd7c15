/*
 * Reads the advertising ID and limit-ad-tracking flag straight from the Google Play services
 * advertising ID service over a raw Binder, without the Play services client library.
 * getAdvertisingIdInfo checks the thread and an installed package, then binds a connection object.
 * It blocks until that object's one-slot queue yields the service binder, wraps the binder in a
 * proxy that makes one transaction per value, and unbinds when done. The connection object is
 * single-use, and the whole call must run off the main thread.
 */
package com.draratix.android.sdk.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Helper class for retrieving the advertising ID.
 */
public final class AdvertisingIdClient {
    /**
     * Information class for advertising ID fields.
     */
    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        /**
         * Constructs an Info object.
         * @param adId
         * @param lateEnabled
         */
        Info(String adId, boolean lateEnabled) {
            this.id = adId;
            this.limitAdTrackingEnabled = lateEnabled;
        }

        /**
         * Gets the advertising ID.
         * @return the advertising ID
         */
        public final String getId() {
            return this.id;
        }

        /**
         * Gets whether limit ad tracking is enabled.
         * @return whether limit ad tracking is enabled
         */
        public final boolean isLimitAdTrackingEnabled() {
            return this.limitAdTrackingEnabled;
        }
    }

    /**
     * Gets the advertising ID information of the device.
     * @param context a valid context
     * @return Advertising ID Information
     * @throws IOException
     * @throws RemoteException
     * @throws InterruptedException
     */
    public static Info getAdvertisingIdInfo(Context context)
        throws IOException, RemoteException, InterruptedException {

        // The call blocks while waiting for the binder, and Android delivers ServiceConnection
        // callbacks on the main thread, so waiting there would stall the very callback that ends
        // the wait.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        try {
            PackageManager pm = context.getPackageManager();
            // Only checks that the package exists; a missing package becomes an IOException so
            // callers handle a single failure type.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("Google Play Services package not found");
        }

        final Info adInfo;
        AdvertisingIdServiceConnection connection = new AdvertisingIdServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            }
            // Blocks here until onServiceConnected hands the binder over through the connection's
            // queue.
            AdvertisingIdServiceProxy httpService = new AdvertisingIdServiceProxy(connection.getBinder());
            adInfo = new Info(httpService.getId(), httpService.isLimitAdTrackingEnabled());
        } finally {
            // Runs even when a transaction throws or the wait is interrupted, so the binding is
            // released on every path out of the try.
            context.unbindService(connection);
        }
        return adInfo;
    }

    /**
     * Hands the binder from the asynchronous connect callback to the thread waiting in getBinder;
     * each instance serves one caller.
     */
    private static final class AdvertisingIdServiceConnection implements ServiceConnection {
        boolean connected = false;
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException localInterruptedException) {
                // Ignore exception
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Ignore
        }

        public final IBinder getBinder() throws InterruptedException {
            // A second call throws, since the only queued binder was already taken and another
            // take would block.
            if (this.connected) {
                throw new IllegalStateException();
            }
            this.connected = true;
            return queue.take();
        }
    }

    /**
     * Each method builds a request Parcel headed by the service's interface token and sends it
     * with a fixed transaction code. It then rethrows any remote exception and reads the result
     * from the reply.
     */
    private static final class AdvertisingIdServiceProxy implements IInterface {
        private IBinder binder;

        public AdvertisingIdServiceProxy(IBinder pBinder) {
            this.binder = pBinder;
        }

        public final IBinder asBinder() {
            return binder;
        }

        public final String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // Must come before reading the result: it rethrows an exception the service wrote
                // into the reply.
                reply.readException();
                id = reply.readString();
            } finally {
                // Parcels come from a pool and are returned here on every path, including a failed
                // transaction.
                reply.recycle();
                data.recycle();
            }
            return id;
        }

        public final boolean isLimitAdTrackingEnabled() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(1);
                binder.transact(2, data, reply, 0);
                reply.readException();
                // The flag comes back as an int; any nonzero value means true, so 1 gives true and
                // 0 gives false.
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }
}
