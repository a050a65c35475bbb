/*
 * Holds a list of work requests for a WorkManagerImpl. It records each request's id string in list
 * order in two lists that start with the same contents.
 */
package app.work

import workcore.Logger
import workcore.OneTimeWorkRequest

class WorkContinuationImpl(
    @JvmField val workManagerImpl: WorkManagerImpl,
    @JvmField val work: List<*>
) : com.bumptech.glide.e_2(0) {

    @JvmField
    var enqueued: Boolean = false

    @JvmField
    val ids: ArrayList<String> = ArrayList(work.size)

    @JvmField
    val allIds: ArrayList<String> = ArrayList()

    /**
     * Every element of work must be a OneTimeWorkRequest. Any other type throws ClassCastException
     * during construction.
     */
    init {
        for (i in work.indices) {
            val id = (work[i] as OneTimeWorkRequest).id.toString()
            ids.add(id)
            allIds.add(id)
        }
    }

    companion object {
        @JvmField
        val TAG: String = Logger.tagWithPrefix("WorkContinuationImpl")

        // Always returns an empty set; the continuation is not inspected.
        @JvmStatic
        fun newHashSet(workContinuation: WorkContinuationImpl): HashSet<Any?> {
            val set = HashSet<Any?>()
            return set
        }
    }
}
