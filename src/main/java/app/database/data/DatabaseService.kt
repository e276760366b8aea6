package app.database.data

import app.database.data.DatabaseManager.DatabaseUpdate
import app.database.data.DatabaseHandle.DatabaseMode
import app.database.error.DatabaseUpdateError
import app.database.error.HttpDatabaseUpdateError
import app.database.error.InvalidVersionDatabaseUpdateError
import app.progress.ProgressSource
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import kotlin.coroutines.suspendCoroutine

/**
 * Represents the ability of an object to communicate with the
 * database services. This does not interact with the database,
 * it merely serves requests as they are made to the underlying
 * services of whatever they represent.
 * Database services return a [DatabaseUpdate], or null when no
 * update is needed.
 */
abstract class DatabaseService(
        private val okHttpClient: OkHttpClient
) {

    @Throws(IOException::class)
    internal suspend fun downloadDiff(group: String, currentVersion: DatabaseMode?, newVersion: DatabaseMode, request: Request)
            : DatabaseUpdate {

        // A diff can only be applied on top of an existing version, so a null current version
        // fails here, before any request is sent.
        currentVersion ?: throw InvalidVersionDatabaseUpdateError("Diff update requested with no current version")

        val call = okHttpClient.newCall(request)
        // Suspends until OkHttp's callback resumes it with the response, or throws the IOException
        // from a failed call.
        val response = suspendCoroutine<Response> { call.enqueue(ResumeCallback(it)) }
        val body = response.body
        // A non-2xx status or a missing body both end in the same error, which carries the status
        // code.
        if (!response.isSuccessful || body == null) {
            response.close()
            throw HttpDatabaseUpdateError(response.code)
        }
        // Patches are separated by ";;;;;" with any surrounding whitespace dropped, so "a ;;;;; b"
        // gives ["a", "b"]. An empty body gives one empty patch.
        val patches = body.string().split("\\s*;;;;;\\s*".toRegex())
        return DatabaseUpdate.DiffUpdate(patches, group, newVersion, currentVersion)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    internal suspend fun downloadFull(group: String, newVersion: DatabaseMode, size: Long, request: Request)
            : DatabaseUpdate {

        val call = okHttpClient.newCall(request)
        val response = suspendCoroutine<Response> { call.enqueue(ResumeCallback(it)) }
        val body = response.body
        if (!response.isSuccessful || body == null) {
            response.close()
            throw HttpDatabaseUpdateError(response.code)
        }
        // The body is wrapped rather than read, so the stream reaches the update unconsumed, with
        // size as its expected length.
        val source = ProgressSource(body.source(), size)
        val tag = readResponse(response)
        return DatabaseUpdate.FullUpdate(source, group, newVersion, tag)
    }

    /**
     * Reads a value from a full update response to hand on with the update; none by default.
     */
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    protected open fun readResponse(response: Response): String? {
        return null
    }

    /**
     * A Diff result for a null version ends in InvalidVersionDatabaseUpdateError in downloadDiff.
     */
    protected abstract suspend fun checkForUpdate(group: String, version: DatabaseMode?): CheckResult

    @Throws(DatabaseUpdateError::class, IOException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
    suspend fun update(group: String, version: DatabaseMode?): DatabaseManager.DatabaseUpdate? {
        // The when is exhaustive over the sealed class, so any new CheckResult needs a branch
        // here.
        return when (val result = checkForUpdate(group, version)) {
            is CheckResult.Full -> downloadFull(group, result.version, result.size, result.request)
            is CheckResult.Diff -> downloadDiff(group, version, result.version, result.request)
            CheckResult.UpToDate -> null
        }
    }

    /**
     * This denotes the last known queried state of the database, telling other classes
     * whether and how the database should be updated to a newer version.
     */
    sealed class CheckResult {
        data class Full(val version: DatabaseMode, val size: Long, val request: Request) : CheckResult()
        data class Diff(val version: DatabaseMode, val size: Long, val request: Request) : CheckResult()
        object UpToDate : CheckResult()
    }

}
