package app.interests.actions.text

/** Texts of the interest action on detail pages. */
interface DetailsTextFormatter
