package com.pritelor.library.feature.recommendations.app.data.local

import com.selbero.azimov.model.userdata.Table

/**
 * The user-database table of stored recommendations, one row per source and object;
 * recommendation_ids holds the matched ids joined with commas.
 */
object RecommendationTable {

    /** Read by index in RecommendationLocalStore.toRecommendation. */
    val columns = arrayOf("source", "object_id", "object_type", "object_subtype", "recommendation_type", "phrase",
        "recommendation_ids")

    val TABLE: Table = object : Table {
        override val tableName = "recommendations"
        override val schemaVersion = 0
        override val createTableSql = "CREATE TABLE recommendations (source TEXT, object_id TEXT, object_type TEXT, " +
            "object_subtype TEXT, recommendation_type TEXT, phrase TEXT, recommendation_ids TEXT, " +
            "PRIMARY KEY (source, object_type, object_subtype, object_id))"
    }
}
