package entity;

/** One row of video_records: a video the player has seen, keyed by size, duration and title. */
public final class VideoRecord {
    public long id;
    public String title;
    public long fileSize;
    public long duration;
    public long lastPlayed;
    public int timesPlayed;
    public String subtitlePath;
    public int selectedAudioId;

    public VideoRecord(int timesPlayed, String title, String subtitlePath, int selectedAudioId, long id, long fileSize,
            long duration, long lastPlayed) {
        this.timesPlayed = timesPlayed;
        this.title = title;
        this.subtitlePath = subtitlePath;
        this.selectedAudioId = selectedAudioId;
        this.id = id;
        this.fileSize = fileSize;
        this.duration = duration;
        this.lastPlayed = lastPlayed;
    }

    /** A row for a video of the library, not played since it was recorded (lastPlayed 0). */
    public VideoRecord(String title, long fileSize, long duration, long lastPlayed, int timesPlayed) {
        this(timesPlayed, title, null, 0, 0L, fileSize, duration, lastPlayed);
    }
}
