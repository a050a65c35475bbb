package app.library;

import java.util.ArrayList;

/**
 * Outcome that carries the collected files.
 */
public final class FilesOutcome extends Outcome {
    public final ArrayList files;

    /**
     * Stores the caller's list itself, so later changes to it show here.
     */
    public FilesOutcome(ArrayList files) {
        this.files = files;
    }
}
