package unnamed;

/** A {@link ByteArrayString} that exposes a range of its byte array. */
public final class ByteArraySlice extends ByteArrayString {

    /** The offset in the byte array where this slice begins. */
    public final int offset;

    /** Length of this range within the array. */
    public final int length;

    public ByteArraySlice(byte[] buffer, int offset, int length) {
        super(buffer);
        // Rejects a range that falls outside the buffer before any field is set.
        ByteArrayString.checkRange(offset, offset + length, buffer.length);
        this.offset = offset;
        this.length = length;
    }

    /** Gets a byte at the given index, checking it against the slice's bounds. */
    @Override
    public final byte byteAt(int index) {
        int length = this.length;
        // Negative when the index is below zero or not below the length.
        if ((length - (index + 1) | index) < 0) {
            if (index < 0) {
                throw new ArrayIndexOutOfBoundsException(StringConcat.concat("Index < 0: ", index));
            }
            throw new ArrayIndexOutOfBoundsException(StringConcat.concatPair(index, length, "Index > length: ", ", "));
        }
        return bytes[offset + index];
    }

    @Override
    public final byte internalByteAt(int index) {
        // Unchecked: the caller must keep index within 0..length-1.
        return bytes[offset + index];
    }

    @Override
    public final int size() {
        return length;
    }

    @Override
    public final int getOffsetIntoBytes() {
        return offset;
    }

    @Override
    public final void copyTo(byte[] target, int numberToCopy) {
        // Copies from the start of the slice into target from index 0. numberToCopy is checked
        // only against the array bounds, not against length.
        System.arraycopy(bytes, offset, target, 0, numberToCopy);
    }
}
