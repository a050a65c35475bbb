package app.library;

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
    }
}
