/*
 * Exposes the Airship Message Center inbox as Rx streams of message models and unread counts.
 * Construction waits for Airship to be ready, registers a listener on the inbox and loads it once;
 * every listener call reloads the inbox on the IO scheduler and pushes it into the
 * BehaviorSubject. Both streams are derived from that subject, so a subscriber gets the latest
 * inbox straight away and again after each refresh.
 */
package com.pritelor.push.urbanairship.inbox.local

import app.core.push.inbox.source.data.InboxSource
import app.core.push.inbox.source.model.Message
import app.core.push.inbox.source.model.MessageData
import com.urbanairship.UAirship
import com.urbanairship.messagecenter.MessageCenter
import com.urbanairship.messagecenter.Inbox
import com.urbanairship.messagecenter.InboxListener
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * Local message source that pulls data directly from an inbox object instead of from API.
 */
open class LocalMessageSource(
        /**
         * Returns an observable for the inbox.
         * @return observable of the inbox.
         */
        open val inboxObservable: BehaviorSubject<Inbox> = BehaviorSubject.create()
) : InboxSource {

    /**
     * Composite disposable of things to dispose.
     */
    protected open val disposables = CompositeDisposable()

    /**
     * Inbox listener.
     */
    protected open val inboxListener = InboxListener {
        // Any inbox change triggers a full reload rather than an incremental update.
        refreshInbox()
    }

    init {
        // The callback runs only once Airship has finished taking off, so the inbox is not touched
        // before then.
        UAirship.shared {
            MessageCenter.shared().inbox.addListener(inboxListener)
            refreshInbox()
        }
    }

    /**
     * Returns a list of push messages from the inbox.
     */
    override val messages: Flowable<List<Message>>
        get() {
            // LATEST keeps only the newest inbox when a consumer falls behind; the third
            // MessageData field is read from the message extras under the listing key.
            return inboxObservable.toFlowable(BackpressureStrategy.LATEST)
                    .map { inbox ->
                        inbox.messages.map { richPushMessage ->
                            MessageData(
                                    richPushMessage.messageId,
                                    richPushMessage.title,
                                    richPushMessage.extras.getString("com.urbanairship.listing.field1"),
                                    richPushMessage.sentDate,
                                    richPushMessage.isRead,
                                    richPushMessage.isDeleted,
                                    richPushMessage.expirationDateMS
                            )
                        }
                    }
        }

    /**
     * Returns the unread count.
     */
    override val unreadCount: Flowable<Int>
        get() {
            // The count comes from the same subject, so it stays in step with the message list.
            return inboxObservable.toFlowable(BackpressureStrategy.LATEST)
                    .map { inbox ->
                        inbox.unreadCount
                    }
        }

    /**
     * Refreshes the inbox.
     */
    protected open fun refreshInbox() {
        // Clearing drops a still-pending earlier load, so only the newest refresh can emit; clear,
        // unlike dispose, keeps the container usable.
        disposables.clear()
        disposables.add(Single.create<Inbox> { source ->
            val messageCenter = MessageCenter.shared()
            // Emits the shared inbox object itself, not a copy of its messages.
            source.onSuccess(messageCenter.inbox)
        }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    inboxObservable.onNext(it)
                }, {
                    // Errors are only logged and the subject is not terminated, so existing
                    // subscribers keep receiving later refreshes.
                    LogUtil.logTaggedError("UrbanAirshipLocalMessageSource", "Error observed when loading inbox: ${it.message}")
                }))
    }
}
