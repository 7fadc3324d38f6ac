/*
 * Holder whose int kind decides what payload is and which methods apply to it. The payload can be
 * a two-level map of float arrays for getFloat, a view-group overlay for add and remove, a view
 * for setVisibility, a string for toString, or a Play services request run by accept. Each method
 * casts payload without checking kind, so callers must pair methods with the matching constructor.
 */
package app.curve;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.internal.location.zzaa;
import com.google.android.gms.internal.location.zzdz;
import com.google.android.gms.internal.location.zzv;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;
import java.util.HashMap;

public final class TaggedHolder implements RemoteCall<Api.AnyClient, Object>
{
    public static Method cachedGetMethod;
    public static boolean classChecked = false;
    public Object payload;
    public static Class cachedClass;
    public static boolean methodChecked = false;
    public static Method cachedSetMethod;
    public static boolean setMethodChecked = false;
    public final int kind;

    /**
     * Kind 7 leaves payload null; every other kind starts with an empty HashMap.
     */
    public TaggedHolder(int kind)
    {
        this.kind = kind;
        if(kind != 7)
        {
            payload = new HashMap();
        }
    }

    public TaggedHolder(ViewGroup viewGroup)
    {
        kind = 3;
        payload = viewGroup.getOverlay();
    }

    public TaggedHolder(LocationSettingsResult result)
    {
        kind = 6;
        payload = result;
    }

    public TaggedHolder(int kind, Object obj)
    {
        this.kind = kind;
        this.payload = obj;
    }

    /**
     * Reads payload[obj][s] and returns the first float of that array. A missing key, a null inner
     * map or array, or an empty array all give NaN. Example: {v: {"alpha": [0.5, 1]}} yields 0.5
     * for (v, "alpha").
     */
    public final float getFloat(Object obj, String s)
    {
        if(!((HashMap)payload).containsKey(obj))
        {
            return Float.NaN;
        }

        HashMap mapArg = (HashMap)((HashMap)payload).get(obj);

        if((mapArg != null) && mapArg.containsKey(s))
        {
            float[] value = (float[])mapArg.get(s);

            if(value == null)
            {
                return Float.NaN;
            }
            if(value.length > 0)
            {
                return value[0];
            }
        }

        return Float.NaN;
    }

    public final String toString()
    {
        // Kind 8 holds a String, so payload "x" prints as <x>; other kinds use Object.toString.
        switch(kind)
        {
            case 8:
                return "<" + (String)payload + ">";
        }

        return super.toString();
    }

    @Override
    public final void accept(Api.AnyClient apiClient, Object obj)
    {
        try
        {
            // Kind 4 sends telemetry; every other kind takes the location-settings path, which
            // needs payload to be a LocationSettingsRequest.
            switch(kind)
            {
                case 4:
                {
                    Parcelable telemetryData = (TelemetryData)payload;
                    BaseGmsClient client = (zap)apiClient;
                    TaskCompletionSource taskCompletionSource = (TaskCompletionSource)obj;
                    zai service = (zai)client.getService();
                    Parcel parcel = Parcel.obtain();

                    // Nullable parcelable written as a presence flag followed by its data, sent as a one-way call
                    parcel.writeInterfaceToken("com.google.android.gms.common.internal.service.IClientTelemetryService");
                    if(telemetryData == null)
                    {
                        parcel.writeInt(0);
                    }
                    else
                    {
                        parcel.writeInt(1);
                        telemetryData.writeToParcel(parcel, 0);
                    }

                    try
                    {
                        // Code 1 with flag 1, the one-way flag, so no reply parcel is needed. The
                        // finally recycles the parcel even if transact throws, and in that case
                        // the task never gets a result.
                        service.asBinder().transact(1, parcel, null, 1);
                    }
                    finally
                    {
                        parcel.recycle();
                    }
                    taskCompletionSource.setResult(null);
                    return;
                }

                default:
                {
                    LocationSettingsRequest locationsettingsrequest = (LocationSettingsRequest)payload;
                    BaseGmsClient client = (zzdz)apiClient;
                    TaskCompletionSource taskCompletionSource1 = (TaskCompletionSource)obj;
                    boolean flag = true;

                    if(locationsettingsrequest == null)
                    {
                        flag = false;
                    }
                    // A null request fails here with IllegalArgumentException, which the outer
                    // catch rethrows unchanged.
                    Preconditions.checkArgument(flag, "locationSettingsRequest can't be null");
                    ((zzv)client.getService()).zzD(locationsettingsrequest, new zzaa() {
                        @Override
                        public void zzb(LocationSettingsResult result) {
                            // The task gets the response on a successful status, otherwise an API
                            // exception built from the status.
                            TaskUtil.setResultOrApiException(result.getStatus(), new LocationSettingsResponse(result), taskCompletionSource1);
                        }
                    }, null);
                    return;
                }
            }
        }
        catch(Throwable throwable)
        {
            // rethrow always throws itself, so this throw never executes; it only tells the
            // compiler that the branch ends.
            throw rethrow(throwable);
        }
    }

    /**
     * payload must be a ViewGroupOverlay, as set by the ViewGroup constructor.
     */
    public final void add(View view)
    {
        ((ViewGroupOverlay)payload).add(view);
    }

    public final void remove(View view)
    {
        ((ViewGroupOverlay)payload).remove(view);
    }

    public final void reserveViewTransition(ViewGroup viewgroup, View view)
    {
    }

    /**
     * payload must be a View, which only the (kind, object) constructor can supply.
     */
    public final void setVisibility(int i)
    {
        ((View)payload).setVisibility(i);
    }

    // Rethrows checked exceptions (such as remote call failures) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so any Throwable, checked or not, propagates unchanged without
        // being wrapped.
        throw (T)thrown;
    }
}
