package app.library;

import java.util.HashSet;
import java.util.Set;

public final class CleanupConfig {
    public final ScanOutcome outcome;
    public final Set ids;
    /**
     * The reference is final, but the set stays mutable and shared with the caller.
     */
    public final HashSet paths;

    public CleanupConfig(ScanOutcome config, Set excluded, HashSet seen) {
        this.outcome = config;
        this.ids = excluded;
        this.paths = seen;
    }
}
