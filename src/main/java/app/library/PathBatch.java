package app.library;

import java.util.ArrayList;

public final class PathBatch {
    public final ArrayList paths;
    /**
     * True when the wait in CooldownCheck ran out before its check passed.
     */
    public final boolean truncated;

    public PathBatch(ArrayList arrayList, boolean truncated) {
        this.paths = arrayList;
        this.truncated = truncated;
    }
}
