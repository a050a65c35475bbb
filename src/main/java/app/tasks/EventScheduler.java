/*
 * Holds the executor, backend registry, event store, work scheduler and synchronization guard for
 * a Scheduler implementation, set once by the constructor and exposed as public final fields, with
 * no scheduling logic of its own.
 */
package app.tasks;

import backends.BackendRegistry;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import persistence.WorkScheduler;
import synchronization.SynchronizationGuard;
import transport.TransportRuntime;
import work.EventStore;

public final class EventScheduler implements Scheduler {
    /**
     * Keyed by TransportRuntime's class name, so records from here go to that logger rather than
     * to one named for this class.
     */
    public static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());
    public final EventStore eventStore;
    public final Executor executor;
    public final BackendRegistry backendRegistry;
    public final WorkScheduler workScheduler;
    public final SynchronizationGuard guard;

    /**
     * Arguments are stored as given, without checks.
     */
    public EventScheduler(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, WorkScheduler workScheduler, SynchronizationGuard synchronizationGuard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.guard = synchronizationGuard;
    }
}
