/*
 * Stand-in for Google Play services' advertising-ID service, which can't be had here: a Binder that
 * answers the id request with the id that its caller gives it. register() makes Robolectric hand
 * it to a bindService call for the service's bind intent.
 */
package com.ellevio.stubs;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import static org.robolectric.Shadows.shadowOf;

public class StubAdidService extends Binder {

    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String id;

    public StubAdidService(String id) {
        this.id = id;
    }

    public void register(Application application) {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(PACKAGE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, PACKAGE + ".ads.identifier.service.AdvertisingIdService"), this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // Every transaction code gets the id string, even the limit-ad-tracking query, which the
        // advertising-ID service answers with a boolean.
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
