package app.drag

/** Request codes of the delete flows. */
object Constant {
    object Delete {
        /**
         * Request code of the system's video delete dialog (Android 11+); the answer is read back
         * under this code by app.util2's handleActivityResult. Folder deletes use 400.
         */
        const val PERMISSION_REQUEST_ID = 300
    }
}
