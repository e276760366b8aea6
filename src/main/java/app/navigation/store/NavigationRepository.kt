/*
 * Reads navigation sections, roles and items from an SQLCipher database and exposes each kind as a
 * Flowable that runs its query again for each subscription. A subscription opens a transaction,
 * runs the lazily built query and maps every row into a list. It then ends the transaction, closes
 * the cursor, emits the buffered models in query order and completes. Items lacking a link are
 * dropped through HasLinkFilter. A null or closed database gives an empty stream. An
 * SQLiteException is only logged, so the stream still completes normally with whatever rows were
 * read before the failure.
 */
package app.navigation.store

import android.database.Cursor
import android.net.Uri
import app.extensions.closeQuietly
import app.extensions.generateSequence as cursorSequence
import app.extensions.query
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Queries the navigation sections, roles and items.
 */
class NavigationRepository(
    private val database: SQLiteDatabase?,
) : NavigationQueries {
    /**
     * Each query is built once, on first use, and reused by every later subscription to this
     * repository.
     */
    val itemQuery by lazy { ItemQueryBuilder.build() }
    val sectionQuery by lazy { SectionQueryBuilder.build() }
    val roleQuery by lazy { RoleQueryBuilder.build() }

    override fun observeSections(): Flowable<NavigationSection> {
        // The open check runs when the Flowable is created, not when it is subscribed.
        if (database == null || !database.isOpen) return Flowable.empty()
        val publisher = SectionQuerySubscriber(database)
        // Every row is pushed synchronously inside subscribe, so BUFFER queues those the
        // downstream has not yet requested.
        return Flowable.create(publisher, BackpressureStrategy.BUFFER)
    }

    override fun observeRoles(): Flowable<NavigationRole> {
        if (database == null || !database.isOpen) return Flowable.empty()
        val publisher = RoleQuerySubscriber(database)
        return Flowable.create(publisher, BackpressureStrategy.BUFFER)
    }

    override fun observeItems(): Flowable<NavigationItem> {
        if (database == null || !database.isOpen) return Flowable.empty()
        val publisher = ItemQuerySubscriber(database)
        return Flowable.create(publisher, BackpressureStrategy.BUFFER)
    }

    /**
     * Read navigation items results; null values are read as empty strings.
     */
    private fun mapItem(cursor: Cursor): NavigationItem {
        // A NULL link becomes Uri.parse(""), whose string form is empty, so HasLinkFilter drops
        // that item later.
        with(NavigationItemTable) {
            return NavigationItem(
                id = cursor.getInt(idIndex),
                sectionId = cursor.getInt(sectionIdIndex),
                icon = cursor.getString(iconIndex) ?: "",
                title = cursor.getString(titleIndex) ?: "",
                linkUri = Uri.parse(cursor.getString(linkUriIndex) ?: ""),
                options = cursor.getString(optionsIndex) ?: ""
            )
        }
    }

    private fun mapRole(cursor: Cursor): NavigationRole {
        with(NavigationRoleTable) {
            return NavigationRole(
                id = cursor.getInt(idIndex),
                navigationItemId = cursor.getInt(navigationIdIndex),
                roleId = cursor.getInt(roleIdIndex)
            )
        }
    }

    private fun mapSection(cursor: Cursor): NavigationSection {
        with(NavigationSectionTable) {
            // The section id comes from the serial column, and only a pinned value of exactly 1
            // counts as pinned; 0 or 2 read as false.
            return NavigationSection(
                id = cursor.getInt(serialIndex),
                title = cursor.getString(nameIndex) ?: "",
                pinned = cursor.getInt(pinnedIndex) == 1
            )
        }
    }

    private object RoleQueryBuilder {
        fun build(): QueryBuilder {
            return QueryBuilder.Builder().apply {
                with(NavigationRoleTable) {
                    // Roles are read with no device filter and no ordering, unlike sections and
                    // items.
                    table(tableName)
                    columns(columns)
                }
            }.build()
        }
    }

    private object SectionQueryBuilder {
        fun build(): QueryBuilder {
            return QueryBuilder.Builder().apply {
                with(NavigationSectionTable) {
                    table(tableName)
                    // LOWER makes the device match case-insensitive, so 'ALL' or 'iOS,Android'
                    // both match, and rows come back in sort_order.
                    columns(columns)
                    where("LOWER($deviceColumn) = 'all' OR LOWER($deviceColumn) LIKE '%android%'")
                    orderBy(sortOrderColumn)
                }
            }.build()
        }
    }

    private object ItemQueryBuilder {
        fun build(): QueryBuilder {
            return QueryBuilder.Builder().apply {
                with(NavigationItemTable) {
                    table(tableName)
                    columns(columns)
                    where("LOWER($deviceColumn) = 'all' OR LOWER($deviceColumn) LIKE '%android%'")
                    orderBy(sortOrderColumn)
                }
            }.build()
        }
    }

    /**
     * Inner class, so it can use the outer repository's roleQuery and mapRole.
     */
    private inner class RoleQuerySubscriber(
        private val database: SQLiteDatabase,
    ) : FlowableOnSubscribe<NavigationRole> {
        override fun subscribe(subscriber: FlowableEmitter<NavigationRole>) {
            // The matching endTransaction sits in finally, so it runs whether the query succeeds
            // or throws.
            database.beginTransaction()
            var cursor: Cursor? = null
            val roles = mutableListOf<NavigationRole>()
            try {
                cursor = database.query(roleQuery)
                // mapRole reads the cursor's current row instead of the sequence element, and
                // toCollection drains the whole sequence while the transaction is still open.
                cursor.cursorSequence().map { mapRole(cursor) }.toCollection(roles)
                // Marked successful only after every row has been read.
                database.setTransactionSuccessful()
            } catch (ex: SQLiteException) {
                // The error is not passed to the subscriber; rows mapped before the failure are
                // still emitted, followed by onComplete.
                LogUtil.logVerbose(database.toString(), "SQLException:  ${ex.message}")
            } finally {
                database.endTransaction()
                // The cursor is still null here if the query itself threw.
                cursor.closeQuietly()
                // Rows are emitted only once the transaction has ended: a subscriber that reads a
                // setting would otherwise wait on a lock whose holder waits for this transaction's
                // connection. After cancellation, the remaining rows are no longer emitted.
                roles.forEach { role -> if (!subscriber.isCancelled) subscriber.onNext(role) }
                // Completion is signalled even after a failed query or a cancellation.
                subscriber.onComplete()
            }
        }
    }

    private inner class SectionQuerySubscriber(
        private val database: SQLiteDatabase,
    ) : FlowableOnSubscribe<NavigationSection> {
        override fun subscribe(subscriber: FlowableEmitter<NavigationSection>) {
            database.beginTransaction()
            var cursor: Cursor? = null
            val sections = mutableListOf<NavigationSection>()
            try {
                cursor = database.query(sectionQuery)
                cursor.cursorSequence().map { mapSection(cursor) }.toCollection(sections)
                database.setTransactionSuccessful()
            } catch (ex: SQLiteException) {
                LogUtil.logVerbose(database.toString(), "SQLException:  ${ex.message}")
            } finally {
                database.endTransaction()
                cursor.closeQuietly()
                // Emitted once the transaction has ended, as in RoleQuerySubscriber.
                sections.forEach { section -> if (!subscriber.isCancelled) subscriber.onNext(section) }
                subscriber.onComplete()
            }
        }
    }

    private inner class ItemQuerySubscriber(
        private val database: SQLiteDatabase,
    ) : FlowableOnSubscribe<NavigationItem> {
        override fun subscribe(subscriber: FlowableEmitter<NavigationItem>) {
            database.beginTransaction()
            var cursor: Cursor? = null
            val items = mutableListOf<NavigationItem>()
            try {
                cursor = database.query(itemQuery)
                // Every row is still read and mapped. After cancellation the rest are discarded,
                // and rows whose link is empty are dropped as well.
                cursor.cursorSequence()
                    .map { mapItem(cursor) }
                    .filterNot { subscriber.isCancelled }
                    .filter(HasLinkFilter::hasLink)
                    .toCollection(items)
                database.setTransactionSuccessful()
            } catch (ex: SQLiteException) {
                LogUtil.logVerbose(database.toString(), "SQLException:  ${ex.message}")
            } finally {
                database.endTransaction()
                cursor.closeQuietly()
                // Emitted once the transaction has ended, as in RoleQuerySubscriber.
                items.forEach { item -> if (!subscriber.isCancelled) subscriber.onNext(item) }
                subscriber.onComplete()
            }
        }
    }
}
