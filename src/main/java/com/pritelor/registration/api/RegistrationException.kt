package com.pritelor.registration.api

open class RegistrationException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** The local registration store failed. */
class LocalRegistrationException(message: String? = null, cause: Throwable? = null) : RegistrationException(message, cause)

/** Both the local store and the server failed. */
class CompositeRegistrationException(val local: Throwable, val remote: Throwable) : RegistrationException(remote.message, remote)

/** The registration overlaps one that can't be dropped. */
class ConflictRegistrationException(message: String?) : RegistrationException(message)

/** The server needs a logged-in user; result is the registration asked for. */
class AuthenticationRegistrationException(val result: RegistrationResult?, message: String? = null) : RegistrationException(message)
