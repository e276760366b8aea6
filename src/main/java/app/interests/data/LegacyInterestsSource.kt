/*
 * Works out and stores interest (favorite) states for schedule objects, using a favorite store and
 * two SQLCipher databases supplied as observables. Single objects go through getInterest and
 * setInterest, which resolve the identifier to a data object first. getInterests groups
 * identifiers by type string and runs one coroutine per known type inside a channelFlow. The three
 * session types query the user and schedule databases directly; attendee, venue and entity
 * identifiers are resolved one by one through getInterest. getSessionType checks that the three
 * type tables exist before joining them.
 */
package app.interests.data

import android.content.Context
import android.database.sqlite.SQLiteException
import app.payload.store.FavoriteStore
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.extensions.query
import com.selbero.azimov.agenda.QueryBuilder as SqlQuery
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.favorite.FavConfig
import com.selbero.azimov.model.userdata.ActivityRecord
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.database.SQLiteDatabase
import java.util.Date

/**
 * The store lambda is invoked on each setInterest call rather than held. The databases are
 * observables, read either once with awaitFirst or continuously as flows.
 */
internal class LegacyInterestsSource(
	private val context: Context,
	private val favoriteConfig: () -> FavConfig,
	private val favoriteManager: () -> FavoriteStore,
	private val appInfoProvider: AppInfoProvider,
	private val userDatabase: Observable<SQLiteDatabase>,
	private val scheduleDatabase: Observable<SQLiteDatabase>
): InterestsSource {

	// session types

	private val interestTables = listOf("type", "type_definition", "type_event_links")

	/**
	 * Joins event links to type names, keeping only the two session type names on definitions for
	 * the event table, and selects the event id (column 0) and type name (column 1).
	 * getSessionType passes a Long's string form as id.
	 */
	private fun buildLinkedSessionQuery(id: String): SqlQuery {
		val queryBuilder = SqlQuery.Builder().run {
			table("type_event_links")
			columns("type_event_links.event_id", "type.name")
			build()
		}

		return queryBuilder.apply {
			append(" JOIN type ON")
			append("type_event_links.type_id = type.id")
			append(" JOIN type_definition ON")
			append("type.id = type_definition.type_id")
			append(" AND type.name IN (")
			append("'Private Session','Invite Session'")
			append(")")
			append(" WHERE type_definition.table_name = ('event')")
			append(" AND type_event_links.event_id = $id")
		}
	}

	/**
	 * Lists the distinct names in sqlite_master that match interestTables. getSessionType treats
	 * the schema as usable only when the row count equals the list size, which is three.
	 */
	private fun buildTableCheckQuery(): SqlQuery {

		return SqlQuery.Builder().apply {
			table("sqlite_master")
			distinct(true)
			columns("tbl_name")
			append("tbl_name in (${interestTables.joinToString { "'${it}'" }})")
		}.build()
	}

	// --------------------------------------------------------------------
	// single interest logic

	override suspend fun getInterest(objectIdentifier: ObjectIdentifier): InterestRecord? {
		return objectIdentifier.toDataObject()?.run {
			val related = countRelated()
			// The inactive check comes first and overrides any count. Otherwise the sign of the
			// count decides, so a stored -1 reads back as Locked, 3 as Interested and 0 as
			// NotInterested.
			val interestState = when {
				!isActive -> InterestState.CannotBeInterested
				related < 0 -> InterestState.Locked
				related > 0 -> InterestState.Interested
				else -> InterestState.NotInterested
			}

			InterestRecord(
				objectIdentifier,
				interestState
			)
		}
	}

	/**
	 * The result is true whenever the identifier resolves to a data object, whatever the save or
	 * onHide call does. An unresolvable identifier gives false and writes nothing.
	 */
	override suspend fun setInterest(interest: InterestRecord): Boolean {
		return interest.objectIdentifier.toDataObject()?.apply {
			when (this) {

				is Event -> {
					val activityRecord = ActivityRecord(
						Date(),
						this, when (interest.state) {
							// Locked is stored as -1, which getInterest reads back as Locked; any
							// other state than Interested is stored as 0.
							InterestState.Interested -> 1
							InterestState.Locked -> -1
							else -> 0
						}
					)
					favoriteManager().saveFavorite(
						activityRecord,
						0,
						null
					)
				}
				// other data types
				else -> this.onHide(context)
			}
		} != null
	}

	/**
	 * A missing, closed or incomplete schedule database makes the chain throw. The catch below
	 * turns that into a null result.
	 */
	override suspend fun getSessionType(eventId: Long): String? {
		val query = buildLinkedSessionQuery(eventId.toString())
		var session: String? = null
		try {
			return scheduleDatabase.awaitFirst()?.takeIf { database ->
				database.isOpen && database.query(
					buildTableCheckQuery()
				).use { cursor ->
					cursor.count == interestTables.size
				}
			}?.let { database ->
				database.query(query).use { cursor ->
					while (cursor.moveToNext()) {

						// Each row overwrites the previous value, so the last row decides. A later
						// row with an unrecognised name resets the result to null.
						session = when (cursor.getString(1)) {
							"Private Session" -> "private_session"
							"Invite Session" -> "invite_session"
							else -> null
						}
					}
					session
				}
			} ?: throw SQLiteException("Database is closed")
		} catch (e: CancellationException) {
			// Rethrown so that coroutine cancellation is not swallowed by the general catch below.
			throw e
		} catch (e: Exception) {
			// failures fall back to whatever session type was read so far
		}
		return session
	}

	// --------------------------------------------------------------------
	// list interest retrieval

	private fun asInterests(ids: List<ObjectIdentifier>): Flow<InterestRecord> {
		// Lookups run one after another in list order. Identifiers that getInterest cannot resolve
		// are dropped.
		return ids.asFlow().mapNotNull(this::getInterest)
	}

	private fun asSessionInterests(ids: List<ObjectIdentifier>,
	                               type: String
	): Flow<InterestRecord> {

		// LATEST keeps only the newest database emission. combineTransform reruns the whole query
		// whenever either database emits.
		val userFlow = userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()
		val scheduleFlow = scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()

		return combineTransform(userFlow, scheduleFlow, flowOf(ids)) { userDb, scheduleDb, ids ->

			when {
				// These cases emit nothing for the current pair of databases rather than failing.
				ids.isEmpty() -> return@combineTransform
				(userDb == null || !userDb.isOpen) -> return@combineTransform
				else -> {
					// Ids that are not numeric are dropped, so ["12","x","7"] gives "12,7". If
					// none remain, nothing is queried.
					val stringedIds = ids
						.mapNotNull { it.id.toLongOrNull() }
						.joinToString(",")

					if (stringedIds.isEmpty()) return@combineTransform

					// interest states
					val interestMap = LinkedHashMap<Long, Int>()

					val activeFavoriteQuery = SqlQuery.Builder().run {
						table("EventFavorites")
						columns("serial", "active")
						where("pid = ?", appInfoProvider.createAppInfo().pid)
						append(" AND ")
						append("active <> 0 ")
						append(" AND ")
						append("serial in ($stringedIds)")
						build()
					}

					userDb.query(activeFavoriteQuery).use { cursor ->
						while (cursor.moveToNext()) {
							// Maps each serial to its nonzero active value. Serials without a row
							// stay absent from the map.
							interestMap[cursor.getLong(0)] = cursor.getInt(1)
						}
					}

					// determine if favorites can be added
					if (scheduleDb == null || !scheduleDb.isOpen) return@combineTransform

					val willFavoriteQuery = SqlQuery.Builder().run {
						table("event")
						columns("serial", "favoritable", "details_display_type")
						append("serial in ($stringedIds)")
						build()
					}

					scheduleDb.query(willFavoriteQuery).use { cursor ->
						while (cursor.moveToNext()) {
								// Emits one record for each matching event row, tagged with the
								// caller's type. Ids that have no event row produce no record at
								// all.
								emit(
									InterestRecord(
										ObjectIdentifier(
										ObjectType(type),
										cursor.getLong(0).toString()
									),
										when (cursor.getString(1)) {
											"0" -> InterestState.CannotBeInterested
											else -> {
												// If favoritable is not "0", the active value
												// decides the state. An absent value gives
												// NotInterested, a positive one gives Interested and
												// a negative one, such as -1, gives Locked.
												when (interestMap[cursor.getLong(0)]) {
													null -> InterestState.NotInterested
													in 1..Int.MAX_VALUE -> InterestState.Interested
													0 -> InterestState.NotInterested
													else -> InterestState.Locked
												}
											}
										}
									)
								)
						}
					}
				}
			}
		}
	}

	override fun getInterests(objectIdentifiers: List<ObjectIdentifier>): Flow<InterestRecord> {
		// channelFlow lets the six launched coroutines send into one flow, so records from
		// different types can interleave in any order. Types outside these six are ignored.
		return channelFlow {
			// type -> sources
			val typed = objectIdentifiers.groupBy { identifier ->
				identifier.objectType.type
			}

			launch {
				typed["session"]?.let { ids -> asSessionInterests(ids, "session").collect { send(it) } }
			}
			launch {
				typed["private_session"]?.let { ids -> asSessionInterests(ids, "private_session").collect { send(it) } }
			}
			launch {
				typed["invite_session"]?.let { ids -> asSessionInterests(ids, "invite_session").collect { send(it) } }
			}
			launch {
				typed["attendee"]?.let { ids -> asInterests(ids).collect { send(it) } }
			}
			launch {
				typed["venue"]?.let { ids -> asInterests(ids).collect { send(it) } }
			}
			launch {
				typed["entity"]?.let { ids -> asInterests(ids).collect { send(it) } }
			}
		}

	}

}
