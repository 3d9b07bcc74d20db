package unnamed;

/** An MSB-first bit reader over {@code data}, limited to {@code byteLimit} bytes. */
public final class ParsableBitArray {
    public byte[] data;
    private int byteLimit;
    // Absolute bit offset from data[0].
    private int position;

    public ParsableBitArray(byte[] data, int limitBytes) {
        reset(data, limitBytes);
    }

    public void reset(byte[] data, int limitBytes) {
        this.data = data;
        this.byteLimit = limitBytes;
        this.position = 0;
    }

    public int getPosition() {
        return position;
    }

    /** The number of bits LEFT before the limit (callers subtract two values to count bits read). */
    public int getBitPosition() {
        return byteLimit * 8 - position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skipBits(int numBits) {
        position += numBits;
    }

    public boolean readBit() {
        return readBits(1) == 1;
    }

    /** Reads 0 to 32 bits as an int, most significant bit first. */
    public int readBits(int numBits) {
        int value = 0;
        for (int i = 0; i < numBits; i++) {
            value = (value << 1) | ((data[position >> 3] >> (7 - (position & 7))) & 1);
            position++;
        }
        return value;
    }

    /**
     * Writes numBits into dst from index 0; trailing bits fill the high bits of the last byte.
     * Forward byte order, so dst may be data itself (each write lands below the bytes still to read).
     */
    public void readBits(byte[] dst, int numBits) {
        int fullBytes = numBits >> 3;
        for (int i = 0; i < fullBytes; i++) {
            dst[i] = (byte) readBits(8);
        }
        int rest = numBits & 7;
        if (rest != 0) {
            dst[fullBytes] = (byte) (readBits(rest) << (8 - rest));
        }
    }
}
