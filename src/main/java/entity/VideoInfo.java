package entity;

/** One row of video_info: where playback of a video last stopped. */
public final class VideoInfo {
    public long id;
    public String title;
    public long duration;
    public long fileSize;
    public long lastPlayedLocation;

    public VideoInfo(long id, String title, long duration, long fileSize, long lastPlayedLocation) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.fileSize = fileSize;
        this.lastPlayedLocation = lastPlayedLocation;
    }
}
