package app.library;

import java.util.Set;

public interface StorageLoader {

    /**
     * Takes a continuation, so the load may suspend before it returns.
     */
    Enum load(Set uris, kotlin.coroutines.jvm.internal.ContinuationImpl continuation);

    Snapshot openSnapshot();
}
