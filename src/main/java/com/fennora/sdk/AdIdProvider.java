/*
 * Reads the advertising id and the limit-ad-tracking flag by binding to the device's ad-id service
 * and making two raw binder calls. getAdInfo resolves the service, binds, and waits up to ten
 * seconds for the binder that onServiceConnected hands over through a one-slot queue. It then
 * calls readId and readLimitAdTracking on that binder and unbinds in finally. Connection callbacks
 * arrive on the main thread, so calling this on the main thread would block that delivery and end
 * in the timeout.
 */
package com.fennora.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the device's ad-id service. Call it off the main thread; null
 * when the device has no such service or it does not answer.
 */
public class AdIdProvider {
    /**
     * The action, package and interface token that identify the service and the interface the
     * transactions are made against.
     */
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String id;
        private final boolean limitAdTracking;

        AdInfo(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        /**
         * Ad tracking allowed by the user.
         */
        public boolean isEnabled() {
            // Inverts the stored flag: when the service reports limited tracking (true), this
            // returns false.
            return !limitAdTracking;
        }
    }

    public static AdInfo getAdInfo(Context context) {
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // No matching service on the device ends the lookup with null before any bind is tried.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        // Capacity one: the first binder is kept and a later offer is dropped rather than blocking
        // the callback thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        try {
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return null;
            }
            // Waits at most ten seconds; a service that never connects yields null.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            // Both reads use the same binder while still bound; any exception from them is caught
            // below and gives null.
            return new AdInfo(readId(binder), readLimitAdTracking(binder));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The unbind runs on every path after the bind attempt, and any error it raises is
            // swallowed so it cannot replace the result.
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Transaction code 1 with only the interface token; readException rethrows a remote failure
     * before the string is read.
     */
    private static String readId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Writes the token and an int 1, then makes transaction code 2; any non-zero int in the reply
     * counts as true.
     */
    private static boolean readLimitAdTracking(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
