/*
 * Walks storage roots and collects video file paths into a PathBatch, taking the most recently
 * queued folder first. Roots are canonicalized first, and any that fail to resolve are dropped.
 * Before each folder and each entry, CooldownCheck.evaluate is given the batch-size supplier, the
 * batch so far, the receiver and a deadline made once per call. A non-null result is returned at
 * once and ends the walk early. Every entry whose name starts with a dot is skipped, and folders
 * reached through links are not followed.
 */
package app.library

import java.io.File
import java.io.IOException
import kotlin.jvm.internal.FunctionReferenceImpl

class StorageWalker(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), Function3<Any?, Any?, Any?, Any?> {
    /**
     * Fixed at 0, so invoke always takes the walk branch. Its receiver is the walker's [CooldownCheck].
     */
    val selector: Int = 0

    override fun invoke(p0: Any?, p1: Any?, p2: Any?): Any? {
        when (selector) {
            0 -> {
                val roots = p0 as Collection<String>
                val skip = p1 as Set<String>
                val batchSize = p2 as Function0<*>
                val check = this.receiver as CooldownCheck
                val deadline = ElapsedRealtimeSupplier()
                val batch = ArrayList<String>()
                val queue = ArrayDeque<Pair<File, Int>>()
                queue.addAll(buildList {
                    for (uri in roots) {
                        val dir = File(uri)
                        val canonical = try {
                            dir.canonicalFile
                        } catch (e: IOException) {
                            null
                        }
                        canonical?.let(::add)
                    }
                }.map { Pair(it, 0) })
                // Depth-first walk that skips hidden entries, symlinks and folders marked with .nomedia.
                while (queue.isNotEmpty()) {
                    // Checked before each folder is popped, so a cooldown can stop the walk
                    // between folders as well as between entries.
                    CooldownCheck.evaluate(batchSize, batch, check, deadline)?.let {
                        return it
                    }
                    val (dir, depth) = queue.removeLast()
                    // listFiles returns null for unreadable or vanished folders, which are skipped
                    // without error.
                    val entries = dir.listFiles()
                    if (entries == null) {
                        continue
                    }
                    // A .nomedia entry hides the whole folder, its files and its subfolders alike.
                    if (entries.any { it.name == ".nomedia" }) {
                        continue
                    }
                    for (file in entries) {
                        CooldownCheck.evaluate(batchSize, batch, check, deadline)?.let {
                            return it
                        }
                        if (file.name.startsWith(".")) {
                            continue
                        }
                        if (file.isDirectory) {
                            val canonical = try {
                                file.canonicalFile
                            } catch (e: IOException) {
                                null
                            }
                            // A folder is queued only when its canonical path equals its own path,
                            // which rules out links and failed resolution. The folder must also
                            // not be "Android" directly under a root, and its parent depth must be
                            // below 16, so the deepest folder read is at depth 16.
                            if (canonical?.path == file.path && (depth != 0 || file.name != "Android") && depth < 16) {
                                queue.addLast(Pair(file, depth + 1))
                            }
                        } else if (file.path !in skip && LibraryCallbacks.IS_VIDEO_PATH(file.path) as Boolean) {
                            if (try {
                                    file.canonicalFile
                                } catch (e: IOException) {
                                    null
                                }?.path == file.path) {
                                // The same canonical check keeps linked files out, so each file is
                                // added under its real path only.
                                batch.add(file.path)
                            }
                        }
                    }
                }
                // truncated is false only here, after the queue has been fully drained.
                return PathBatch(batch, false)
            }
        }
        throw IllegalArgumentException("StorageWalker branch $selector is Compose's (StorageWalkerSdkInternals.kt)")
    }
}
