package app.library;

/**
 * Tracks a {@code released} flag so callers can fail fast once the
 * owning object has been released.
 */
public final class ReleasableGuard {

    /**
     * volatile so a release on one thread is seen by others.
     */
    public volatile boolean released;

    public void ensureNotReleased() {
        if (this.released) {
            throw new IllegalStateException("Already released");
        }
    }
}
