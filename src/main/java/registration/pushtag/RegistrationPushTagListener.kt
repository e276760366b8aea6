/*
 * Keeps push tags in step with the user's session registrations. start registers on the
 * main-thread bus and subscribes to two repository streams, current registrations and later
 * changes; both are batched and passed to onNextRegistrations, which derives internal and
 * serial-based tags per session and sends at most one add and one remove call per batch. On
 * attendee logout the registration tag group is cleared while authenticated.
 */
package registration.pushtag

import android.util.Log
import app.component.shortcut.EntityTypes
import app.component.shortcut.ObjectIdentifier
import app.push.favtags.PushTagService
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationResult
import com.pritelor.registration.api.RegistrationStatus
import com.squareup.otto.Subscribe
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.rx2.asObservable
import registration.conflict.RegistrationRepository
import java.util.concurrent.TimeUnit

/**
 * Listens to registration updates and keeps the session registration push tags in sync.
 *
 * Sessions that are registered, mandatory or wait-listed get their internal and external
 * (serial based) tags added; sessions with any other status get them removed.
 */
class RegistrationPushTagListener(
        private val repository: RegistrationRepository,
        private val pushTagService: PushTagService,
        private val originalSerialProvider: (ObjectIdentifier) -> String? = DEFAULT_SERIAL_PROVIDER,
) {

    /**
     * Each call to start adds two more subscriptions here.
     */
    private val disposables = CompositeDisposable()

    fun start() {
        // @Subscribe handlers such as onAttendeeLogout only receive events after this
        // registration.
        UiUtils.runOnUiThread { MainThreadBus.register(this) }

        // Lists are emitted after 400 ms or at 1000 items, whichever comes first, so a burst of
        // 2500 updates yields lists of 1000, 1000 and 500; an empty list leads to no tag calls.
        disposables += repository
            .getRegistrations()
            .asObservable()
            .subscribeOn(Schedulers.io())
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .subscribeBy(
                onError = { error ->
                    Log.w(TAG, "Failed to get registrations: ${error.message}")
                },
                onNext = ::onNextRegistrations
            )

        // Same batching for later changes; an error is logged and ends this stream only.
        disposables += repository
            .observeChanges()
            .subscribeOn(Schedulers.io())
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .subscribeBy(
                onError = { error ->
                    Log.w(TAG, "Failed to get registration updates: ${error.message}")
                },
                onNext = ::onNextRegistrations
            )
    }


    @Subscribe
    fun onAttendeeLogout(@Suppress("UNUSED_PARAMETER") onAttendeeLogout: AttendeeApi.LogoutEvent) {
        if (repository.statuses().contains(RegistrationService.Status.Authenticated)) {
            pushTagService.setTagGroup("registration", null)
        }
    }

    /**
     * Tags are gathered into two sets so a batch costs at most one addTags and one removeTags
     * call.
     */
    private fun onNextRegistrations(registrations: List<RegistrationResult>) {
        val addTags = mutableSetOf<String>()
        val removeTags = mutableSetOf<String>()

        // Registrations of any other object type produce no tags.
        registrations.forEach { registration ->
            when (registration.identifier.objectType.type) {
                "private_session",
                "invite_session",
                "session" -> {
                    val session = registration.identifier.id
                    val internalTag = "registration/session/internal/$session"
                    val tags = mutableSetOf(internalTag)
                    // Without a serial only the internal tag is used.
                    originalSerialProvider(registration.identifier)?.let { serial ->
                        tags.add("registration/session/external/$serial")
                    }
                    when (registration.status) {
                        RegistrationStatus.Mandatory,
                        RegistrationStatus.Registered,
                        RegistrationStatus.WaitListed -> {
                            // Removing from the opposite set first lets the last status in a batch
                            // win: Registered then a status outside these three for session 42
                            // leaves its tags only in removeTags.
                            removeTags.removeAll(tags)
                            addTags.addAll(tags)
                        }

                        else -> {
                            // A session seen with both kinds of status in one batch keeps only
                            // its latest status.
                            addTags.removeAll(tags)
                            removeTags.addAll(tags)
                        }
                    }
                }
            }
        }

        if (addTags.isNotEmpty()) {
            pushTagService.addTags(addTags)
        }

        if (removeTags.isNotEmpty()) {
            pushTagService.removeTags(removeTags)
        }
    }

    private companion object {
        private const val TAG = "RegPushTagListener"
        /**
         * Returns a serial only for session-type identifiers whose id parses as a Long, asking the
         * Event with that id for its original serial and dropping blank results.
         */
        private val DEFAULT_SERIAL_PROVIDER: ObjectIdentifier.() -> String? = {
            val types = setOf(EntityTypes.SESSION, EntityTypes.PRIVATE_SESSION, EntityTypes.INVITE_SESSION)
            id.takeIf { objectType in types }?.toLongOrNull()?.let { privateSessionId ->
                Event(privateSessionId).getOriginalSerial()?.takeIf { serial ->
                    serial.isNotBlank()
                }
            }
        }
    }
}
