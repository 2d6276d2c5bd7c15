/*
 * Fetches the device advertising ID and limit-ad-tracking flag by binding to a Play services
 * identifier service and making raw Binder transactions on it. getAdvertisingIdInfo must run off
 * the main thread because it blocks: it binds an AdvertisingIdConnection, waits on that
 * connection's one-slot queue until the system delivers the binder, wraps the binder in
 * AdvertisingIdProxy, makes two calls on it and then unbinds on every path.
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
 * This class provides access to the advertising ID if Google Play services is
 * available.  The advertising ID is a unique ID for each user but provide user
 * controls to enable users to opt-out of ads personalization.
 */
public final class AdvertisingIdClient {

    /**
     * Info about a Google Play advertising ID.
     * @see #getAdvertisingIdInfo
     */
    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        /**
         * Gets the Google Play advertising ID.
         */
        public final String getId() {
            return advertisingId;
        }

        /**
         * @return Whether the user has limit ad tracking enabled.
         */
        public final boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * If Google Play services is available, returns a Google Play advertising ID provider.
     * Throws exceptions due to connection or SDK issues.
     * <p>
     * Cannot be called from the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException, RemoteException, InterruptedException {
        // Service connection callbacks arrive on the main thread, so blocking that thread in
        // getBinder below would wait forever.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        try {
            // Only checks that the package is installed; flags 0 asks for no extra info, and a
            // missing package is turned into an IOException.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IOException("Google Play Services package not found");
        }

        AdvertisingIdConnection connection = new AdvertisingIdConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // A true result means the bind was accepted, not that the binder has arrived yet;
            // getBinder waits for that.
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                AdvertisingIdProxy proxy = new AdvertisingIdProxy(connection.getBinder());
                return new Info(proxy.getAdvertisingId(), proxy.readLimitAdTracking());
            } else {
                throw new IOException("Google Play connection failed");
            }
        } finally {
            // Runs after success, after a false bindService result and after any exception, so the
            // connection is released on every path.
            context.unbindService(connection);
        }
    }

    private static final class AdvertisingIdConnection implements ServiceConnection {
        /**
         * Set by the first getBinder call so that a second call throws instead of blocking on an
         * empty queue.
         */
        boolean connected;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private AdvertisingIdConnection() {
            this.connected = false;
            // Capacity 1 holds the single binder passed from the connection callback to the
            // waiting caller.
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        public final void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Hands the binder to the thread blocked in getBinder's take.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
                ;
            }
        }

        public final void onServiceDisconnected(ComponentName name) {
        }

        /** Waits for the service binder; may only be taken once. */
        public final IBinder getBinder() throws InterruptedException {
            if (this.connected) {
                throw new IllegalStateException();
            } else {
                this.connected = true;
                // Blocks until onServiceConnected has put the binder; an interrupt reaches
                // getAdvertisingIdInfo as InterruptedException.
                return this.binderQueue.take();
            }
        }
    }

    private static final class AdvertisingIdProxy implements IInterface {
        private IBinder binder;

        public AdvertisingIdProxy(IBinder binder) {
            this.binder = binder;
        }

        public final IBinder asBinder() {
            return this.binder;
        }

        /**
         * Transaction code 1 sends only the interface token; the reply starts with an exception
         * header, which readException rethrows, followed by the ID string.
         */
        public final String getAdvertisingId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String interfaceToken;
            try {
                interfaceToken = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
                data.writeInterfaceToken(interfaceToken);
                this.binder.transact(1, data, reply, 0);
                reply.readException();
                // The same variable is reused to hold the ID string read from the reply.
                interfaceToken = reply.readString();
            } finally {
                // Parcels are obtained from a pool and are returned here even when transact or
                // readException throws.
                reply.recycle();
                data.recycle();
            }

            return interfaceToken;
        }

        public final boolean readLimitAdTracking() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean limitAdTracking;
            try {
                String interfaceToken = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
                data.writeInterfaceToken(interfaceToken);
                // Transaction 2 carries an extra int argument of 1 after the interface token.
                data.writeInt(1);
                this.binder.transact(2, data, reply, 0);
                reply.readException();
                // Any non-zero reply int means limit ad tracking is on; for example 1 gives true
                // and 0 gives false.
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return limitAdTracking;
        }
    }
}
