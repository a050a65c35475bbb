package app.library;

import java.util.HashSet;
import java.util.Set;

public final class CleanupConfig {
    public final ScanOutcome config;
    public final Set excluded;
    /**
     * The reference is final, but the set stays mutable and shared with the caller.
     */
    public final HashSet seen;

    public CleanupConfig(ScanOutcome config, Set excluded, HashSet seen) {
        this.config = config;
        this.excluded = excluded;
        this.seen = seen;
    }
}
