/*
 * Asks the attendee-list endpoint whether a newer database exists and turns the answer into a
 * PullResult for DatabaseService. checkForUpdate sends the local version, device language and user
 * token through the lazily built Retrofit API. On an error it reads the error payload. Otherwise
 * it picks a full SQLite download or a diff by the content URL's path and builds a signed download
 * Request with the user token attached. readResponse later derives an HMAC from a header of the
 * downloaded response.
 */
package com.pritelor.database.attendee

import android.content.Context
import app.database.data.DatabaseHandle
import app.database.data.DatabaseService
import app.database.data.DatabaseService.CheckResult as PullResult
import app.database.error.HttpDatabaseUpdateError
import app.database.error.InvalidVersionDatabaseUpdateError
import com.pritelor.core.user.UserManager
import com.pritelor.core.user.getCurrentUser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import com.selbero.azimov.R
import com.selbero.azimov.agenda.ParseUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Locale
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class AttendeeDatabaseService(
	private val context: Context,
	private val userManager: UserManager,
	private val baseUrl: String,
	okHttpClient: OkHttpClient
) : DatabaseService(
	okHttpClient
) {

	interface AttendeeUpdateApi {
		@GET("v1/attendee-list/get-updates")
		suspend fun getUpdates(
			@Query("version") version: String?,
			@Query("lang") lang: String,
			@Query("token") token: String?
		): Response<AttendeeUpdateResponse>
	}

	/**
	 * The same shape parses both success and error bodies; a missing "size" field becomes 0L, but
	 * an explicit JSON null stays null.
	 */
	@JsonClass(generateAdapter = true)
	data class AttendeeUpdateResponse(
		val msg: String?,
		val version: String? = null,
		val content: String? = null,
		val size: Long? = 0L,
		@param:Json(name = "schema_version") val schemaVersion: String? = null,
		@param:Json(name = "error_code") val errorCode: Int? = null
	)

	/**
	 * Built on first use, so the Retrofit instance exists only once checkForUpdate runs; it reuses
	 * the OkHttpClient also handed to the superclass.
	 */
	private val api : AttendeeUpdateApi by lazy {
		Retrofit.Builder()
			.client(okHttpClient)
			.baseUrl(baseUrl)
			.addConverterFactory(MoshiConverterFactory.create())
			.build()
			.create(AttendeeUpdateApi::class.java)
	}

	override suspend fun checkForUpdate(
		db: String,
		mode: DatabaseHandle.DatabaseMode?,
	): PullResult {
		// Any mode other than a DatabaseVersion is rejected here, before a network call is made;
		// null means no local database.
		if (mode != null && mode !is DatabaseVersion) throw InvalidVersionDatabaseUpdateError("Invalid version type")

		val currentMode = mode as? DatabaseVersion
		val response = api.getUpdates(currentMode?.toString(), Locale.getDefault().language, userManager.getCurrentUser()?.token)
		val body = response.body()
		// A successful response with an empty body is treated as an error too, which keeps body
		// non-null below.
		if (!response.isSuccessful || body == null) {
			val errorBody = body ?: parseErrorBody(response)
			// The server's error_code wins over the HTTP status. For example, a 403 whose payload
			// has error_code 12 throws with 12, while an unparseable payload throws with 403 and a
			// null message.
			throw HttpDatabaseUpdateError(errorBody?.errorCode ?: response.code(), errorBody?.msg)
		}
		// A missing or unparseable content URL yields null, which the when below reports as
		// UpToDate and not as an error.
		val contentUrl = body.content?.let { contentUrlString ->
			contentUrlString.toHttpUrlOrNull()
		}

		return when {
			contentUrl == null -> PullResult.UpToDate
			// "sqlite" is tested before "diff", so a path containing both, such as
			// /diff/db.sqlite, yields a full download.
			contentUrl.encodedPath.contains("sqlite") ->  buildSqliteResult(
				response = body,
				originResponse = response,
			)
			contentUrl.encodedPath.contains("diff") -> buildDiffResult(
				response = body,
				originResponse = response,
			)
			else -> PullResult.UpToDate
		}
	}

	/**
	 * Uses a fresh Moshi instance, and use closes the error body. Malformed JSON gives null
	 * instead of throwing.
	 */
	private fun parseErrorBody(response: Response<AttendeeUpdateResponse>): AttendeeUpdateResponse? =
		response.errorBody()?.use { errorBody ->
			runCatching {
				Moshi.Builder().build().adapter(AttendeeUpdateResponse::class.java).fromJson(errorBody.source())
			}.getOrNull()
		}

	/**
	 *
	 * Receives the database version info from the Request [response], returning a [PullResult] in the form of
	 * [PullResult.Full] with the version info, the size and a request for the database file
	 *
	 * @see PullResult.Full
	 *
	 */
	private fun buildSqliteResult(
		response: AttendeeUpdateResponse,
		originResponse: Response<AttendeeUpdateResponse>,
	): PullResult {
		// The URL is parsed again because only the raw string is passed in; failures report
		// error_code, or the HTTP status if it is absent.
		val contentUrl = response.content?.let { content ->
			content.toHttpUrlOrNull()
		} ?: throw HttpDatabaseUpdateError(response.errorCode ?: originResponse.code(), "Invalid content url")

		val version = DatabaseVersion.from(
			response.version
		) ?: throw HttpDatabaseUpdateError(response.errorCode ?: originResponse.code(), "Invalid version")

		// setQueryParameter replaces any token already in the content URL with the current user's.
		val contentUri = contentUrl.newBuilder()
			.setQueryParameter("token", userManager.getCurrentUser()?.token)
			.build()

		// size falls back to -1 only when the payload held an explicit null, since an absent field
		// already defaulted to 0L.
		return PullResult.Full(
			version = version,
			size = response.size ?: -1,
			request = Request.Builder().url(contentUri).build()
		)
	}

	/**
	 *
	 * Receives the database version info from the Request [response], returning a [PullResult] in the form of
	 * [PullResult.Diff] with the version info, the size and a request for the database diff
	 *
	 * @see PullResult.Diff
	 *
	 */
	private fun buildDiffResult(
		response: AttendeeUpdateResponse,
		originResponse: Response<AttendeeUpdateResponse>,
	): PullResult {
		// Unlike the full path, diff failures always report the HTTP status and message, even when
		// the payload carries error_code.
		val contentUrl = response.content?.let { content ->
			content.toHttpUrlOrNull()
		} ?: throw HttpDatabaseUpdateError(originResponse.code(), originResponse.message())

		val version = DatabaseVersion.from(
			response.version
		) ?: throw HttpDatabaseUpdateError(originResponse.code(), originResponse.message())

		val contentUri = contentUrl.newBuilder()
			.setQueryParameter("token", userManager.getCurrentUser()?.token)
			.build()

		return PullResult.Diff(
			version = version,
			size = response.size ?: -1L,
			request = Request.Builder().url(contentUri).build()
		)
	}

	/**
	 * Reads the second `:::`-separated field of the `X-Db-Info` header and returns its
	 * HMAC-SHA256, keyed with the attendee database key.
	 */
	override fun readResponse(response: okhttp3.Response): String? {
		// Without the header no value is produced.
		val dbInfo = response.headers["X-Db-Info"] ?: return null
		// A header with no ":::" separator makes index 1 throw IndexOutOfBoundsException.
		val key = dbInfo.split(":::")[1]

		return ParseUtils.hmac(
			context.getString(R.string.attendee_db_key),
			key,
			"HmacSHA256"
		)
	}
}
