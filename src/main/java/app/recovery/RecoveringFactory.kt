/*
 * Wraps Media3's default extractors so that a parse failure after some samples ends the item
 * instead of failing it. Each wrapper gives its delegate an output whose track outputs note the
 * latest sample time. When read catches a ParserException after samples have been seen, it reports
 * the uri and that time in milliseconds. It then returns end of input until a seek.
 */
package app.recovery

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.ParserException
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.ExtractorInput
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.PositionHolder
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import app.error.ErrorReporter2

/**
 * The default extractors, made to stop at damaged data instead of failing the item: what was read
 * before the damage plays, the damage is reported, and the item ends there.
 */
class RecoveringFactory(val reporter: ErrorReporter2) : ExtractorsFactory {

    private val defaults = DefaultExtractorsFactory()

    /**
     * This form returns the default extractors unwrapped, and only the form with a uri gets the
     * recovery.
     */
    override fun createExtractors(): Array<Extractor> = defaults.createExtractors()

    override fun createExtractors(uri: Uri, responseHeaders: Map<String, List<String>>): Array<Extractor> =
        defaults.createExtractors(uri, responseHeaders).map { RecoveringExtractor(it, uri, reporter) }.toTypedArray()
}

private class RecoveringExtractor(
    val delegate: Extractor,
    val uri: Uri,
    val reporter: ErrorReporter2,
) : Extractor {

    /** Time of the latest sample read, so the damage can be placed in the video. */
    @Volatile var lastSampleTimeUs = 0L
    /**
     * read sets this after damage and seek clears it. While it is set, every read ends the input
     * at once.
     */
    var damaged = false

    override fun sniff(input: ExtractorInput): Boolean = delegate.sniff(input)

    override fun init(output: ExtractorOutput) {
        delegate.init(object : ExtractorOutput {
            // Every track the delegate opens is wrapped, so each sample passing through updates
            // lastSampleTimeUs.
            override fun track(id: Int, type: Int): TrackOutput = TimedTrackOutput(output.track(id, type))
            override fun endTracks() = output.endTracks()
            override fun seekMap(seekMap: SeekMap) = output.seekMap(seekMap)
        })
    }

    override fun read(input: ExtractorInput, seekPosition: PositionHolder): Int {
        if (damaged) return Extractor.RESULT_END_OF_INPUT
        return try {
            delegate.read(input, seekPosition)
        } catch (e: ParserException) {
            // Nothing has been read yet: the file is not damaged but unreadable, and fails as such.
            if (lastSampleTimeUs <= 0L) throw e
            damaged = true
            // Microseconds are turned into milliseconds for the report: a last sample at
            // 12,500,000 us gives 12500.
            reporter.reportDamagedToEnd(uri, lastSampleTimeUs / 1000)
            Extractor.RESULT_END_OF_INPUT
        }
    }

    override fun seek(position: Long, timeUs: Long) {
        // Clearing the flag lets the extractor read again after a seek, for example back to before
        // the damaged part.
        damaged = false
        delegate.seek(position, timeUs)
    }

    override fun release() = delegate.release()

    override fun getUnderlyingImplementation(): Extractor = delegate.underlyingImplementation

    private inner class TimedTrackOutput(val track: TrackOutput) : TrackOutput {
        override fun format(format: Format) = track.format(format)

        override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int =
            track.sampleData(input, length, allowEndOfInput, sampleDataPart)

        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) =
            track.sampleData(data, length, sampleDataPart)

        override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
            // Only the largest set time is kept, so samples that arrive out of order, such as
            // reordered video frames, cannot move it back.
            if (timeUs != C.TIME_UNSET && timeUs > lastSampleTimeUs) lastSampleTimeUs = timeUs
            track.sampleMetadata(timeUs, flags, size, offset, cryptoData)
        }
    }
}
