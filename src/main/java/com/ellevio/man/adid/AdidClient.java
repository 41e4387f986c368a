/*
 * getAdvertisingIdInfo binds the service and waits up to 10 seconds for the connection callback.
 * It then sends one binder transaction headed by the interface token, reads the id as the reply's
 * string, and unbinds on every path after a successful bind. The binder passes from the callback
 * to the calling thread through a one-element array, and the latch's countDown after the store
 * makes it visible to the waiting thread.
 */
package com.ellevio.man.adid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising ID from Google Play services' advertising-ID service: binds it and asks
 * it over the binder. Blocks, so it must be called off the main thread.
 */
public class AdidClient {

	/**
	 * Action, package, descriptor and transaction code must all match the service's interface.
	 */
	private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String PACKAGE = "com.google.android.gms";
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;

	public static final class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * @throws Exception when the service is not there or does not answer
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		final IBinder[] service = new IBinder[1];
		final CountDownLatch connected = new CountDownLatch(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service[0] = binder;
				connected.countDown();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(ACTION).setPackage(PACKAGE);
		// With no matching service nothing is bound, so this throws before the try and
		// unbindService is never reached.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("advertising-ID service not found");
		}
		try {
			if (!connected.await(10, TimeUnit.SECONDS) || service[0] == null) {
				throw new IllegalStateException("advertising-ID service not connected");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				service[0].transact(TRANSACTION_GET_ID, data, reply, 0);
				// Rethrows any exception the service wrote into the reply before the id is read.
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				data.recycle();
				reply.recycle();
			}
		} finally {
			context.unbindService(connection);
		}
	}
}
