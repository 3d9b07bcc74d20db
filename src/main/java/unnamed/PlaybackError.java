package unnamed;

/** A player error with a media3 error code (e.g. 1002 = behind live window). */
public final class PlaybackError extends Exception {
    public final int errorCode;

    public PlaybackError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
