package com.mellalor.satellitecompass;

import android.os.IInterface;

import com.google.android.gms.common.internal.BaseGmsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test shadow: a Play services client that is connected and hands out the given service. */
@Implements(BaseGmsClient.class)
public class ConnectedPlayServices {
    public static IInterface service;

    @Implementation
    protected IInterface getService() {
        return service;
    }
}
