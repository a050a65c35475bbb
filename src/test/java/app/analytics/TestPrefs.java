/*
 * Puts a TinyDB over the package's "_preferences" file into PrefsHolder and gives AppExecutors the
 * context. Tests call install before any code that reads either of them.
 */
package app.analytics;

import android.content.Context;
import android.support.v4.media.session.PrefsHolder;
import app.storage.TinyDB;
import com.lantarix.pivideoplayer.helpers.AppExecutors;

/** The app-wide prefs holder and context, as VideoApplication sets them up. */
final class TestPrefs {
    static void install(Context context) {
        TinyDB tinyDB = new TinyDB();
        tinyDB.setPreferences(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE));
        PrefsHolder.INSTANCE.setTinyDB(tinyDB);
        AppExecutors.INSTANCE.setAppContext(context);
    }
}
