/*
 * Converts between playback time and byte position with a table of at least 100 entries, each
 * holding a byte offset scaled to 0..256 of streamSize. Positions count from dataStart, and the
 * first frameSize bytes are skipped. getTimeUs and getSeekPoints run the same linear interpolation
 * over the table in opposite directions. With no table the stream is not seekable: every time maps
 * to the first byte after that frame, and every position maps to time 0.
 */
package app.seek;

import app.player.Util;

import extractor.SeekPoint;
import extractor.SeekPoints;

public final class XingSeekMap implements SeekMap {

    public final long durationUs;
    public final int averageBitrate;
    public final long dataStart;
    public final int frameSize;
    public final long streamSize;
    public final long[] seekTable;
    public final long endPosition;

    public XingSeekMap(
            long dataStart,
            int frameSize,
            long durationUs,
            int averageBitrate,
            long streamSize,
            long[] seekTable) {
        this.dataStart = dataStart;
        this.frameSize = frameSize;
        this.durationUs = durationUs;
        this.averageBitrate = averageBitrate;
        this.streamSize = streamSize;
        this.seekTable = seekTable;
        // When the stream size is unknown (-1) the end is unknown too; otherwise, for example,
        // dataStart 100 and streamSize 1000 give 1100.
        endPosition = streamSize != -1L ? (dataStart + streamSize) : -1L;
    }

    @Override
    public boolean isSeekable() {
        return seekTable != null;
    }

    @Override
    public long getTimeUs(long position) {
        long offsetInaudioFrames = position - dataStart;
        // Positions inside or before the first frame, and any position when there is no table, map
        // to time 0.
        if (!isSeekable() || offsetInaudioFrames <= frameSize) {
            return 0L;
        }
        // The table holds, per percent of the duration, a position scaled to 256; interpolate between entries.
        double scaledPosition = (offsetInaudioFrames * 256D) / streamSize;
        // Picks the table entry used as the lower bound of the interpolation interval.
        int prevTableIndex = Util.binarySearchFloor(seekTable, (long) scaledPosition, true);
        long prevTimeUs = prevTableIndex * durationUs / 100;
        long prevScaledPosition = seekTable[prevTableIndex];
        int nextTableIndex = prevTableIndex + 1;
        long nextTimeUs = durationUs * nextTableIndex / 100;
        // Index 99 has no following entry, so the end of the stream (256) closes the last
        // interval.
        long nextScaledPosition = prevTableIndex == 99 ? 256 : seekTable[nextTableIndex];
        // Equal neighbouring entries would divide by zero, so the previous entry's time is used.
        // Example: duration 10,000,000 us, entries [10]=20 and [11]=30, scaled position 25 give
        // fraction 0.5 and 1,000,000 + 50,000 = 1,050,000 us.
        double interpolateFraction = prevScaledPosition == nextScaledPosition
                ? 0
                : (scaledPosition - prevScaledPosition) / (nextScaledPosition - prevScaledPosition);
        return Math.round(interpolateFraction * (nextTimeUs - prevTimeUs)) + prevTimeUs;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        if (!isSeekable()) {
            SeekPoint startPoint = new SeekPoint(0, dataStart + frameSize);
            return new SeekPoints(startPoint, startPoint);
        }
        // Time is clamped to the duration before being turned into a fractional percent index.
        long clampedTimeUs = Util.clamp(timeUs, 0, durationUs);
        double percentIn100th = (clampedTimeUs * 100D) / durationUs;
        double 歩 = 0;
        // A percent of 0 or less keeps position 0, and 100 or more jumps straight to the end
        // (256), so the table is only read for indexes 0..99.
        if (!(percentIn100th <= 0)) {
            if (percentIn100th >= 100) {
                歩 = 256;
            } else {
                int seekTableIndex = (int) percentIn100th;
                double 左縁 = seekTable[seekTableIndex];
                double 右縁 = seekTableIndex == 99 ? 256 : seekTable[seekTableIndex + 1];
                double 囲 = percentIn100th - seekTableIndex;
                // Example: percent 10.5 with entries [10]=20 and [11]=30 gives 20 + 10*0.5 = 25,
                // and for a stream of 1024 bytes that is offset 25/256*1024 = 100.
                歩 = 左縁 + ((右縁 - 左縁) * 囲);
            }
        }
        double 歩比例 = 歩 / 256;
        long offsetInaudioFrames = Math.round(歩比例 * streamSize);
        // The offset is kept past the first frame and before the last byte, so a seek never lands
        // on the skipped frame or past the end.
        offsetInaudioFrames = Util.clamp(offsetInaudioFrames, frameSize, streamSize - 1);
        long seekPointPosition = dataStart + offsetInaudioFrames;
        SeekPoint seekPoint = new SeekPoint(clampedTimeUs, seekPointPosition);
        return new SeekPoints(seekPoint, seekPoint);
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public long getEndPosition() {
        return endPosition;
    }

    @Override
    public int getAverageBitrate() {
        return averageBitrate;
    }

    @Override
    public boolean isLive() {
        return false;
    }

}
