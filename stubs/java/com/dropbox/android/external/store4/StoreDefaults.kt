// Stand-in for one class of the Store 4 library (com.dropbox.mobile.store:store4 4.0.5, which the build uses): the
// library's own StoreDefaults calls Duration.hours(Int), a Kotlin 1.5 API that today's Kotlin standard library no
// longer holds, so building any Store failed with NoSuchMethodError. Same defaults, written with today's Duration API;
// it comes before the library's copy on the class path.
package com.dropbox.android.external.store4

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours

@OptIn(kotlin.time.ExperimentalTime::class)
object StoreDefaults {

    val cacheTTL: Duration = 24.hours

    val cacheSize: Long = 100

    val memoryPolicy: MemoryPolicy<Any, Any> = MemoryPolicy.builder<Any, Any>()
        .setMaxSize(cacheSize)
        .setExpireAfterWrite(cacheTTL)
        .build()
}
