package app.greeting.today

/** Part of the day the greeting is for. */
enum class TimePeriod { Morning, Afternoon, Evening }
