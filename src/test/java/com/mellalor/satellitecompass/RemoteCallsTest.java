/*
 * Tests TaggedHolder.accept against two Play services clients whose remote side is faked. Each
 * test stores a fake in the static ConnectedPlayServices.service, builds a client, calls accept
 * with a tag, a payload and a TaskCompletionSource, then checks what reached the fake and how the
 * task ended. Tag 4 sends TelemetryData through a raw Binder. Tag 5 sends a
 * LocationSettingsRequest through a dynamic proxy, whose captured callback the test fires by hand.
 * Because the service field is shared static state, each test sets it before constructing its
 * client.
 */
package com.mellalor.satellitecompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.internal.location.zzab;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.internal.location.zzv;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import app.curve.TaggedHolder;

/** TaggedHolder's remote calls, against a Play services client that is connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectedPlayServices.class, instrumentedPackages = "com.google.android.gms.common.internal")
public class RemoteCallsTest {
    /**
     * No-op connection callbacks given to both clients; the tests make their calls directly rather
     * than reacting to connection events.
     */
    static final ConnectionCallbacks CONNECTED = new ConnectionCallbacks() {
        @Override
        public void onConnected(android.os.Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    };

    @Test
    public void telemetryIsWrittenToTheServiceAsAOneWayCall() throws Exception {
        // Arrays serve as mutable slots because the anonymous Binder can capture only effectively
        // final locals; call holds the transaction code first and the flags second.
        Parcel[] sent = new Parcel[1];
        int[] call = new int[2];
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                call[0] = code;
                call[1] = flags;
                // Reads must follow the writer's order: the interface token, then the int 1
                // written before a non-null parcelable, then the TelemetryData itself; any other
                // order would misparse the payload.
                data.enforceInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
                assertEquals(1, data.readInt());
                TelemetryData telemetry = TelemetryData.CREATOR.createFromParcel(data);
                // 42 matches the first constructor argument of the TelemetryData passed to accept
                // below.
                assertEquals(42, telemetry.zaa());
                sent[0] = data;
                return true;
            }
        };
        // The constructor is not public, so reflection opens it to wrap the fake binder.
        Constructor<zai> service = zai.class.getDeclaredConstructor(IBinder.class);
        service.setAccessible(true);
        ConnectedPlayServices.service = service.newInstance(remote);
        zap client = new zap(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                ClientSettings.createDefault(RuntimeEnvironment.getApplication()), TelemetryLoggingOptions.zaa,
                CONNECTED, result -> { });
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new TaggedHolder(4, new TelemetryData(42, new ArrayList<>())).accept(client, done);
        assertTrue(sent[0] != null);
        assertEquals(1, call[0]);
        // FLAG_ONEWAY means the caller sent no reply parcel to wait on, yet the task still
        // succeeds.
        assertEquals(IBinder.FLAG_ONEWAY, call[1]);
        assertTrue(done.getTask().isSuccessful());
    }

    @Test
    public void locationSettingsAreCheckedAndTheResultCompletesTheTask() throws Exception {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build()).build();
        Object[] asked = new Object[2];
        // Every call on the proxy returns null; only zzD records its two arguments, the request
        // and the callback that later completes the task.
        ConnectedPlayServices.service = (IInterface) Proxy.newProxyInstance(zzv.class.getClassLoader(),
                new Class<?>[]{zzv.class}, (proxy, method, args) -> {
                    if (method.getName().equals("zzD")) {
                        asked[0] = args[0];
                        asked[1] = args[1];
                    }
                    return null;
                });
        zzdz client = new zzdz(RuntimeEnvironment.getApplication(), Looper.getMainLooper(),
                ClientSettings.createDefault(RuntimeEnvironment.getApplication()), CONNECTED, result -> { });
        TaskCompletionSource<LocationSettingsResponse> done = new TaskCompletionSource<>();
        new TaggedHolder(5, request).accept(client, done);
        assertSame(request, asked[0]);
        LocationSettingsResult result = new LocationSettingsResult(Status.RESULT_SUCCESS, null);
        ((zzab) asked[1]).zzb(result);
        assertTrue(done.getTask().isSuccessful());
        // The null settings states given to the result come back unchanged through the response.
        assertSame(null, done.getTask().getResult().getLocationSettingsStates());
    }
}
