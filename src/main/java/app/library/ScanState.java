package app.library;

public final class ScanState {
    public final VolumeSource source;
    public int position;

    public ScanState(VolumeSource volumeSource) {
        this.source = volumeSource;
        // Starts at -1, one before the first valid index.
        this.position = -1;
    }
}
