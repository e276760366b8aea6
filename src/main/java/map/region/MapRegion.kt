package map.region

// Value object: as a data class it gets equality for free, and it is immutable
data class MapRegion(val serial: Long, val name: String?,
                     val tilesUrl: String?, 
                     val gpsLat: Double?,
                     val gpsLong: Double?,
                     val zoomLevel: Int?,
                     val showMainMap: Boolean,
                     val minZoom: Int?,
                     val maxZoom: Int?,
                     val sortOrder: Int?,
                     val subtitle: String?,
                     val oceanMap: Boolean,
                     val isDeepMap: Boolean,
                     val centreId: String?,
                     val meridianMapId: String?)
