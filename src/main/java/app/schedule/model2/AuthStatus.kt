/*
 * Four authentication states; Agenda holds one as nullable, so it can have none.
 */
package app.schedule.model2

enum class AuthStatus { NOT_AUTHENTICATED, REQUESTED, AUTHENTICATING, AUTHENTICATED }
