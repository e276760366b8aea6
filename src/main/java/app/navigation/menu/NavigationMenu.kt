package app.navigation.menu

import android.net.Uri
import app.beacon.BeaconPermissionHandler
import app.component.shortcut.DebugSettings
import app.navigation.store.NavigationItem
import app.navigation.store.NavigationQueries
import app.navigation.store.NavigationRole
import app.navigation.store.NavigationSection
import app.navigation.util.getIntentParam
import com.pritelor.core.user.RoleNames
import com.pritelor.core.user.UserRoleStore
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.flowables.GroupedFlowable

/**
 * Builds the nav menu: the sections and their items from the navigation store, filtered by the
 * user's roles and, in debug mode, extended with diagnostic entries.
 */
open class NavigationMenu(
    private val navigationStore: NavigationQueries,
    private val roleStore: UserRoleStore,
    private val attendeeApi: AttendeeApi,
    private val settings: BeaconPermissionHandler?,
    private val debugMode: () -> Boolean = DebugSettings::isDebugBuild
) {

    /**
     * Created on first use and shared, so concurrent subscribers use one store query.
     */
    private val roleItemsLazy: Flowable<NavigationRole> by lazy {
        navigationStore.observeRoles().share()
    }
    private val itemsLazy: Flowable<NavigationItem> by lazy {
        navigationStore.observeItems().share()
    }
    private val sectionsLazy: Flowable<NavigationSection> by lazy {
        navigationStore.observeSections().share()
    }

    // an item stays if the attendee holds one of its roles, or if it is bound to no role at all
    private fun Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>>.combineWithRoles(roles: Flowable<RoleNames>): Flowable<NavigationItem> {
        val items = this
        // concatMap keeps the items in store order, which the indexes below rely on.
        return items.concatMap {
            // A group without a key contributes nothing, so that item is dropped.
            val itemId = it.key ?: return@concatMap Flowable.empty<NavigationItem>()
            // Cached so the attendee check and the empty-check fallback below read one role
            // subscription per item.
            val grouped = it.flatMap { roles -> roles }.cache()
            val groupedItems = grouped.filter {
                attendeeApi.hasAttendee()
            }.flatMap { role ->
                roles.filter {
                    it.id == role.roleId.toString()
                }.firstElement().toFlowable().map { itemId }
            }.firstElement().toFlowable()
            // The item is kept without a role match only when it has no role rows at all. An item
            // with roles that match none of the user's roles, or checked with no attendee, is
            // dropped.
            groupedItems.switchIfEmpty(
                grouped.isEmpty().toFlowable().filter { it }
                    .map { itemId }
            )
        }
    }

    private fun debugItemsProvider(): (Flowable<NavigationItem>) -> Flowable<NavigationItem> = {
        it.takeIf { debugMode() }?.let { items ->
            val concatItems = mutableListOf(
                NavigationItem(-1, -1, "", "Diagnostics", Uri.parse("/debug"))
            )
            // A null handler counts as location disabled, so the status entry is shown.
            if (settings?.isLocationEnabled == true) {
                concatItems.add(
                    NavigationItem(-2, -1, "", "Beacon Diagnostics", Uri.parse("/beacon_debug"))
                )
            } else {
                concatItems.add(
                    NavigationItem(-2, -1, "", "Beacon Status", Uri.parse("/beacon_debug_status"))
                )
            }
            val extraItems = Flowable.fromIterable(concatItems)
            // Debug items are appended after the store items, so they take the highest indexes.
            items.concatWith(extraItems)
        } ?: it
    }

    private fun debugSectionProvider(): (Flowable<NavigationSection>) -> Flowable<NavigationSection> = {
        it.takeIf { debugMode() }?.let { sections ->
            sections.concatWith(Flowable.just(NavigationSection(-1, "Diagnostics")))
        } ?: it
    }

    /**
     * Returns the item marked as default selection, or else the first item
     */
    fun firstSectionItems(): Maybe<NavMenuItem> {
        return groupedSections()
            .concatMap { d ->
                d
            }.concatMap { d ->
                d
            }.share().let {
                // An item with a default_selection intent parameter wins. Otherwise the first item
                // in section order is used.
                val dynamic = it.filter { item -> item.options.getIntentParam("default_selection") != null }
                    .firstElement()
                val firstStatic = it.firstElement()
                dynamic.switchIfEmpty(firstStatic)
            }
    }

    fun groupedSections(): Flowable<GroupedFlowable<SectionInfo, Flowable<NavMenuItem>>> {
        val roles = roleStore.observeRoles().share()
        val items =
            itemsLazy.compose(debugItemsProvider()) // append any debug items
                .groupBy({ it }) { (id) -> roleItemsLazy.filter { (_, itemId) -> itemId == id } } // calculate any role items
                .compose { it.combineWithRoles(roles) }
                .toList()
                .toFlowable()
                .flatMap { it.collectIndexes() }
                .groupBy { (_, item) -> item.sectionId }
                .share()

        return sectionsLazy.compose(debugSectionProvider()).concatMap { section ->
            val sectionInfo = section.toSectionInfo()
            items.filter { it.key == section.id }
                .groupBy({ sectionInfo }) { it.map { (index, item) -> item.toNavigationEntry(index) } }
        }
    }

    // emit any list as a sequence, as well as their respective index, e.g. [0 to item, 1 to item2]
    private fun List<NavigationItem>.collectIndexes(): Flowable<Pair<Int, NavigationItem>> =
        Flowable.create<Pair<Int, NavigationItem>>(
            { source ->
                for (i in 0 until size) {
                    // BUFFER emits the whole list regardless of downstream demand.
                    source.onNext(i to this[i])
                }
                source.onComplete()
            },
            BackpressureStrategy.BUFFER
        )

    /**
     * Provides a navigation entry for a navigation item
     */
    private fun NavigationItem.toNavigationEntry(index: Int): NavMenuItem {
        return NavMenuItem(
            id,
            icon,
            title,
            linkUri
                .buildUpon().apply {
                    // only add the title when the link doesn't carry one
                    if (linkUri.getQueryParameter("title").isNullOrEmpty()) {
                        appendQueryParameter("title", title)
                    }
                }.build(),
            options,
            index
        )
    }

    private fun NavigationSection.toSectionInfo(): SectionInfo {
        return SectionInfo(id, title, pinned)
    }

}
