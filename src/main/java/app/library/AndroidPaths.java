package app.library;

import java.util.List;

public abstract class AndroidPaths {
    /**
     * Each entry begins and ends with a slash, marking whole path segments.
     */
    public static final List<String> ANDROID_DATA_DIRS = java.util.Arrays.asList("/Android/data/", "/Android/obb/");
}
