package app.library;

/**
 * Base of EmptyOutcome and FilesOutcome; carries no state of its own.
 */
public abstract class Outcome {
}
