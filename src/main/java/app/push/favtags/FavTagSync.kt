package app.push.favtags

import android.os.Build
import app.extensions.get
import app.component.shortcut.AppInfo
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import com.squareup.otto.Subscribe
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.events.ModelGroup
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.canonicalType
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.Locale
import java.util.TimeZone

/**
 * Manages tagging for push notifications
 */
internal open class FavTagSync(private val pushTagService: PushTagService) {
    /**
     * Holds the subscriptions made in subscribeToTags so they can be disposed together.
     */
    private val disposables = CompositeDisposable()

    /**
     * A BehaviorSubject keeps the latest change set, so a set posted before subscribeToTags runs
     * is still delivered once it subscribes. Only the latest set is kept.
     */
    private val favChangeSubject = BehaviorSubject.create<Set<FavChange>>()

    init {
        // Registration runs on the main thread (later when built elsewhere), so bus events sent
        // before it runs are not received.
        UiUtils.runOnUiThread(Runnable { MainThreadBus.register(this) })
    }

    /**
     * Sets app info values as tags.
     */
    fun setAppInfoTags(appInfo: AppInfo) {
        pushTagService.setTag("event_code", appInfo.eventCode)
        pushTagService.setTag("xomo_pid", appInfo.eventCode)
    }

    /**
     * Takes a set of changes and publishes it as favorites.
     */
    open fun setFavTags(favChanges: Set<FavChange>) {
        // Empty sets skip the service call entirely.
        val addTags = mutableSetOf<String>()
        val removeTags = mutableSetOf<String>()
        favChanges.forEach {

            // interest tag
            val dataObject = it.dataObject
            // For example, serialId 42 gives "interest/<canonicalType>/internal/42".
            val tag = "interest/${dataObject.canonicalType()}/internal/${dataObject.serial}"
            // Null when there is no originalSerial. When present, the external tag is added or
            // removed together with the internal one.
            val externalTag = dataObject.originalSerial?.let {
                "interest/${dataObject.canonicalType()}/external/$it"
            }

            if (it.isFavorite) {
                addTags.add(tag)
                externalTag?.let { addTags.add(it) }

            } else {
                removeTags.add(tag)
                externalTag?.let { removeTags.add(it) }
            }
        }

        // Add and remove
        if (addTags.isNotEmpty()) pushTagService.addTags(addTags)
        // Removal is requested after addition, so a tag present in both sets ends with a remove.
        if (removeTags.isNotEmpty()) pushTagService.removeTags(removeTags)
    }

    /**
     * Publish device tags.
     */
    fun addDeviceTags() {
        pushTagService.addTags(setOf(
            "device/android",
            "manufacturer/${Build.MANUFACTURER}",
            "model/${Build.MODEL}"
        ))

        pushTagService.setTag("timezone", TimeZone.getDefault().id)

        val language = Locale.getDefault().language
        // For example, language "en" and country "US" give "en_US". An empty country gives "en_".
        pushTagService.setTag("locale", "${language}_${Locale.getDefault().country}")
    }

    /**
     * Initialize subscription to tags.
     */
    open fun subscribeToTags() {
        /*
         * Tag user based on app info.
         */
        disposables += Product.getInstance()[AppInfoProvider::class]
                .appInfoStream
                .observeOn(Schedulers.io())
                .distinctUntilChanged()
                .subscribe(this::setAppInfoTags)

        /*
         * Set favorite tags from [favChangeSubject]
         */
        disposables += favChangeSubject
                .observeOn(Schedulers.computation())
                .distinctUntilChanged()
                .subscribe(this::setFavTags)

        // Device tags are sent directly on the calling thread. App info and favourite tags instead
        // arrive on io or computation threads and skip consecutive duplicates.
        addDeviceTags()

    }

    /**
     * Unregister all favorite tags on logout.
     */
    @Subscribe
    open fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
        // A single call clears the whole "interest" group instead of removing tags one by one.
        pushTagService.setTagGroup("interest", null)
    }

    /**
     * Keep [favChangeSubject] updated with item changes.
     */
    @Subscribe
    open fun onFavoriteChange(change: ModelGroup) {
        // isSelectable is taken as the favourite state. Each event replaces the subject's latest
        // set.
        favChangeSubject.onNext(change.entries.map { favInfo ->
            FavChange(favInfo.model, favInfo.model.isSelectable)
        }.toSet())
    }

    /**
     * This is a data class, so distinctUntilChanged compares change sets by object and flag.
     */
    data class FavChange(val dataObject: DataObject, val isFavorite: Boolean)
}
