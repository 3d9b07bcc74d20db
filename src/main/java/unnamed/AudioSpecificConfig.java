/*
 * Immutable result of parsing an AAC config: the sample rate in Hz, the channel count and the
 * "mp4a.40.N" codec string.
 */
package unnamed;

/** The result of {@link AacUtil#parseAudioSpecificConfig}. */
public final class AudioSpecificConfig {
    public final int sampleRate;
    public final int channelCount;
    public final String codecString;

    public AudioSpecificConfig(int sampleRate, int channelCount, String codecString) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.codecString = codecString;
    }
}
