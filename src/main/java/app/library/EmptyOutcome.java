package app.library;

public final class EmptyOutcome extends Outcome {
    /**
     * Holds no state, so this one shared instance serves everywhere.
     */
    public static final EmptyOutcome EMPTY = new EmptyOutcome();
}
