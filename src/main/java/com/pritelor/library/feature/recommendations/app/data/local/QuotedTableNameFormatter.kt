/*
 * Wraps a table name in single quotes for an SQL IN list.
 */
package com.pritelor.library.feature.recommendations.app.data.local

internal class QuotedTableNameFormatter : (String) -> CharSequence {
    override fun invoke(s: String): CharSequence = "'$s'"
}
