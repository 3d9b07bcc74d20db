/*
 * Every field is copied straight from the builder, and buildUpon copies each one back, so a
 * changed Format is made by calling buildUpon, editing that builder, then calling new
 * Format(builder). equals and hashCode both fold initData in by array content and position, which
 * keeps the two consistent. The initData list object passes between builder and Format by
 * reference, so both hold the same list.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** An immutable media format. Equal when every field is; initData compares each byte[] by content. */
public final class Format {
    public final String id;
    public final String label;
    public final String language;
    public final String sampleMimeType;
    public final String codecs;
    public final int selectionFlags;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final int encoderDelay;
    public final int encoderPadding;
    public final List initData;

    public Format(FormatBuilder b) {
        id = b.id;
        label = b.label;
        language = b.language;
        sampleMimeType = b.sampleMimeType;
        codecs = b.codecs;
        selectionFlags = b.selectionFlags;
        bitrate = b.bitrate;
        width = b.width;
        height = b.height;
        channelCount = b.channelCount;
        sampleRate = b.sampleRate;
        encoderDelay = b.encoderDelay;
        encoderPadding = b.encoderPadding;
        initData = b.initData;
    }

    /**
     * Returns a fresh builder on each call, so edits to it leave this Format unchanged, except
     * through the shared initData list.
     */
    public FormatBuilder buildUpon() {
        FormatBuilder b = new FormatBuilder();
        b.id = id;
        b.label = label;
        b.language = language;
        b.sampleMimeType = sampleMimeType;
        b.codecs = codecs;
        b.selectionFlags = selectionFlags;
        b.bitrate = bitrate;
        b.width = width;
        b.height = height;
        b.channelCount = channelCount;
        b.sampleRate = sampleRate;
        b.encoderDelay = encoderDelay;
        b.encoderPadding = encoderPadding;
        b.initData = initData;
        return b;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Format is final, so this class check works like an instanceof test; null and every other
        // type give false.
        if (obj == null || obj.getClass() != Format.class) {
            return false;
        }
        Format o = (Format) obj;
        // The int fields are compared first, so most formats that differ return false before any
        // string or byte-array comparison.
        return selectionFlags == o.selectionFlags
                && bitrate == o.bitrate
                && width == o.width
                && height == o.height
                && channelCount == o.channelCount
                && sampleRate == o.sampleRate
                && encoderDelay == o.encoderDelay
                && encoderPadding == o.encoderPadding
                && Objects.equals(id, o.id)
                && Objects.equals(label, o.label)
                && Objects.equals(language, o.language)
                && Objects.equals(sampleMimeType, o.sampleMimeType)
                && Objects.equals(codecs, o.codecs)
                && initDataEquals(o.initData);
    }

    private boolean initDataEquals(List other) {
        // Two nulls are equal; null against any list, even an empty one, is not.
        if (initData == null || other == null) {
            return initData == other;
        }
        if (initData.size() != other.size()) {
            return false;
        }
        for (int i = 0; i < initData.size(); i++) {
            // Elements are paired by index, so the same arrays in another order differ; an element
            // that is not a byte[] throws ClassCastException.
            if (!Arrays.equals((byte[]) initData.get(i), (byte[]) other.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(id, label, language, sampleMimeType, codecs, selectionFlags, bitrate,
                width, height, channelCount, sampleRate, encoderDelay, encoderPadding);
        // The arrays are folded in order: with one array of hash h, the result is 31 times the
        // scalar hash plus h. Null and empty initData hash alike, which equals allows.
        if (initData != null) {
            for (Object bytes : initData) {
                result = 31 * result + Arrays.hashCode((byte[]) bytes);
            }
        }
        return result;
    }
}
