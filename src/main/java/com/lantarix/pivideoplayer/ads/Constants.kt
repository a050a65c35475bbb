package com.lantarix.pivideoplayer.ads

object Constants {
    /** Stands for a value that is not available, e.g. no network name or no error message. */
    const val NA = "NA"
}
