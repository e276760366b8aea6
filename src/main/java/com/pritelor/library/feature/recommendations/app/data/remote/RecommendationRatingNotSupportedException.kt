package com.pritelor.library.feature.recommendations.app.data.remote

/** A rating sent to a recommendation source that takes none. */
class RecommendationRatingNotSupportedException(source: String) :
    UnsupportedOperationException("Source $source does not take ratings")
