package com.pritelor.ui.theme.repository

import com.pritelor.ui.theme.data.model.ThemeKey
import com.pritelor.ui.theme.repository.local.ThemeModel
import com.pritelor.ui.theme.repository.local.ThemePresenter
import com.pritelor.ui.theme.repository.remote.ThemeDataRepository
import io.reactivex.Maybe
import com.pritelor.ui.theme.data.ThemeRepository as ThemeSourceRepository

/**
 * A feature's theme: fetched from the server and kept; the kept one when the server has no change
 * or can't be reached.
 */
open class ThemeRepository(
    private val remote: ThemeDataRepository,
    private val presenter: ThemePresenter,
    private val model: ThemeModel
) : ThemeSourceRepository {

    override fun getTheme(feature: String): Maybe<Map<ThemeKey, Any>> {
        return remote.fetch(feature, model.eTag(feature))
            .map { (eTag, values) ->
                values?.also { presenter.save(feature, eTag, it) } ?: model.load(feature)
            }
            .onErrorReturn { model.load(feature) }
            .map { toKeys(it) }
            .filter { it.isNotEmpty() }
    }

    /**
     * Names with fewer than four '_' parts name no themed value and are left out.
     */
    private fun toKeys(values: Map<String, String>): Map<ThemeKey, Any> {
        return values.mapNotNull { (name, value) ->
            name.split('_').takeIf { it.size >= 4 }?.let { ThemeKey(it[0], it[1], it[2], it[3]) to value }
        }.toMap()
    }
}
