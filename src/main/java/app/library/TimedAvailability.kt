/*
 * Pairs a FileState availability with the timestamp it is tied to.
 */
package app.library

class TimedAvailability(val availability: FileState, val timestamp: Long)
