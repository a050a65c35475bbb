package app.library;

/**
 * No fields or methods; an instance is told apart only by identity.
 */
public final class Sentinel {
}
