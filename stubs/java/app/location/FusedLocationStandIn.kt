package app.location

import android.location.Location
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy

/**
 * Stand-in for the fused location provider of Google Play services (a device service that Robolectric lacks): the host
 * hands it to the app as LocationServices' client (src/test/.../app/location/ShadowLocationServices.java, named in
 * robolectric.properties). It reports the location it is given: a location request gets it as its result on the
 * request's looper; with none given, no fix arrives.
 */
object FusedLocationStandIn {
    /** The device's position (null: no fix). */
    @Volatile var location: Location? = null

    @JvmStatic fun client(): FusedLocationProviderClient = Proxy.newProxyInstance(FusedLocationProviderClient::class.java.classLoader,
        arrayOf(FusedLocationProviderClient::class.java)) { self, m, a ->
        when {
            m.name == "equals" -> self === a[0]
            m.name == "hashCode" -> System.identityHashCode(self)
            m.name == "toString" -> "FusedLocationStandIn"
            else -> {
                val fix = location
                if (m.name == "requestLocationUpdates" && a[1] is LocationCallback && fix != null)
                    Handler(a[2] as Looper).post { (a[1] as LocationCallback).onLocationResult(LocationResult.create(listOf(fix))) }
                Tasks.forResult<Void>(null)
            }
        }
    } as FusedLocationProviderClient
}
