package app.navigation.store

import io.reactivex.Flowable

/**
 * Access side menu items, roles and sections from storage.
 */
interface NavigationQueries {
    /**
     * In NavigationRepository, each stream emits the current rows once and then completes.
     */
    fun observeSections(): Flowable<NavigationSection>
    fun observeRoles(): Flowable<NavigationRole>
    fun observeItems(): Flowable<NavigationItem>
}
