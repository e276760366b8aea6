/*
 * Lets non-suspending callers clear events by launching clearEvents in the given scope; it returns
 * at once.
 */
@file:JvmName("EventRepositoryKt")

package com.pritelor.multievent.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun EventRepository.clearEvents(scope: CoroutineScope) {
    scope.launch { clearEvents() }
}
