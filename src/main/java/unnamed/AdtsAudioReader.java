/*
 * Turns a byte stream of LATM-framed AAC into timed samples using a four-state machine. consume
 * finds the two sync bytes, reads the 13-bit length, buffers the whole frame, and then parses it
 * bit by bit. The byte buffer and the bit reader share one backing array, so a frame copied in
 * through one is read through the other. A stream configuration parsed from one frame is kept in
 * fields and reused by later frames that carry none. createTracks must run before consume, and
 * seek must supply a start time before the first payload is emitted.
 */
package unnamed;

import java.util.Collections;

/**
 * Reads AAC audio carried in LATM frames (sync byte 0x56 followed by a
 * 0xE0-flagged 13-bit frame length) and emits one sample per frame to the
 * {@link TrackOutput}. Sample times advance by the duration of 1024 audio
 * samples per frame, starting from the time passed to {@link #seek}.
 */
public final class AdtsAudioReader implements ElementaryStreamReader {
    /**
     * Sentinel meaning no start time has been set; it is checked before any sample is emitted.
     */
    private static final long TIME_UNSET = -9223372036854775807L;
    /**
     * The states run in the order 0, 1, 2, 3 and then back to 0 after each complete frame.
     */
    private static final int STATE_FINDING_SYNC = 0;
    private static final int STATE_READING_FRAME_LENGTH = 2;
    private static final int STATE_READING_FRAME = 3;
    private static final int STATE_READING_SECOND_SYNC_BYTE = 1;

    public int channelCount;
    public String codecString;
    /**
     * The remaining parse fields hold the last configuration read, so payload-only frames are
     * checked and timed against it.
     */
    public int crcFlag;
    public Format format;
    /**
     * Microseconds per frame, derived from the sample rate whenever a new Format is emitted.
     */
    public long frameDurationUs;
    public int frameHeader;
    public int frameLength;
    public int frameLengthType;
    public long otherDataLengthBits;
    public boolean otherDataPresent;
    public String language;
    public int subframeCount;
    public final ParsableBitArray bitArray;
    public final ParsableByteArray sampleBuffer;
    public int sampleRate;
    public String trackId;
    public TrackOutput trackOutput;
    public long timeUs;
    /**
     * Stays false until a frame with a configuration arrives; payload-only frames are dropped
     * until then.
     */
    public boolean sawSyncFrame;
    public int state;
    public int frameBytesRead;
    public final int selectionFlags;

    public AdtsAudioReader(String language, int selectionFlags) {
        this.language = language;
        this.selectionFlags = selectionFlags;
        // The bit array wraps this buffer's own array, so bytes read into one are visible through
        // the other.
        this.sampleBuffer = new ParsableByteArray(1024);
        byte[] bufferData = this.sampleBuffer.data;
        this.bitArray = new ParsableBitArray(bufferData, bufferData.length);
        this.timeUs = TIME_UNSET;
    }

    /**
     * Discontinuities are ignored; only reset and seek change the parse or timing state.
     */
    @Override
    public final void consumeDiscontinuity(boolean discard) {
    }

    @Override
    public final void reset() {
        // Restarts the sync search and clears the time and config flag. The last Format is kept,
        // so an identical configuration after a reset is not sent to the output again.
        this.state = 0;
        this.timeUs = TIME_UNSET;
        this.sawSyncFrame = false;
    }

    @Override
    public final void consume(ParsableByteArray data) throws ParserException {
        // createTracks must have set the output before any data arrives.
        Checks.checkInitialized(this.trackOutput);
        while (data.bytesLeft() > 0) {
            int crc;
            switch (this.state) {
                case STATE_FINDING_SYNC:
                    if (data.readUnsignedByte() == 86) {
                        this.state = STATE_READING_SECOND_SYNC_BYTE;
                    }
                    break;
                case STATE_READING_SECOND_SYNC_BYTE:
                    int headerByte = data.readUnsignedByte();
                    // The top three bits must all be set. A repeated sync byte keeps the reader
                    // waiting for the second byte, and anything else restarts the search.
                    if ((headerByte & 224) == 224) {
                        this.frameHeader = headerByte;
                        state = STATE_READING_FRAME_LENGTH;
                    } else if (headerByte != 86) {
                        state = STATE_FINDING_SYNC;
                    }
                    break;
                case STATE_READING_FRAME_LENGTH:
                    // 13-bit frame length: low 5 bits of the header byte plus the next byte.
                    this.frameLength = ((this.frameHeader & ~224) << 8) | data.readUnsignedByte();
                    // The buffer only grows. The bit array is pointed at the new array so both
                    // keep sharing it, and nothing is lost because the frame is read from offset
                    // 0.
                    if (this.frameLength > this.sampleBuffer.data.length) {
                        this.sampleBuffer.reset(this.frameLength);
                        byte[] grownData = this.sampleBuffer.data;
                        this.bitArray.reset(grownData, grownData.length);
                    }
                    this.frameBytesRead = 0;
                    this.state = STATE_READING_FRAME;
                    break;
                case STATE_READING_FRAME:
                    // A frame may span several consume calls, so only what is available, up to the
                    // remaining frame length, is copied each time.
                    int bytesLeft = Math.min(data.bytesLeft(), this.frameLength - this.frameBytesRead);
                    data.readBytes(this.bitArray.data, this.frameBytesRead, bytesLeft);
                    this.frameBytesRead += bytesLeft;
                    if (this.frameBytesRead == this.frameLength) {
                        this.bitArray.setPosition(0);
                        if (!this.bitArray.readBit()) {
                            // The frame carries a new stream configuration before its payload.
                            this.sawSyncFrame = true;
                            int muxVersion = this.bitArray.readBits(1);
                            if (muxVersion == 1) {
                                crc = this.bitArray.readBits(1);
                            } else {
                                crc = 0;
                            }
                            this.crcFlag = crc;
                            // A nonzero value read here is rejected at once, and any stored
                            // nonzero flag also fails later payload frames.
                            if (crc != 0) {
                                throw ParserException.createForMalformed(null, null);
                            }
                            if (muxVersion == 1) {
                                // For mux version 1 a length-prefixed value is read and discarded.
                                // Its width is (2-bit count + 1) bytes, for example a count of 1
                                // gives 16 bits.
                                this.bitArray.readBits((this.bitArray.readBits(2) + 1) * 8);
                            }
                            if (!this.bitArray.readBit()) {
                                throw ParserException.createForMalformed(null, null);
                            }
                            this.subframeCount = this.bitArray.readBits(6);
                            int programCount = this.bitArray.readBits(4);
                            int layerCount = this.bitArray.readBits(3);
                            // Only a single program with a single layer is accepted.
                            if (programCount != 0 || layerCount != 0) {
                                throw ParserException.createForMalformed(null, null);
                            }
                            if (muxVersion == 0) {
                                int position = this.bitArray.getPosition();
                                int bitPosition = this.bitArray.getBitPosition();
                                // The config is parsed once to fill in its fields. Then the reader
                                // rewinds to the saved position and re-reads the same bit span
                                // into configBytes, rounded up to whole bytes, to use as codec
                                // init data.
                                AudioSpecificConfig parseAudioSpecificConfig = AacUtil.parseAudioSpecificConfig(this.bitArray, true);
                                this.codecString = parseAudioSpecificConfig.codecString;
                                this.sampleRate = parseAudioSpecificConfig.sampleRate;
                                this.channelCount = parseAudioSpecificConfig.channelCount;
                                int bitPosition2 = bitPosition - this.bitArray.getBitPosition();
                                this.bitArray.setPosition(position);
                                byte[] configBytes = new byte[(bitPosition2 + 7) / 8];
                                this.bitArray.readBits(configBytes, bitPosition2);
                                FormatBuilder builder = new FormatBuilder();
                                builder.language = this.language;
                                builder.sampleMimeType = MimeTypes.getMimeType("audio/mp4a-latm");
                                builder.codecs = this.codecString;
                                builder.channelCount = this.channelCount;
                                builder.sampleRate = this.sampleRate;
                                builder.initData = Collections.singletonList(configBytes);
                                builder.id = this.trackId;
                                builder.selectionFlags = this.selectionFlags;
                                Format newFormat = new Format(builder);
                                // Output and frame duration only change when the Format actually
                                // differs. For example, 48000 Hz gives 1024000000 / 48000 = 21333
                                // us per frame.
                                if (!newFormat.equals(this.format)) {
                                    this.format = newFormat;
                                    this.frameDurationUs = 1024000000L / newFormat.sampleRate;
                                    this.trackOutput.format(newFormat);
                                }
                            } else {
                                // With mux version 1 the config has an explicit length. The fields
                                // are updated and the rest of that length is skipped, but no
                                // Format is emitted and the frame duration stays as before.
                                int configLength = this.bitArray.readBits((this.bitArray.readBits(2) + 1) * 8);
                                int bitPosition3 = this.bitArray.getBitPosition();
                                AudioSpecificConfig parseAudioSpecificConfig2 = AacUtil.parseAudioSpecificConfig(this.bitArray, true);
                                this.codecString = parseAudioSpecificConfig2.codecString;
                                this.sampleRate = parseAudioSpecificConfig2.sampleRate;
                                this.channelCount = parseAudioSpecificConfig2.channelCount;
                                this.bitArray.skipBits(configLength - (bitPosition3 - this.bitArray.getBitPosition()));
                            }
                            // Each frame length type skips a fixed-width field. Payload parsing
                            // later accepts only type 0.
                            this.frameLengthType = this.bitArray.readBits(3);
                            switch (this.frameLengthType) {
                                case 0:
                                    this.bitArray.skipBits(8);
                                    break;
                                case 1:
                                    this.bitArray.skipBits(9);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    this.bitArray.skipBits(6);
                                    break;
                                case 6:
                                case 7:
                                    this.bitArray.skipBits(1);
                                    break;
                                default:
                                    Failures.fail();
                                    return;
                            }
                            boolean readBit = this.bitArray.readBit();
                            this.otherDataPresent = readBit;
                            this.otherDataLengthBits = 0;
                            if (readBit) {
                                if (muxVersion == 1) {
                                    this.otherDataLengthBits = this.bitArray.readBits(8 * (this.bitArray.readBits(2) + 1));
                                } else {
                                    // Variable-length encoding: each round reads a continue flag
                                    // and one more byte. For example, flag 1 with 0x01 followed by
                                    // flag 0 with 0x20 gives (1 << 8) + 32 = 288 bits.
                                    boolean moreBytes;
                                    do {
                                        moreBytes = this.bitArray.readBit();
                                        this.otherDataLengthBits = (this.otherDataLengthBits << 8) + this.bitArray.readBits(8);
                                    } while (moreBytes);
                                }
                            }
                            // An optional 8-bit checksum is skipped without being verified.
                            if (this.bitArray.readBit()) {
                                this.bitArray.skipBits(8);
                            }
                        }
                        // Payloads are only read once a configuration has been seen.
                        if (this.sawSyncFrame) {
                            if (this.crcFlag != 0) {
                                throw ParserException.createForMalformed(null, null);
                            }
                            if (this.subframeCount != 0) {
                                throw ParserException.createForMalformed(null, null);
                            }
                            if (this.frameLengthType != 0) {
                                throw ParserException.createForMalformed(null, null);
                            }
                            int muxSlotLengthBytes = 0;
                            int bits;
                            do {
                                // The slot length is a sum of bytes that continues while a byte
                                // equals 255, for example 255 then 10 gives 265 bytes.
                                bits = this.bitArray.readBits(8);
                                muxSlotLengthBytes += bits;
                            } while (bits == 255);
                            int position = this.bitArray.getPosition();
                            // When the payload starts on a byte boundary, it is passed to the
                            // output straight from the shared array. Otherwise its bits are first
                            // shifted into the array from offset 0.
                            if ((position & 7) == 0) {
                                this.sampleBuffer.setPosition(position >> 3);
                            } else {
                                this.bitArray.readBits(this.sampleBuffer.data, muxSlotLengthBytes * 8);
                                this.sampleBuffer.setPosition(0);
                            }
                            this.trackOutput.sampleData(this.sampleBuffer, muxSlotLengthBytes, 0);
                            // seek must have provided a start time, otherwise this check fails.
                            Checks.checkState(this.timeUs != TIME_UNSET);
                            this.trackOutput.sampleMetadata(this.timeUs, 1, muxSlotLengthBytes, 0, null);
                            // Every emitted frame advances the timestamp by one frame duration.
                            this.timeUs += this.frameDurationUs;
                            if (this.otherDataPresent) {
                                this.bitArray.skipBits((int) this.otherDataLengthBits);
                            }
                        }
                        // Any bytes left in the frame after the parsed fields are ignored, and the
                        // search for the next sync byte begins.
                        this.state = STATE_FINDING_SYNC;
                    }
                    break;
                default:
                    Failures.fail();
                    return;
            }
        }
    }

    @Override
    public final void createTracks(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
        // A new id must be generated before the track and format ids are read.
        idGenerator.generateNewId();
        idGenerator.ensureTrackId();
        this.trackOutput = extractorOutput.track(idGenerator.trackId, 1);
        idGenerator.ensureTrackId();
        this.trackId = idGenerator.formatId;
    }

    @Override
    public final void seek(long timeUs, int flags) {
        // Only the time base changes here, and the parser state is left as it is; reset is what
        // restarts the sync search.
        this.timeUs = timeUs;
    }
}
