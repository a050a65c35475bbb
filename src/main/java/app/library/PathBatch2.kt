/*
 * Holds a mutable list of paths with one timestamp for the batch.
 */
package app.library

class PathBatch2(val timestamp: Long, val paths: MutableList<String>)
