package com.pritelor.library.feature.recommendations.app.data.local

/**
 * Formats each id as a quoted literal for the IN list.
 */
internal class QuotedIdFormatter : (String) -> CharSequence {
    // Single quotes are doubled so an id cannot break out of the SQL string literal
    override fun invoke(id: String): CharSequence = "'${id.replace("'", "''")}'"

}
