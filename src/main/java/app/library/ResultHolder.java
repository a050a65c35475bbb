package app.library;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultHolder {
    /**
     * Raw reference lets one thread publish a value another thread takes.
     */
    public final AtomicReference pending = new AtomicReference();
    /**
     * volatile so a write on one thread is seen by readers.
     */
    public volatile boolean done;
}
