package com.pritelor.proxy.recommendations

import recommendations.app.RecommendationsAppComponent
import recommendations.app.RecommendationsLazyInit

/**
 * The recommendations set-up of the proxy product: the default one, plus the proxy's API under the
 * source "proxy" (CONFIG_recommendation_sync entries name it).
 */
class RecommendationsInitializer : RecommendationsLazyInit() {

    override fun handle(component: RecommendationsAppComponent) {
        super.handle(component)
        component.getRemoteSource().registerApi("proxy", ProxyRecommendationApi())
    }
}
