/*
 * Builds the theme object graph on demand. Reading viewFactory creates mapper, which creates the
 * use case. The use case pulls in repository, presenter and model, and the repository creates the
 * HTTP client and ThemeStore. Each lazy runs at most once per component, and the open properties
 * let a subclass supply its own parts.
 */
package com.pritelor.ui.theme

import android.content.Context
import app.component.Payload
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.PrefsProvider
import app.component.shortcut.ProductManager
import app.net.http.interceptor.ApiHttpClient
import com.pritelor.core.user.UserManager
import com.pritelor.ui.theme.feature.ThemeForFeatureUseCase
import com.pritelor.ui.theme.image.ViewThemeProvider
import com.pritelor.ui.theme.image.ViewThemeProviderImpl
import com.pritelor.ui.theme.repository.ThemeRepository
import com.pritelor.ui.theme.repository.local.ThemeModel
import com.pritelor.ui.theme.repository.local.ThemePresenter
import com.pritelor.ui.theme.repository.remote.ThemeDataRepository
import com.pritelor.ui.theme.store.ThemeStore

/**
 * Provides the theme components; each one is created lazily on first use.
 */
open class ScreenComponent(private val context: Context, private val product: ProductManager) : Payload {

    /**
     * Created eagerly and handed to both presenter and model, so they share one PrefsProvider.
     */
    private val stateHolder: PrefsProvider = PrefsProvider()

    private val httpClient by lazy {
        // Unlike the Glide client, this builder adds no HTTPS upgrade step. The client is built
        // only when the repository first needs it.
        val client = ApiHttpClient.ClientBuilder().apply {
            withAuthHeader(product.getComponent(UserManager::class.java))
            withInfoHeaders(product.getComponent(AppInfoProvider::class.java))
        }.build()
        client
    }

    private val store by lazy {
        ThemeStore(context)
    }

    protected open val repository: ThemeDataRepository by lazy {
        // store.themeName() is called only once, when the repository is first built.
        ThemeDataRepository(httpClient, store.themeName(), product.getComponent(AppInfoProvider::class.java))
    }

    protected open val presenter: ThemePresenter by lazy {
        ThemePresenter(stateHolder)
    }

    protected open val model: ThemeModel by lazy {
        ThemeModel(stateHolder)
    }

    protected open val useCase: ThemeRepository by lazy {
        ThemeRepository(repository, presenter, model)
    }

    open val mapper: ThemeForFeatureUseCase by lazy {
        ThemeForFeatureUseCase(useCase)
    }

    open val viewFactory: ViewThemeProvider by lazy {
        ViewThemeProviderImpl(mapper)
    }

    override fun onReady() {
        // Nothing to initialize.
    }
}
