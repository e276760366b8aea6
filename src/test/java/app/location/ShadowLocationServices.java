package app.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part (robolectric.properties): Play services' fused location client is its stand-in, FusedLocationStandIn (stubs/). */
@Implements(LocationServices.class)
public class ShadowLocationServices {
  @Implementation
  protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return FusedLocationStandIn.client();
  }
}
