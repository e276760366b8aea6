/*
 * Serves the proxy's web surveys at "/websurveys". The source fetches them as a Single on each
 * subscription and flattens the list into one emission per survey, in reply order.
 */
package com.pritelor.proxy.websurvey

import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import e.c.websurveys.WebSurveysComponent
import e.c.websurveys.model.WebSurvey
import e.c.websurveys.model.WebSurveySource
import io.reactivex.Flowable
import kotlinx.coroutines.rx2.rxSingle
import java.io.IOException

/**
 * The web surveys at "/websurveys", read from the proxy for the logged-in attendee.
 */
open class WebSurveysFeature : WebSurveysComponent {

    /**
     * Built on the first subscription, then reused for the feature's life.
     */
    private val factory by lazy { ProxyApiClientFactory() }

    override val path: String = "/websurveys"

    override fun getSurveyRepository(): WebSurveySource = object : WebSurveySource {
        // rxSingle runs this block again on every subscription; a non-2xx code or missing body
        // fails the stream with IOException, and null data gives an empty stream.
        override fun getSurveys(): Flowable<WebSurvey> = rxSingle {
            val info = factory.getConfigInfo()
            val response = factory.createApi().getWebSurvey(info.eventCode, info.ssoId, info.ssoToken)
            val body = response.body()
            if (!response.isSuccessful || body == null) throw IOException("Web surveys request failed: ${response.code()}")
            body.data.orEmpty()
        }.flattenAsFlowable { surveys -> surveys.map { WebSurvey(it.title, it.complete, it.url) } }
    }
}
