package app.recommendation.sync

/** One recommended object as the matches screens show and rate it; [matches] are the ids it was matched on. */
data class RatingRequest(
    val objectId: String,
    val objectType: ObjectTypeDto,
    val recommendationType: String,
    val recommendationPhrase: String?,
    val matches: List<String>
)
