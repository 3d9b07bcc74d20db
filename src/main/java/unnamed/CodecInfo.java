package unnamed;

import android.media.MediaCodecInfo;

/** One device decoder: its MIME type and the platform's capabilities for it. */
public final class CodecInfo {
    public final String mimeType;
    public final MediaCodecInfo.CodecCapabilities capabilities;

    public CodecInfo(String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
        this.mimeType = mimeType;
        this.capabilities = capabilities;
    }

    /** Checks the format's video size, or its audio sample rate and channel count, where they are set. */
    public boolean isFormatSupported(Format format, boolean tunneling) {
        if (tunneling && !capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_TunneledPlayback)) {
            return false;
        }
        if (format.width > 0 && format.height > 0) {
            MediaCodecInfo.VideoCapabilities video = capabilities.getVideoCapabilities();
            if (video == null || !video.isSizeSupported(format.width, format.height)) {
                return false;
            }
        }
        if (format.sampleRate > 0 || format.channelCount > 0) {
            MediaCodecInfo.AudioCapabilities audio = capabilities.getAudioCapabilities();
            if (audio == null) {
                return false;
            }
            if (format.sampleRate > 0 && !audio.isSampleRateSupported(format.sampleRate)) {
                return false;
            }
            if (format.channelCount > 0 && format.channelCount > audio.getMaxInputChannelCount()) {
                return false;
            }
        }
        return true;
    }
}
