package com.lantarix.pivideoplayer;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Os.access is native, and under Robolectric it says yes to any path; this answers from the host's files, as the
 * kernel does (ENOENT for a missing path). Every test, the start command's among them, takes it through
 * robolectric.properties.
 */
@Implements(Os.class)
public class ShadowHostFileAccess {
    @Implementation
    protected static boolean access(String path, int mode) throws ErrnoException {
        if (!new File(path).exists()) {
            throw new ErrnoException("access", OsConstants.ENOENT);
        }
        return true;
    }
}
