package app.library;

public interface PathFilter {

    String normalize(String path);

    /**
     * Takes the output of normalize, not a raw path.
     */
    boolean matches(String normalized);
}
