/*
 * Wraps a byte array and leaves reads, size, offset and copying to subclasses; checkRange is their
 * shared bounds check for a [start, end) slice.
 */
package unnamed;

/** An immutable byte string backed by a byte[]. */
public abstract class ByteArrayString {
    protected final byte[] bytes;

    public ByteArrayString(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Throws IndexOutOfBoundsException unless 0 <= start <= end <= size; returns end - start. */
    public static int checkRange(int start, int end, int size) {
        int length = end - start;
        // The OR is negative exactly when one value is, so a valid range costs one test. Example:
        // start 2, end 5, size 4 gives size - end = -1 and the message "End index: 5 >= 4".
        if ((start | end | length | (size - end)) < 0) {
            if (start < 0) {
                throw new IndexOutOfBoundsException("Beginning index: " + start + " < 0");
            }
            if (end < start) {
                throw new IndexOutOfBoundsException(
                        "Beginning index larger than ending index: " + start + ", " + end);
            }
            throw new IndexOutOfBoundsException("End index: " + end + " >= " + size);
        }
        return length;
    }

    public abstract byte byteAt(int index);

    public abstract byte internalByteAt(int index);

    public abstract int size();

    public abstract int getOffsetIntoBytes();

    public abstract void copyTo(byte[] target, int numberToCopy);
}
