package app.work

import workcore.Logger

abstract class WorkDatabasePathHelper {

    companion object {
        @JvmField
        val TAG: String = Logger.tagWithPrefix("WrkDbPathHelper")

        // Suffixes of the SQLite side files kept next to the database file
        @JvmField
        val SQLITE_SUFFIXES: Array<String> = arrayOf("-journal", "-shm", "-wal")
    }
}
