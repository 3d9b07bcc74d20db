/*
 * Turns player callbacks into named events ("tracks", "noaudio", "size", "error", "firstframe",
 * "ended", "cues") sent through one EventSender, each addressed by the shared VideoPlayerState's
 * viewId. The same VideoPlayerState is also updated as callbacks arrive: track info, video
 * dimensions, the first-frame flag, and the rendering surface or texture size. Playing and
 * playback-state changes go to VideoPlayerState.notifyStateChanged. Events are sent from inside
 * each callback, so their order follows the order in which the player delivers the callbacks.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import io.flutter.view.TextureRegistry.SurfaceProducer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public final class VideoEventForwarder implements ChannelSink {
    /**
     * Shared mutable player state; every callback reads its viewId, and several callbacks write
     * fields on it.
     */
    public final VideoPlayerState playerState;
    public final EventSender eventSender;

    public VideoEventForwarder(EventSender eventSender, VideoPlayerState playerState) {
        this.playerState = playerState;
        this.eventSender = eventSender;
    }

    @Override
    public final void onTracksChanged(TracksInfo tracksInfo) {
        VideoPlayerState videoPlayerState = this.playerState;
        // The latest track info is stored before any event is built, so anything that later reads
        // the state sees the same groups that were just reported.
        videoPlayerState.tracksInfo = tracksInfo;

        int viewId = videoPlayerState.viewId;
        ArrayList tracks = new ArrayList();

        ImmutableList groups = tracksInfo.groups;
        int size = groups.size();
        // position indexes the list and i numbers the groups; both go up by one per group, so
        // groupIndex is the group's position in the list.
        int i = 0;
        int position = 0;

        while (position < size) {
            Object item = groups.get(position);
            position++;
            int groupIndex = i++;
            // groupIndex can only go negative if i overflows past Integer.MAX_VALUE.
            if (groupIndex < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            TrackGroupHolder trackGroupHolder = (TrackGroupHolder) item;
            int type = trackGroupHolder.trackGroup.type;
            // Group type 1 becomes "a", 2 becomes "v" and 3 becomes "s"; any other type gives
            // null, and that group produces no entries.
            String mapType = type != 1 ? type != 2 ? type != 3 ? null : "s" : "v" : "a";
            if (mapType != null) {
                int length = trackGroupHolder.length;
                for (int trackIndex = 0; trackIndex < length; trackIndex++) {
                    int support = trackGroupHolder.trackSupport[trackIndex];
                    // Only tracks whose support value is 4 or 3 are listed. trackIndex still
                    // counts the tracks that are skipped, so an id keeps the track's real
                    // position: if track 0 has support 1 and track 1 has support 4 in the first
                    // video group, the only entry is "v:0:1".
                    if (support == 4 || support == 3) {
                        Format format = trackGroupHolder.trackGroup.formats[trackIndex];
                        // Throws NullPointerException if the format at this index is null, so the
                        // map is never built from a missing format.
                        format.getClass();

                        // The id is kind, group index and track index, e.g. "v:0:2" for the third
                        // track of the first group. The group index counts every group, including
                        // skipped types.
                        // Width, height and bitrate are sent as null when not positive, so 0 or an
                        // unset negative never reaches the listener as a real value.
                        tracks.add(MapBuilder.mapOf(new KeyValuePair("kind", mapType),
                                new KeyValuePair("id", mapType + ':' + groupIndex + ':' + trackIndex),
                                new KeyValuePair("language", format.language),
                                new KeyValuePair("label", format.label),
                                new KeyValuePair("w", format.width > 0 ? Integer.valueOf(format.width) : null),
                                new KeyValuePair("h", format.height > 0 ? Integer.valueOf(format.height) : null),
                                new KeyValuePair("bitrate", format.bitrate > 0 ? Integer.valueOf(format.bitrate) : null),
                                new KeyValuePair("selected", trackGroupHolder.trackSelected[trackIndex])));
                    }
                }
            }
        }

        // The "tracks" event is always sent, even with an empty list, and its payload is the
        // single key "list".
        Map dataMap = Collections.singletonMap("list", tracks);
        dataMap.getClass();
        EventSender eventSender = this.eventSender;
        eventSender.send(viewId, "tracks", dataMap);

        // A second pass over the same groups, from the start, to check whether any audio can be
        // played.
        UnmodifiableListIterator listItr = groups.listIterator(0);

        // Count audio tracks and how many of them are fully supported.
        int audioTracksCount = 0;
        int supportedAudioTracks = 0;
        // Stays empty until an audio track with a non-null sampleMimeType is found.
        String fallbackMime = "";
        while (listItr.hasNext()) {
            TrackGroupHolder holder = (TrackGroupHolder) listItr.next();

            boolean isAudio = holder.trackGroup.type == 1;
            if (isAudio) {
                int length = holder.length;
                for (int index = 0; index < length; index++) {
                    audioTracksCount++;
                    // The first non-null MIME type wins. A null value keeps the string empty, so
                    // later tracks can still fill it: for audio MIME types null then "audio/x" the
                    // result is "audio/x".
                    if (fallbackMime.length() == 0) {
                        String sampleMimeType = holder.trackGroup.formats[index].sampleMimeType;
                        if (sampleMimeType == null) {
                            sampleMimeType = fallbackMime;
                        }
                        fallbackMime = sampleMimeType;
                    }
                    // Only support value 4 counts here, while the track list above also accepts 3.
                    // A track with value 3 is therefore listed but still counts as unsupported.
                    boolean isSupported = holder.trackSupport[index] == 4;
                    if (isSupported) {
                        supportedAudioTracks++;
                    }
                }
            }
        }

        // "noaudio" is sent only when there is audio and none of it has support 4: two audio
        // tracks with support 3 and 2 send it, and a video-only source does not. The "mime" value
        // may be empty.
        if (audioTracksCount > 0 && supportedAudioTracks == 0) {
            Map dataMap2 = Collections.singletonMap("mime", fallbackMime);
            dataMap2.getClass();
            eventSender.send(viewId, "noaudio", dataMap2);
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // Nothing is sent directly; VideoPlayerState decides what a play/pause change means.
        VideoPlayerState.notifyStateChanged(this.playerState);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        int height = videoSize.height;
        int width = videoSize.width;
        // A size with a zero or negative side is ignored completely: no state update, no resize
        // and no "size" event.
        if (width > 0 && height > 0) {
            VideoPlayerState videoPlayerState = this.playerState;
            videoPlayerState.width = width;
            videoPlayerState.height = height;

            // There are two rendering paths. With a surface producer, it is resized and its
            // surface is handed to the player again; otherwise the texture entry's SurfaceTexture
            // gets the new default buffer size.
            SurfaceProducer surfaceProducer = videoPlayerState.surfaceProducer;
            if (surfaceProducer != null) {
                surfaceProducer.setSize(width, height);
                // The producer's surface is re-bound to the player after the resize.
                videoPlayerState.player.setVideoSurface(surfaceProducer.getSurface());
            } else {
                // Any exception while resizing the texture is swallowed, so the pending flush and
                // the "size" event below still happen.
                try {
                    TextureHolder textureHolder = videoPlayerState.textureHolder;
                    if (textureHolder != null) {
                        SurfaceTexture surfaceTexture = textureHolder.entry.surfaceTexture();
                        if (surfaceTexture != null) {
                            surfaceTexture.setDefaultBufferSize(width, height);
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Updates that were queued while no size was known are flushed now that width and
            // height are positive.
            if (videoPlayerState.pendingUpdates > 0) {
                videoPlayerState.flushPendingUpdates();
            }

            // The payload uses the same "w" and "h" keys as track entries, here always non-null.
            Map dataMap = MapBuilder.mapOf(new KeyValuePair("w", Integer.valueOf(width)), new KeyValuePair("h", Integer.valueOf(height)));
            this.eventSender.send(videoPlayerState.viewId, "size", dataMap);
        }
    }

    @Override
    public final void onPlayerError(PlaybackError error) {
        VideoPlayerState videoPlayerState = this.playerState;
        PlayerCore playerCore = videoPlayerState.player;
        // Only code 1002 is recovered from. For it the player seeks and prepares again, and no
        // "error" event is sent.
        int errorCode = error.errorCode;
        // Falling behind the live window is recovered from instead of being reported.
        if (errorCode == 1002) {
            // -9223372036854775807L is C.TIME_UNSET
            playerCore.seekTo(-9223372036854775807L, playerCore.getCurrentPosition());
            playerCore.prepare();
            return;
        }
        int viewId = videoPlayerState.viewId;
        String errorCodeString;
        // Maps the numeric code to a constant name through nested switches, each inner switch
        // handling one range of codes (negatives, 1000s, 2000s and so on) when the outer one has
        // no match.
        switch (errorCode) {
            case -100:
                errorCodeString = "ERROR_CODE_DISCONNECTED";
                break;
            case -6:
                errorCodeString = "ERROR_CODE_NOT_SUPPORTED";
                break;
            case -4:
                errorCodeString = "ERROR_CODE_PERMISSION_DENIED";
                break;
            case -3:
                errorCodeString = "ERROR_CODE_BAD_VALUE";
                break;
            case -2:
                errorCodeString = "ERROR_CODE_INVALID_STATE";
                break;
            case 7000:
                errorCodeString = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                break;
            case 7001:
                errorCodeString = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                break;
            default:
                switch (errorCode) {
                    case -110:
                        errorCodeString = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                        break;
                    case -109:
                        errorCodeString = "ERROR_CODE_END_OF_PLAYLIST";
                        break;
                    case -108:
                        errorCodeString = "ERROR_CODE_SETUP_REQUIRED";
                        break;
                    case -107:
                        errorCodeString = "ERROR_CODE_SKIP_LIMIT_REACHED";
                        break;
                    case -106:
                        errorCodeString = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                        break;
                    case -105:
                        errorCodeString = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                        break;
                    case -104:
                        errorCodeString = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                        break;
                    case -103:
                        errorCodeString = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                        break;
                    case -102:
                        errorCodeString = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                        break;
                    default:
                        switch (errorCode) {
                            case 1000:
                                errorCodeString = "ERROR_CODE_UNSPECIFIED";
                                break;
                            case 1001:
                                errorCodeString = "ERROR_CODE_REMOTE_ERROR";
                                break;
                            case 1002:
                                errorCodeString = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                                break;
                            case 1003:
                                errorCodeString = "ERROR_CODE_TIMEOUT";
                                break;
                            case 1004:
                                errorCodeString = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                                break;
                            default:
                                switch (errorCode) {
                                    case 2000:
                                        errorCodeString = "ERROR_CODE_IO_UNSPECIFIED";
                                        break;
                                    case 2001:
                                        errorCodeString = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                                        break;
                                    case 2002:
                                        errorCodeString = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                                        break;
                                    case 2003:
                                        errorCodeString = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                                        break;
                                    case 2004:
                                        errorCodeString = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                                        break;
                                    case 2005:
                                        errorCodeString = "ERROR_CODE_IO_FILE_NOT_FOUND";
                                        break;
                                    case 2006:
                                        errorCodeString = "ERROR_CODE_IO_NO_PERMISSION";
                                        break;
                                    case 2007:
                                        errorCodeString = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                                        break;
                                    case 2008:
                                        errorCodeString = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                                        break;
                                    default:
                                        switch (errorCode) {
                                            case 3001:
                                                errorCodeString = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                                                break;
                                            case 3002:
                                                errorCodeString = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                                                break;
                                            case 3003:
                                                errorCodeString = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                                                break;
                                            case 3004:
                                                errorCodeString = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                                                break;
                                            default:
                                                switch (errorCode) {
                                                    case 4001:
                                                        errorCodeString = "ERROR_CODE_DECODER_INIT_FAILED";
                                                        break;
                                                    case 4002:
                                                        errorCodeString = "ERROR_CODE_DECODER_QUERY_FAILED";
                                                        break;
                                                    case 4003:
                                                        errorCodeString = "ERROR_CODE_DECODING_FAILED";
                                                        break;
                                                    case 4004:
                                                        errorCodeString = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                                                        break;
                                                    case 4005:
                                                        errorCodeString = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                                                        break;
                                                    case 4006:
                                                        errorCodeString = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                                                        break;
                                                    default:
                                                        switch (errorCode) {
                                                            case 5001:
                                                                errorCodeString = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                                                                break;
                                                            case 5002:
                                                                errorCodeString = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                                                                break;
                                                            case 5003:
                                                                errorCodeString = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                                                                break;
                                                            case 5004:
                                                                errorCodeString = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                                                                break;
                                                            default:
                                                                switch (errorCode) {
                                                                    case 6000:
                                                                        errorCodeString = "ERROR_CODE_DRM_UNSPECIFIED";
                                                                        break;
                                                                    case 6001:
                                                                        errorCodeString = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                                                                        break;
                                                                    case 6002:
                                                                        errorCodeString = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                                                                        break;
                                                                    case 6003:
                                                                        errorCodeString = "ERROR_CODE_DRM_CONTENT_ERROR";
                                                                        break;
                                                                    case 6004:
                                                                        errorCodeString = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                                                                        break;
                                                                    case 6005:
                                                                        errorCodeString = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                                                                        break;
                                                                    case 6006:
                                                                        errorCodeString = "ERROR_CODE_DRM_SYSTEM_ERROR";
                                                                        break;
                                                                    case 6007:
                                                                        errorCodeString = "ERROR_CODE_DRM_DEVICE_REVOKED";
                                                                        break;
                                                                    case 6008:
                                                                        errorCodeString = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                                                                        break;
                                                                    default:
                                                                        // Codes with no name are labelled by size: 1000000
                                                                        // or above gives "custom error code", and anything
                                                                        // smaller, for example 3000 or 9999, gives "invalid
                                                                        // error code".
                                                                        errorCodeString = errorCode >= 1000000 ? "custom error code" : "invalid error code";
                                                                        break;
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
        String message = error.getMessage();
        // The message is the name, a colon, a space and the error's message; if the message is
        // null the text still ends in ": ", for example "ERROR_CODE_TIMEOUT: ".
        Map dataMap = Collections.singletonMap("message", errorCodeString + ": " + (message == null ? "" : message));
        dataMap.getClass();
        this.eventSender.send(viewId, "error", dataMap);
    }

    @Override
    public final void onRenderedFirstFrame() {
        EventSender eventSender = this.eventSender;
        VideoPlayerState videoPlayerState = this.playerState;
        // "firstframe" is sent on every call, before the one-time check below.
        eventSender.send(videoPlayerState.viewId, "firstframe", EmptyMap.INSTANCE);

        // The delayed follow-up runs at most once, and only when a texture holder exists. The flag
        // is set only inside that branch, so on the surface-producer path the check is made on
        // each call but never scheduled.
        if (!videoPlayerState.firstFrameSent) {
            TextureHolder textureHolder = videoPlayerState.textureHolder;
            if (textureHolder != null) {
                videoPlayerState.firstFrameSent = true;
                // Start position and rendered-frame count are captured now and passed to the
                // delayed task.
                long startPosition = videoPlayerState.startPosition.get();

                long currentValue;
                try {
                    PlayerCore playerCore = videoPlayerState.player;
                    // The player is initialized before its decoder counters are read.
                    playerCore.ensureInitialized();
                    DecoderCounters decoderCounters = playerCore.decoderCounters;
                    if (decoderCounters != null) {
                        synchronized (decoderCounters) {
                        }
                    }
                    // The baseline frame count is 0 when the counters are missing or when reading
                    // them throws.
                    currentValue = decoderCounters != null ? decoderCounters.renderedFrames : 0L;
                } catch (Exception e) {
                    currentValue = 0;
                }
                // The task runs 4000 ms later on the handler of the state's own EventSender, and
                // it receives the state, the frame baseline, the start position and that sender.
                EventSender scheduler = videoPlayerState.eventSender;
                ((Handler) scheduler.handler).postDelayed(new DelayedFirstFrameTask(videoPlayerState, currentValue, startPosition, scheduler), 4000);
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        VideoPlayerState videoPlayerState = this.playerState;
        // State listeners are notified before "ended", so they run even for states that send
        // nothing here.
        VideoPlayerState.notifyStateChanged(videoPlayerState);
        // Only playback state 4 sends "ended", with an empty payload.
        if (playbackState == 4) {
            int viewId = videoPlayerState.viewId;
            this.eventSender.send(viewId, "ended", EmptyMap.INSTANCE);
        }
    }

    @Override
    public final void onCues(EventInfo eventInfo) {
        ImmutableList cues = eventInfo.cues;
        // Throws NullPointerException if the event has no cue list.
        cues.getClass();
        ArrayList transformedCues = new ArrayList();
        int size = cues.size();
        int index = 0;

        while (index < size) {
            Object item = cues.get(index);
            index++;
            // Cues without text are dropped, so they add no line and no blank line to the output.
            CharSequence charSequence = ((SubtitleCue) item).text;
            String cueText;
            if (charSequence != null) {
                cueText = charSequence.toString();
            } else {
                cueText = null;
            }
            if (cueText != null) {
                transformedCues.add(cueText);
            }
        }

        // The remaining texts are joined with newlines: cues "Hello" and "World" give
        // "Hello\nWorld".
        String text = ListUtils.join(transformedCues, "\n", null, null, null, 62);
        int viewId = this.playerState.viewId;
        Map dataMap = Collections.singletonMap("text", text);
        dataMap.getClass();
        // "cues" is sent on every call, including when no cue carried text.
        this.eventSender.send(viewId, "cues", dataMap);
    }
}
