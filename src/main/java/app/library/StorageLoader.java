package app.library;

import java.util.Set;

public interface StorageLoader {

    /**
     * Takes a continuation, so the load may suspend before it returns.
     */
    Enum load(Set uris, L9.c_2 continuation);

    Snapshot openSnapshot();
}
