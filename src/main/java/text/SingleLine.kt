/*
 * Flattens trimIndent output onto one line, turning "  a\n  b" into "a b".
 */
package text

fun String.trimIndentNewline(): String = trimIndent().replace("\n", " ")
