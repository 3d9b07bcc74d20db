package unnamed;

import java.util.List;

/** Mutable fields for {@code new Format(builder)}; -1 means unset for the numeric media values. */
public final class FormatBuilder {
    public String id;
    public String label;
    public String language;
    public String sampleMimeType;
    public String codecs;
    public int selectionFlags;
    public int bitrate = -1;
    public int width = -1;
    public int height = -1;
    public int channelCount = -1;
    public int sampleRate = -1;
    public int encoderDelay;
    public int encoderPadding;
    public List initData;
}
