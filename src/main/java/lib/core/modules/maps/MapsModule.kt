package lib.core.modules.maps

import androidx.fragment.app.Fragment
import app.feature.Feature
import map.region.MapRegion
import map.region.MapRegionRepository
import map.region.SqlMapRegionRepository

/**
 * The maps feature (MapBaseFragment): the store of map regions and the custom map providers the
 * product hands in (none by default).
 */
open class MapsModule(providers: List<CustomMapProvider> = emptyList()) : Feature {
    override val path: String = "/map"

    private val regions: MapRegionRepository by lazy { SqlMapRegionRepository() }
    private val customMapProviders = CustomMapProviders(providers)

    fun getMapRegionRepository(): MapRegionRepository = regions

    fun getCustomMapProviders(): CustomMapProviders = customMapProviders
}

class CustomMapProviders(private val providers: List<CustomMapProvider>) {
    fun getAll(): List<CustomMapProvider> = providers
}

/**
 * Shows a map region in its own fragment instead of the Google map.
 */
interface CustomMapProvider {
    fun canHandle(region: MapRegion): Boolean

    fun createFragment(region: MapRegion): Fragment
}
