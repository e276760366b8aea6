/*
 * An immutable snapshot taken when it is built: each property is assigned once from the
 * AppInfoProvider.AppInfoBuilder, so later reassignments on the builder do not reach an existing
 * AppInfo. All the properties after the stored ones are aliases that are read afresh from those
 * fields on every access. Several names lead to one field. For example, productId, clientCode,
 * pid, profileId, identifier and userKey all return productCode, and eventCode, databaseName and
 * appKey all return dbName.
 */
package app.component.shortcut

import com.pritelor.multievent.data.EventDTO

/**
 * A snapshot of the device, app and event information held by the [AppInfoProvider].
 */
class AppInfo(builder: AppInfoProvider.AppInfoBuilder) {
    val deviceId: String? = builder.deviceId
    val brand: String? = builder.brand
    val device: String? = builder.device
    val model: String? = builder.model
    val osVersion: String? = builder.osVersion
    val environment: String? = builder.environment
    val packageId: String? = builder.packageId
    val productVersion: String? = builder.productVersion
    val productCode: String? = builder.productCode
    val applicationVersion: Int = builder.applicationVersion
    val appCode: String? = builder.appCode
    /**
     * Unlike the other fields, baseUri has no declared type, so its type is whatever
     * builder.baseUri has.
     */
    val baseUri = builder.baseUri
    val dbName: String? = builder.dbName
    val eventDb: EventDTO? = builder.eventDb
    val scheduleDbVersion: Int = builder.scheduleDbVersion
    val clusterGroup: String? = builder.clusterGroup
    val attendeeDbVersion: String? = builder.attendeeDbVersion
    val attendeeGroupCode: String? = builder.attendeeGroupCode

    /**
     * The code of the current event: the name of its database.
     */
    val eventCode: String?
        get() = dbName

    // The names the request headers and services read.
    val appId: String? get() = appCode
    val productId: String? get() = productCode
    val platformVersion: String? get() = osVersion
    val build: Int get() = applicationVersion
    val clientCode: String? get() = productCode
    val scheduleDbVer: Int get() = scheduleDbVersion
    val attendeeDbVer: String? get() = attendeeDbVersion
    val cluster: String? get() = clusterGroup
    val pid: String? get() = productCode
    val profileId: String? get() = productCode
    val identifier: String? get() = productCode
    val databaseName: String? get() = dbName
    val appKey: String? get() = dbName
    val userKey: String? get() = productCode
    /**
     * title is null whenever eventDb is null.
     */
    val title: String? get() = eventDb?.title
    val event: EventDTO? get() = eventDb
    val currentEvent: EventDTO? get() = eventDb
    /**
     * The property build returns applicationVersion, but the function build() returns eventDb. The
     * property event and the function event() both return eventDb.
     */
    fun event(): EventDTO? = eventDb
    fun build(): EventDTO? = eventDb
}
