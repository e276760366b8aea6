package com.selbero.azimov.map

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.internal.zzar
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.internal.maps.zzx
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.VisibleRegion
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the map renderer of Google Play services (a device service that Robolectric lacks): the host (TestController,
 * under the tests and the start command) installs it at start in the place the maps AAR (18.0.x) keeps for its loaded
 * renderer and initializes the maps library with it, so SupportMapFragment.getMapAsync and MapView hand the app a real
 * GoogleMap whose calls land here, and BitmapDescriptorFactory and CameraUpdateFactory work. It keeps what the app puts
 * on the map: markers, tile overlays, the camera and the my-location layer.
 */
object MapHostStandIn {
    class Pin(options: MarkerOptions) {
        var position: LatLng = options.position
        var title: String? = options.title
        var snippet: String? = options.snippet
        var tag: Any? = null
        internal var delegate: Any? = null

        /** The app's Marker of this pin (as the map hands it to listeners). */
        val marker: Marker get() = Marker(delegate as zzx)
    }

    val markers = CopyOnWriteArrayList<Pin>()
    val overlays = CopyOnWriteArrayList<TileOverlayOptions>()
    var camera = CameraPosition(LatLng(0.0, 0.0), 2f, 0f, 0f)
    var myLocation = false
    private val map: IGoogleMapDelegate by lazy { proxy(IGoogleMapDelegate::class.java, null) }

    @JvmStatic fun install(context: Context) {
        markers.clear(); overlays.clear(); myLocation = false
        val renderer = Class.forName("com.google.android.gms.maps.internal.zzca").getDeclaredField("zzc")
        renderer.isAccessible = true
        renderer.set(null, proxy(Class.forName("com.google.android.gms.maps.internal.zzf"), null))
        MapsInitializer.initialize(context)
    }

    private fun <T> proxy(type: Class<T>, pin: Pin?): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type))
        { self, m, args -> answer(self, m, args ?: emptyArray(), pin) })

    private fun answer(self: Any, m: Method, a: Array<Any?>, pin: Pin?): Any? {
        when (m.name) {
            "equals" -> return self === a[0]
            "hashCode" -> return System.identityHashCode(self)
            "toString" -> return "MapHostStandIn." + m.declaringClass.simpleName
            "asBinder" -> return null
        }
        if (pin != null) return marker(pin, self, m.name, a) ?: empty(m, a)
        when (m.name) {
            "onCreateView" -> return ObjectWrapper.wrap(FrameLayout((ObjectWrapper.unwrap(a[0] as IObjectWrapper) as LayoutInflater).context))
            "getMapAsync" -> { (a[0] as zzar).zzb(map); return null }
            "addMarker" -> return Pin(a[0] as MarkerOptions).let { pin -> proxy(m.returnType, pin).also { pin.delegate = it; markers.add(pin) } }
            "addTileOverlay" -> overlays.add(a[0] as TileOverlayOptions)
            "getCameraPosition" -> return camera
            "moveCamera", "animateCamera", "animateCameraWithCallback", "animateCameraWithDurationAndCallback" ->
                move(ObjectWrapper.unwrap(a[0] as IObjectWrapper) as List<*>)
            "getVisibleRegion" -> camera.target.let { c ->
                val b = LatLngBounds(LatLng(c.latitude - .01, c.longitude - .01), LatLng(c.latitude + .01, c.longitude + .01))
                return VisibleRegion(b.southwest, LatLng(b.southwest.latitude, b.northeast.longitude),
                    LatLng(b.northeast.latitude, b.southwest.longitude), b.northeast, b)
            }
            "clear" -> markers.clear()
            "setMyLocationEnabled" -> myLocation = a[0] as Boolean
        }
        return empty(m, a)
    }

    /** Marker delegate calls (the AAR's names): position, title, snippet, tag, remove. */
    private fun marker(pin: Pin, self: Any, name: String, a: Array<Any?>): Any? = when (name) {
        "zzi" -> pin.position
        "zzl" -> pin.title
        "zzk" -> pin.snippet
        "zzj" -> "m" + System.identityHashCode(pin)
        "zzg" -> System.identityHashCode(pin)
        "zzC" -> self === a[0]
        "zzh" -> ObjectWrapper::class.java.getMethod("wrap", Any::class.java).invoke(null, pin.tag)
        "zzx" -> { pin.tag = ObjectWrapper.unwrap(a[0] as IObjectWrapper); Unit }
        "zzy" -> { pin.title = a[0] as String?; Unit }
        "zzw" -> { pin.snippet = a[0] as String?; Unit }
        "zzu" -> { pin.position = a[0] as LatLng; Unit }
        "zzn" -> { markers.remove(pin); Unit }
        "zzG" -> true
        else -> null
    }?.takeUnless { it == Unit }

    /** A camera update is the list of its factory call's arguments (see [empty]). */
    private fun move(update: List<*>) {
        var target = camera.target
        var zoom = camera.zoom
        for (value in update) when (value) {
            is LatLng -> target = value
            is CameraPosition -> { target = value.target; zoom = value.zoom }
            is LatLngBounds -> target = value.center
            is Float -> zoom = value
        }
        camera = CameraPosition(target, zoom, 0f, 0f)
    }

    private fun empty(m: Method, a: Array<Any?>): Any? = when (val r = m.returnType) {
        IObjectWrapper::class.java -> ObjectWrapper.wrap(a.toList())
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Float.TYPE -> 0f
        java.lang.Double.TYPE -> 0.0
        java.lang.Long.TYPE -> 0L
        else -> if (r.isInterface) proxy(r, null) else null
    }
}
