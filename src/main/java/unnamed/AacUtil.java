/*
 * Reads an AAC AudioSpecificConfig bit by bit and returns its sample rate, channel count and
 * "mp4a.40.N" codec string. parseAudioSpecificConfig reads the object type, the rate and the
 * channel configuration through readObjectType and readSamplingFrequency. When forceReadToEnd is
 * set, it also walks the GASpecificConfig and epConfig. Every read advances the shared bit
 * position, so the calls must keep this order.
 */
package unnamed;

/** Parses an ISO 14496-3 AudioSpecificConfig. */
public final class AacUtil {
    private static final int[] SAMPLING_FREQUENCIES = {
        96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };
    /**
     * Indexed by the 4-bit channel configuration, so each of the 16 values has an entry; -1 marks
     * configurations that are rejected.
     */
    private static final int[] CHANNEL_COUNTS = {0, 1, 2, 3, 4, 5, 6, 8, -1, -1, -1, 7, 8, -1, 8, -1};

    private AacUtil() {}

    /**
     * Reads the config from the current bit position and leaves the position after it; with
     * forceReadToEnd the GASpecificConfig and epConfig are consumed too.
     */
    public static AudioSpecificConfig parseAudioSpecificConfig(ParsableBitArray bits, boolean forceReadToEnd)
            throws ParserException {
        int objectType = readObjectType(bits);
        int sampleRate = readSamplingFrequency(bits);
        int channelConfig = bits.readBits(4);
        // Built from the first object type read, so an SBR stream keeps "mp4a.40.5" even after
        // objectType is replaced below by the underlying type.
        String codecString = "mp4a.40." + objectType;
        // 5 = SBR, 29 = PS: the extension's rate and the underlying object type follow.
        if (objectType == 5 || objectType == 29) {
            sampleRate = readSamplingFrequency(bits);
            objectType = readObjectType(bits);
            // For an underlying type 22, a new 4-bit channel configuration is read and replaces
            // the first one.
            if (objectType == 22) {
                channelConfig = bits.readBits(4);
            }
        }
        if (forceReadToEnd) {
            switch (objectType) {
                case 1: case 2: case 3: case 4: case 6: case 7:
                case 17: case 19: case 20: case 21: case 22: case 23:
                    readGaSpecificConfig(bits, objectType, channelConfig);
                    break;
                default:
                    throw ParserException.createForMalformed("Unsupported audio object type: " + objectType, null);
            }
            // Only types 17 and 19 to 23 carry a 2-bit epConfig after the GASpecificConfig; 0 and
            // 1 pass, 2 and 3 throw.
            switch (objectType) {
                case 17: case 19: case 20: case 21: case 22: case 23:
                    int epConfig = bits.readBits(2);
                    if (epConfig == 2 || epConfig == 3) {
                        throw ParserException.createForMalformed("Unsupported epConfig: " + epConfig, null);
                    }
                    break;
                default:
                    break;
            }
        }
        // Configuration 0 maps to a count of 0 and is returned as is, unless forceReadToEnd sent
        // the stream through readGaSpecificConfig, which rejects it.
        int channelCount = CHANNEL_COUNTS[channelConfig];
        if (channelCount == -1) {
            throw ParserException.createForMalformed(null, null);
        }
        return new AudioSpecificConfig(sampleRate, channelCount, codecString);
    }

    private static int readObjectType(ParsableBitArray bits) {
        int objectType = bits.readBits(5);
        // 31 is an escape: the type is 32 plus the next 6 bits, which gives 32 to 95.
        return objectType == 31 ? 32 + bits.readBits(6) : objectType;
    }

    private static int readSamplingFrequency(ParsableBitArray bits) throws ParserException {
        int index = bits.readBits(4);
        // Index 15 means the rate follows as a literal 24-bit value; indexes 13 and 14 have no
        // table entry and throw.
        if (index == 15) {
            return bits.readBits(24);
        }
        if (index < 13) {
            return SAMPLING_FREQUENCIES[index];
        }
        throw ParserException.createForMalformed(null, null);
    }

    private static void readGaSpecificConfig(ParsableBitArray bits, int objectType, int channelConfig)
            throws ParserException {
        bits.skipBits(1); // frameLengthFlag
        if (bits.readBit()) { // dependsOnCoreCoder
            bits.skipBits(14); // coreCoderDelay
        }
        boolean extensionFlag = bits.readBit();
        if (channelConfig == 0) {
            throw ParserException.createForMalformed("Unsupported channel configuration 0", null);
        }
        if (objectType == 6 || objectType == 20) {
            bits.skipBits(3); // layerNr
        }
        if (extensionFlag) {
            if (objectType == 22) {
                bits.skipBits(16); // numOfSubFrame, layer_length
            }
            if (objectType == 17 || objectType == 19 || objectType == 20 || objectType == 23) {
                bits.skipBits(3); // resilience flags
            }
            bits.skipBits(1); // extensionFlag3
        }
    }
}
