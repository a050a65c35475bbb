package app.library;

import app.media4.VideoRecordsUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScanState {
    public final Function1<Integer, Unit> source;
    public int position;

    public ScanState(Function1<Integer, Unit> volumeSource) {
        this.source = volumeSource;
        // Starts at -1, one before the first valid index.
        this.position = -1;
    }

    /**
     * source is called only when the video count changes, so repeated snapshots of the same size
     * do not call it again.
     */
    public final void onPublished(AdConfig2 snapshot) {
        int size = snapshot.getVideos().size();
        if (size != this.position) {
            this.position = size;
            this.source.invoke(size);
        }
        // The play-count sync starts only when a refresh is pending and the populated flag is
        // set. A missing flag reads as false.
        if (VideoRecordsUtil.INSTANCE.getRefreshPending()
                && android.support.v4.media.session.PrefsHolder.store.getPreferences().getBoolean("video_records_table_populated", false)) {
            VideoRecordsUtil.INSTANCE.launchPlayCountSync();
        }
    }
}
