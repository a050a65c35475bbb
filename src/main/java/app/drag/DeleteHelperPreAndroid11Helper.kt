/*
 * Deletes a file by path, first with java.io.File and then, if a tree URI is stored under
 * "sdCardUri" in preferences, through the Storage Access Framework. deleteFile2 finds which
 * secondary storage volume root holds the file, strips that root from the file's canonical path,
 * and findDocument walks the granted tree one segment at a time, matching display names, to find
 * the document to delete. childUris and displayName are the two cursor queries that walk uses. The
 * result codes are 0 when the file is gone, 2 when a tree URI is stored but no document was found,
 * and 1 otherwise.
 */
package app.drag

import android.app.Activity
import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.support.v4.media.session.tinyDB
import android.util.Log
import documents.DocumentRef
import pi.logger.LogHelper
import java.io.File
import java.io.IOException

class DeleteHelperPreAndroid11Helper(@JvmField val activity: Activity) {

    companion object {

        @JvmStatic
        fun deleteFile2(helper: DeleteHelperPreAndroid11Helper, activity: Activity, filePath: String): Int {
            LogHelper.logInfo(
                TAG,
                "deleteFile() :: filepath : $filePath"
            )
            val file = File(filePath)
            // A successful direct delete and a file that no longer exists both count as success.
            if (file.delete() || !file.exists()) {
                return 0
            }
            // An empty value means no tree was granted, so the document route is skipped and the
            // result is 1.
            val sdCardUri: String =
                tinyDB.preferences.getString("sdCardUri", "")!!
            if (!sdCardUri.isEmpty()) {
                val extSdCardRoot: String? =
                    findExternalRoot(activity, file)
                val docUri = extSdCardRoot?.let {
                    val path = try {
                        // The +1 skips the separator after the root, so root "/storage/sd" and
                        // canonical path "/storage/sd/DCIM/a.jpg" give "DCIM/a.jpg".
                        file.canonicalPath.substring(
                            extSdCardRoot.length + 1
                        )
                    } catch (e: IOException) {
                        null
                    } ?: return@let null
                    findDocument(
                        activity,
                        sdCardUri,
                        path
                    )
                }
                // Only a null docUri gives 2. That covers no matching root and an unmatched path
                // segment. A deleteDocument call that returns false or throws falls through to 1
                // instead.
                docUri?.let {
                    try {
                        if (DocumentsContract.deleteDocument(
                                (docUri.context as Activity).contentResolver,
                                docUri.uri as Uri
                            )
                        ) {
                            return 0
                        }
                    } catch (ignored: Exception) {
                    }
                } ?: return 2
            }
            return 1
        }

        @JvmField
        val TAG: String =
            LogHelper.toLogTag("DeleteHelperPreAndroid11")

        // Finds the root of the removable storage volume that holds the given file.
        private fun findExternalRoot(activity: Activity, reference: File): String? {
            // From API 30 on, this always returns null, so deleteFile2 returns 2 whenever a tree
            // URI is stored.
            if (Build.VERSION.SDK_INT >= 30) {
                return null
            }
            val roots: MutableList<String> = ArrayList()
            try {
                // Entries can be null. The one equal to getExternalFilesDir is the primary volume
                // and is skipped, so only secondary volumes add roots.
                val files: Array<File?>? =
                    activity.getExternalFilesDirs("external")
                if (files != null && files.isNotEmpty()) {
                    for (file in files) {
                        if (file != null && file != activity.getExternalFilesDir(
                                "external"
                            )
                        ) {
                            val path: String = file.absolutePath
                            // Cutting at "/Android/data" leaves the volume root, so
                            // "/storage/sd/Android/data/pkg/files/external" becomes "/storage/sd".
                            val end: Int = path.indexOf("/Android/data")
                            if (end < 0) {
                                Log.w(
                                    TAG,
                                    "Unexpected external file dir: " + file.absolutePath
                                )
                            } else {
                                var start = file.absolutePath.substring(
                                    0,
                                    end
                                )
                                try {
                                    // The root is made canonical so it compares like-for-like with
                                    // reference.canonicalPath below. On failure the raw prefix is
                                    // kept.
                                    start = File(start).canonicalPath
                                } catch (ignored: IOException) {
                                }
                                roots.add(start)
                            }
                        }
                    }
                }
            } catch (e: NoSuchMethodError) {
                Log.e(
                    TAG,
                    "getExtSdCardPaths failed",
                    e
                )
            }
            try {
                for (root in roots) {
                    val canonicalPath = reference.canonicalPath
                    // This is a plain prefix test, and the first root that matches wins.
                    if (canonicalPath.startsWith(root, false))
                        return root
                }
            } catch (ignored: IOException) {
            }
            return null
        }

        // Walks the granted document tree down the given relative path, one segment at a time.
        private fun findDocument(activity: Activity, treeUri: String, relativePath: String): DocumentRef? {
            val treeUri: Uri = Uri.parse(treeUri) ?: return null
            // The walk starts from the tree's own document unless the URI also names a document,
            // in which case it starts from that one.
            val treeDocId = DocumentsContract.getTreeDocumentId(treeUri)
            val docId: String =
                if (DocumentsContract.isDocumentUri(
                        activity,
                        treeUri
                    )
                ) DocumentsContract.getDocumentId(treeUri) else treeDocId
            var parent =
                DocumentRef(
                    activity,
                    27,
                    DocumentsContract.buildDocumentUriUsingTree(
                        treeUri,
                        docId
                    )
                )
            // Each segment costs one children query plus one display-name query per child. The
            // first child whose name equals the segment exactly becomes the new parent, and any
            // segment with no match returns null.
            for (part in relativePath.split("/")) {
                parent =
                    childUris(
                        (parent.context as Activity).contentResolver, parent.uri as Uri,
                        DocumentsContract.buildChildDocumentsUriUsingTree(
                            parent.uri as Uri,
                            DocumentsContract.getDocumentId(parent.uri as Uri)
                        )
                    )
                        .map { child -> DocumentRef(parent.context, 27, child) }
                        .firstOrNull { displayName((it.context as Activity).contentResolver, it.uri as Uri) == part }
                        ?: return null
            }
            return parent
        }

        /**
         * Lists the children of doc by their document_id column and turns each id into a document
         * URI under the tree parent. On any failure it logs and returns whatever was collected,
         * possibly nothing.
         */
        private fun childUris(resolver: ContentResolver, parent: Uri, doc: Uri): List<Uri> {
            val result: MutableList<Uri> = ArrayList()
            var cursor: Cursor? = null
            try {
                cursor = resolver.query(
                    doc,
                    arrayOf("document_id"),
                    null,
                    null,
                    null as String?
                )
                // A null cursor throws here and is caught below, giving an empty list.
                while (cursor!!.moveToNext()) {
                    result.add(
                        DocumentsContract.buildDocumentUriUsingTree(
                            parent,
                            cursor.getString(0)
                        )
                    )
                }
            } catch (e: Exception) {
                Log.w(
                    "DocumentFile",
                    "Failed query: $e"
                )
            } finally {
                // Runtime exceptions from close are rethrown, and checked ones are swallowed.
                if (cursor != null) {
                    try {
                        cursor.close()
                    } catch (rethrown: RuntimeException) {
                        throw rethrown
                    } catch (ignored: Exception) {
                    }
                }
            }
            return result
        }

        /**
         * Returns the first row's _display_name. It returns null when there is no row, the value
         * is null, or the query fails.
         */
        private fun displayName(resolver: ContentResolver, uri: Uri): String? {
            var cursor: Cursor? = null
            try {
                cursor = resolver.query(
                    uri,
                    arrayOf("_display_name"),
                    null as String?,
                    null as Array<String?>?,
                    null as String?
                )
                if (cursor!!.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0)
                }
            } catch (e: Exception) {
                Log.w("DocumentFile", "Failed query: $e")
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close()
                    } catch (rethrown: RuntimeException) {
                        throw rethrown
                    } catch (ignored: Exception) {
                    }
                }
            }
            return null
        }
    }
}
