/*
 * Reads advance position and never check it against limit; only the array bounds stop them, so
 * callers compare bytesLeft first. reset(int) reuses storage, while reset(byte[], int) adopts the
 * caller's array without copying it.
 */
package unnamed;

/** A big-endian byte reader over {@code data}, from {@code position} up to {@code limit}. */
public final class ParsableByteArray {
    public byte[] data;
    public int position;
    public int limit;

    /**
     * Starts with an empty array and limit 0, so bytesLeft is 0 until a reset.
     */
    public ParsableByteArray() {
        this.data = new byte[0];
    }

    public ParsableByteArray(int limit) {
        this.data = new byte[limit];
        this.limit = limit;
    }

    /** Position 0, limit n; a new array only when n exceeds the current capacity. */
    public void reset(int limit) {
        if (limit > data.length) {
            data = new byte[limit];
        }
        this.position = 0;
        this.limit = limit;
    }

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.position = 0;
        this.limit = limit;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skipBytes(int bytes) {
        position += bytes;
    }

    public void readBytes(byte[] dst, int offset, int length) {
        System.arraycopy(data, position, dst, offset, length);
        position += length;
    }

    public int readUnsignedByte() {
        // Masking gives a value from 0 to 255; a stored byte of -1 reads as 255.
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        // Big-endian: the bytes 0x12 then 0x34 read as 0x1234, which is 4660.
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }
}
