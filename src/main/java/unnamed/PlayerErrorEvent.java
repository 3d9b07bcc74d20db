package unnamed;

/** A "player error changed" event: the player whose current error it carries. */
public final class PlayerErrorEvent {
    public final Player player;

    public PlayerErrorEvent(Player player) {
        this.player = player;
    }

    /** The player as the event sees it: its current error. */
    public static final class Player {
        public final PlaybackError playerError;

        public Player(PlaybackError playerError) {
            this.playerError = playerError;
        }
    }
}
