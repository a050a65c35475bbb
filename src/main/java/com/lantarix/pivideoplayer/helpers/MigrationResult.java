/*
 * Immutable value wrapping a single trigger time in seconds, which is compared, hashed and printed
 * by that field alone.
 */
package com.lantarix.pivideoplayer.helpers;

public final class MigrationResult {
    public final long nextTriggerSec;
    public MigrationResult(long nextTriggerSec) {
        this.nextTriggerSec = nextTriggerSec;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof MigrationResult)) {
                return false;
            }

            MigrationResult that = (MigrationResult) other;

            if (this.nextTriggerSec == that.nextTriggerSec) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long triggerSec = this.nextTriggerSec;
        // 31 plus Long.hashCode; for example, nextTriggerSec 5 gives 31 + 5 = 36.
        return 31 + (int)(triggerSec ^ triggerSec >>> 32);
    }

    @Override
    public final String toString() {
        // promptCount=1 is fixed text here and is not read from any field.
        StringBuilder builder = new StringBuilder("MigrationResult(promptCount=1, nextTriggerSec=");
        return builder.append(this.nextTriggerSec).append(")").toString();
    }
}
