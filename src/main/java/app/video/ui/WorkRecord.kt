/*
 * Holds a work record's UUID, WorkSpecification and insertion-ordered string tags.
 */
package app.video.ui

import workmodel.WorkSpecification
import java.util.UUID

class WorkRecord(
    val id: UUID,
    val workSpec: WorkSpecification,
    val tags: LinkedHashSet<String>
)
