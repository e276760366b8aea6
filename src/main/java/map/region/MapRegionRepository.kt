/*
 * Contract for loading a single map region by its serial as a Single.
 */
package map.region

import io.reactivex.Single

interface MapRegionRepository {
    fun observeRegion(serial: Long): Single<MapRegion>
}
