/*
 * Value holder for a session id, compared by that id alone.
 */
package app.session

data class SessionDetails(val sessionId: String)
