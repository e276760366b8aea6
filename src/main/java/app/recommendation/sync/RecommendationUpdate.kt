package app.recommendation.sync

/** A request to refresh the stored recommendations of every configured sync source. */
class RecommendationUpdate
