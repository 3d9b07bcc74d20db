package unnamed;

/** The player's listener: the engine calls it for each player event. */
public interface ChannelSink {
    void onTracksChanged(TracksInfo tracksInfo);

    void onIsPlayingChanged(boolean isPlaying);

    void onVideoSizeChanged(VideoSize videoSize);

    void onPlayerError(PlaybackError error);

    void onRenderedFirstFrame();

    void onPlaybackStateChanged(int playbackState);

    void onCues(EventInfo eventInfo);
}
