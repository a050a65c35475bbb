package app.library;

import java.util.List;

public abstract class AndroidPaths {
    /**
     * Each entry begins and ends with a slash, marking whole path segments.
     */
    public static final List ANDROID_DATA_DIRS = G9.o_2.D(new String[]{"/Android/data/", "/Android/obb/"});
}
