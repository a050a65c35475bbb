package documents

import android.content.Context
import android.net.Uri

/** A document of a granted storage tree: the [uri] to reach it through [context]'s resolver. */
class DocumentRef(val context: Context, val kind: Int, val uri: Uri)
