package app.library

import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants

/** Asks the kernel whether a path exists, without opening it. */
class AndroidFileAccessProbe {
    fun accessOf(path: String): ProbeResult =
        try {
            // F_OK only checks that the path exists. On failure Os.access throws ErrnoException,
            // and the errno is mapped to a result instead of being rethrown.
            Os.access(path, OsConstants.F_OK)
            ProbeResult.OK
        } catch (e: ErrnoException) {
            when (e.errno) {
                // ENOTDIR means a parent component is not a directory, so the path is treated as
                // missing, like ENOENT.
                OsConstants.ENOENT, OsConstants.ENOTDIR -> ProbeResult.MISSING
                OsConstants.EACCES, OsConstants.EPERM -> ProbeResult.NO_ACCESS
                else -> ProbeResult.OTHER_ERROR
            }
        }
}
