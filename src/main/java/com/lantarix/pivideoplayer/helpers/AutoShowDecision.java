/*
 * Immutable value holding a show flag, a prompt count and a next trigger time in seconds, with
 * equality, hashing and text built from all three fields.
 */
package com.lantarix.pivideoplayer.helpers;

public final class AutoShowDecision {

    public final int newPromptCount;
    public final long nextTriggerSec;
    public final boolean show;
    /**
     * The arguments come in the order time, count, flag, which differs from the field order.
     */
    public AutoShowDecision(long nextTriggerSec, int newPromptCount, boolean show) {
        this.show = show;
        this.newPromptCount = newPromptCount;
        this.nextTriggerSec = nextTriggerSec;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof AutoShowDecision)) {
                return false;
            }

            AutoShowDecision that = (AutoShowDecision) other;

            boolean thatshow = that.show;
            if (this.show != thatshow) {
                return false;
            }

            if (this.newPromptCount == that.newPromptCount && this.nextTriggerSec == that.nextTriggerSec) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Starts from Boolean.hashCode values folded with 31; for example, show true, count 2 and
        // time 0 give (1231*31+2)*31 = 1183053.
        int result = (this.show ? 1231 : 1237) * 31 + newPromptCount;
        long triggerSec = this.nextTriggerSec;
        // The long is folded the way Long.hashCode does it, XOR-ing its high and low halves.
        int hash = result * 31 + (int)(triggerSec ^ triggerSec >>> 32);
        return hash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("AutoShowDecision(show=").append(this.show).append(", newPromptCount=")
                .append(this.newPromptCount).append(", newNextTriggerSec=");
        return builder.append(this.nextTriggerSec).append(")").toString();
    }
}
