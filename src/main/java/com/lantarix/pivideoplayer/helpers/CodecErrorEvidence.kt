package com.lantarix.pivideoplayer.helpers

/** Evidence collected for a codec or format playback error. */
data class CodecErrorEvidence(
    val errorCode: Int,
    val isRendererError: Boolean,
    val rendererFormatMime: String?,
    val rendererFormatSupport: Int,
    val rendererWidth: Int,
    val rendererHeight: Int,
    val rendererCodecs: String?,
    val colorTransfer: Int,
    val decoderInitMime: String?,
    val decoderCodecName: String?,
    val diagnosticInfo: String?,
    val hasDecoderException: Boolean,
    val regexMime: String?
)
