/*
 * Asks a remote update endpoint whether a newer schedule database exists and turns the JSON reply
 * into a CheckResult for the DatabaseService base class. checkForUpdate accepts only a
 * DatabaseVersion or null as the current version, adds the device language to the product id, and
 * rejects failed or bodiless HTTP replies with HttpDatabaseUpdateError. The reply's type chooses
 * the branch. A changelist reply yields a Diff, a sqlite reply yields a Full, and any other type,
 * including the default nochange, yields UpToDate. Both parsers build an OkHttp Request for the
 * content URL and wrap the parsed numeric version in a DatabaseVersion.
 */
package com.pritelor.database.schedule

import app.database.data.DatabaseHandle
import app.database.data.DatabaseService
import app.database.data.DatabaseService.CheckResult
import app.database.error.HttpDatabaseUpdateError
import app.database.error.InvalidVersionDatabaseUpdateError
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import java.util.Locale

class ScheduleDatabaseService(
    private val baseUrl: String,
    okHttpClient: OkHttpClient
) : DatabaseService(okHttpClient) {

    interface UpdateApi {
        @GET("v1/admin/product/database/get-updates/")
        suspend fun getUpdates(
            @Query("pid") pid: String,
            @Query("version") version: String?
        ): Response<ScheduleUpdateResponse>
    }

    /**
     * Defaults apply when a key is absent from the JSON; msg has no default, so a missing msg
     * becomes null.
     */
    @JsonClass(generateAdapter = true)
    data class ScheduleUpdateResponse(
        val msg: String?,
        val version: String = "0.0",
        val status: String? = null,
        val type: String = "nochange",
        val content: String? = null,
        val size: Long = 0L,
        @Json(name = "error_code") val errorCode: Int? = null
    )

    /**
     * Built on first use, so Retrofit only rejects an unparseable baseUrl at the first update
     * check, not at construction.
     */
    private val api by lazy {
        Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(
                MoshiConverterFactory.create()
            )
            .build()
            .create(UpdateApi::class.java)
    }

    override suspend fun checkForUpdate(pid: String, version: DatabaseHandle.DatabaseMode?): CheckResult {
        // A non-null version of any other DatabaseMode subtype throws before any network call is
        // made.
        val version = if (version is DatabaseVersion || version == null) version else throw InvalidVersionDatabaseUpdateError(
            message = "Invalid version type"
        )
        // The product id is localized with the device language
        val result = api.getUpdates(pid = "${pid}_${Locale.getDefault().language}", version = version?.toString())
        val body = result.body()
        if (!result.isSuccessful || body == null) {
            // A successful reply without a body is treated the same as a non-2xx status.
            throw HttpDatabaseUpdateError(body?.errorCode ?: result.code(), body?.msg)
        }
        // Matching is exact and case-sensitive, so an unrecognised type means no update rather
        // than an error.
        return when (body.type) {
            "changelist" -> parseChangelist(body, result)
            "sqlite" -> parseSqlite(body, result)
            else -> CheckResult.UpToDate
        }
    }

    @Throws(HttpDatabaseUpdateError::class)
    private fun parseChangelist(response: ScheduleUpdateResponse, httpResponse: Response<ScheduleUpdateResponse>): CheckResult {
        // A missing or unparseable content URL is reported with the HTTP status and reason phrase,
        // because the reply gives no error text for it.
        val url = response.content ?: throw HttpDatabaseUpdateError(
            httpResponse.code(), httpResponse.message()
        )
        val parsedUrl = url.toHttpUrlOrNull() ?: throw HttpDatabaseUpdateError(httpResponse.code(), httpResponse.message())
        val request = Request.Builder().url(parsedUrl).build()
        // Changelist versions look like "<prefix>-<number>"
        val splitted = response.version.split("-", limit = 2)
        if (splitted.size != 2) throw HttpDatabaseUpdateError(httpResponse.code(), httpResponse.message())
        // Example: "v-42" splits into "v" and "42" and gives 42. "42" alone gives one part and
        // throws. With limit 2, "a-1-2" keeps "1-2" as the number, which fails toLongOrNull and
        // throws.
        val version = splitted[1].toLongOrNull() ?: throw HttpDatabaseUpdateError(httpResponse.code(), httpResponse.message())
        return CheckResult.Diff(DatabaseVersion(version), response.size, request)
    }

    private fun parseSqlite(response: ScheduleUpdateResponse, httpResponse: Response<ScheduleUpdateResponse>): CheckResult {
        val url = response.content ?: throw HttpDatabaseUpdateError(
            response.errorCode ?: httpResponse.code(), "Invalid content url"
        )
        val parsedUrl = url.toHttpUrlOrNull() ?: throw HttpDatabaseUpdateError(
            response.errorCode ?: httpResponse.code(), "Invalid content url"
        )
        // sqlite versions are decimal strings cut toward zero: "12.7" gives 12 and the default
        // "0.0" gives 0. A non-number such as "1.2.3" throws.
        val version = response.version.toDoubleOrNull()?.toLong() ?: throw HttpDatabaseUpdateError(
            response.errorCode ?: httpResponse.code(),
            "Invalid version"
        )
        val request = Request.Builder().url(parsedUrl).build()
        // size passes through unchanged and is 0 when the reply omits it.
        return CheckResult.Full(DatabaseVersion(version), response.size, request)
    }
}
