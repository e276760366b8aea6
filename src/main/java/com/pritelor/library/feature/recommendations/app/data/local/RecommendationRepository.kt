package com.pritelor.library.feature.recommendations.app.data.local

import app.component.shortcut.ObjectIdentifier
import app.recommendations.repository.Recommendation
import app.recommendations.repository.RecommendationObjectType
import io.reactivex.Observable

/**
 * In RecommendationLocalStore, a null or blank source means no source filter, and an empty
 * objectTypes list means no object type filter.
 */
interface RecommendationRepository {

    /***
     * Asynchronously observe all [Recommendation]s in the store from the given [source] and
     * of the given [objectTypes]
     */
    fun observeRecommendations(source: String?, objectTypes: List<RecommendationObjectType>): Observable<Recommendation>

    /***
     * Asynchronously merge the given [recommendations] in the store for the given [source]
     * and [objectTypes]
     */
    fun mergeRecommendations(source: String,
                             objectTypes: List<RecommendationObjectType>,
                             recommendations: Observable<Recommendation>): Observable<Recommendation>

    /***
     * Asynchronously fetch the corresponding [ObjectIdentifier]s of the schedule items
     * corresponding to the given [ids]
     */
    fun observeScheduleItemsByIds(ids: List<String>): Observable<Map<String, ObjectIdentifier>>
}
