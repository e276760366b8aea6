package app.core.action.framework.view

import app.schedule.ActionKind

/** What an action's button shows: the kind of action and its title. */
data class ActionViewModel(val kind: ActionKind, val buttonTitle: String)
