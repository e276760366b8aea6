/*
 * Wraps a link type name as an ActionKey; instances with the same name are equal.
 */
package e.c.n.a.g.link

import actions.core.ActionKey

data class LinkActionType(
    override val name: String,
) : ActionKey
