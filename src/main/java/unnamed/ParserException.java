/*
 * Checked exception for malformed media data; the private constructor means every instance comes
 * from createForMalformed.
 */
package unnamed;

import java.io.IOException;

/** Malformed media data. */
public final class ParserException extends IOException {
    private ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public static ParserException createForMalformed(String message, Throwable cause) {
        return new ParserException(message, cause);
    }
}
