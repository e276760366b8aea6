/*
 * Supplies surveys as a stream, one survey per emitted item.
 */
package e.c.websurveys.model

import io.reactivex.Flowable

interface WebSurveySource {
    fun getSurveys(): Flowable<WebSurvey>
}
