/*
 * Holds the four states a library load can be in.
 */
package app.library

enum class LoadState { NEVER_LOADED, LOADING, LOADED, DENIED }
