package app.greeting.today

import com.pritelor.library.feature.today.data.ImageAsset

/** The Today header: the greeting text of the time of day and the images for that time. */
data class Greeting(val timePeriod: TimePeriod, val text: String, val assets: List<ImageAsset>?)
