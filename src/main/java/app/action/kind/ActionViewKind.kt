package app.action.kind

/** The kind of state an action's button shows. */
enum class ActionViewKind { neutral, mandatory, registered, waitListAvailable, waitListed }
