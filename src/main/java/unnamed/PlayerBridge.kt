/*
 * Bridges several Android-side roles through four untyped slots whose meaning depends on how the
 * instance was set up. Each method casts the slots to the types it needs, so calling a method on
 * an instance set up for another role throws ClassCastException. Media source events are remapped
 * for one child of a composite source and then forwarded through dispatchers that updateCache
 * rebuilds before each event. parse decodes subtitle bitmap segments using buffers kept between
 * calls. The remaining paths send channel messages, run a one-time store initialization under a
 * lock, drive a media session, or build spoken-text spans.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.speech.RecognizerIntent
import android.text.SpannableString
import android.text.style.LocaleSpan
import android.text.style.TtsSpan
import android.text.style.URLSpan
import io.flutter.embedding.engine.FlutterJNI
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.Arrays
import java.util.HashSet
import java.util.Locale
import java.util.zip.Inflater

class PlayerBridge : SourceEventListener, DrmEventListener, CueParser {

    /**
     * Cast by each method to its own type: cue builder, library installer, channel codec,
     * preference store, drm dispatcher, media session or link url.
     */
    var state: Any? = null

    /**
     * Cast as needed to a byte buffer, messenger, source dispatcher, completion signal, library
     * loader or output language tag.
     */
    var sink: Any? = null

    /**
     * Cast as needed to an activity, child id, channel name, run lock, source text or byte buffer.
     */
    @JvmField var host: Any? = null

    /**
     * Cast as needed to an inflater, handler queue, init task list, composite source, text
     * annotations or native logger.
     */
    @JvmField var extra: Any? = null

    /**
     * Variant 6 sets up native-library state. Any other value sets up parse: two byte buffers and
     * a cue builder, which stay with the instance for later calls.
     */
    constructor(variant: Int) {
        when (variant) {
            6 -> {
                val loader = NativeLibraryLoader()
                val installer = LibraryInstaller(16)
                this.host = HashSet<Any?>()
                this.sink = loader
                this.state = installer
            }
            else -> {
                this.host = ParsableByteArray()
                this.sink = ParsableByteArray()
                this.state = PgsCueBuilder()
            }
        }
    }

    /**
     * Channel setup read by send and setHandler. The name goes in host, the codec in state, and an
     * optional queue in extra.
     */
    constructor(messenger: Messenger, name: String?, codec: ChannelCodec, queue: HandlerQueue?) {
        this.sink = messenger
        this.host = name
        this.state = codec
        this.extra = queue
    }

    /**
     * Leaves all four slots null; every method that casts them needs them set from outside first.
     */
    constructor()

    companion object {
        // Needs host to hold an Activity; the message is handled by a UiMessageTask on that
        // activity's UI thread.
        @JvmStatic
        fun postToUi(bridge: PlayerBridge, msg: String) {
            (bridge.host as Activity).runOnUiThread(UiMessageTask(bridge, msg, -1L, 1))
        }

        // Asks for free-form recognition with up to five results. A null or empty prompt or
        // language is left out of the intent rather than sent empty.
        @JvmStatic
        fun createSpeechIntent(
            prompt: String?,
            language: String?,
        ): Intent =
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5)
                if (!prompt.isNullOrEmpty()) putExtra(RecognizerIntent.EXTRA_PROMPT, prompt)
                if (!language.isNullOrEmpty()) putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
            }
    }

    /**
     * Returns null when host holds no text. Annotations from extra get spans over their own
     * ranges, while a url in state and a language tag in sink each span the whole text.
     */
    fun buildSpannedText(): SpannableString? {
        val text = host as String? ?: return null
        val spannable = SpannableString(text)
        @Suppress("UNCHECKED_CAST")
        val annotations = extra as List<TextAnnotation>? ?: emptyList()
        for (annotation in annotations) {
            // Ordinal 0 marks its range to be spoken verbatim and 1 attaches the annotation's
            // locale; other ordinals add no span. Ordinal 1 needs the annotation to be a
            // LocaleAnnotation.
            when (AnnotationTypes.ordinalOf(annotation.type)) {
                0 -> {
                    spannable.setSpan(
                        TtsSpan.Builder<TtsSpan.Builder<*>>("android.type.verbatim").build(),
                        annotation.start,
                        annotation.end,
                        0,
                    )
                }
                1 -> {
                    val locale = Locale.forLanguageTag((annotation as LocaleAnnotation).languageTag)
                    spannable.setSpan(LocaleSpan(locale), annotation.start, annotation.end, 0)
                }
            }
        }
        val url = state as String?
        if (!url.isNullOrEmpty()) {
            spannable.setSpan(URLSpan(url), 0, text.length, 0)
        }
        val outputLanguage = sink as String?
        if (!outputLanguage.isNullOrEmpty()) {
            val locale = Locale.forLanguageTag(outputLanguage)
            spannable.setSpan(LocaleSpan(locale), 0, text.length, 0)
        }
        return spannable
    }

    // Loads the initial store state, under the coordinator lock when init tasks are present.
    fun loadInitialState(frame: SuspendFrame): Any? {
        // Resume has to act on the bridge saved in the frame, so this starts as the receiver and
        // is replaced on labels 1 and 2.
        var bridge = this
        val store = state as PreferenceStore
        val continuation: DoRunFrame
        // A frame of this type whose label carries the Int.MIN_VALUE bit is a resumption of this
        // call. The bit is cleared and the saved label picks the step. Any other frame is wrapped
        // in a new one.
        if (frame is DoRunFrame && (frame.label and Int.MIN_VALUE) != 0) {
            frame.label -= Int.MIN_VALUE
            continuation = frame
        } else {
            continuation = DoRunFrame(this, frame)
        }
        var result = continuation.result
        val loaded: StoreState
        when (continuation.label) {
            0 -> {
                Checks.throwOnFailure(result)
                val initTasks = extra as List<*>?
                val suspended = SuspendSignal.COROUTINE_SUSPENDED
                // If there are init tasks, the read goes through the store coordinator's lock in
                // an InitLockBlock; if not, the data is read directly. Labels 2 and 1 record which
                // path to resume.
                if (initTasks != null && !initTasks.isEmpty()) {
                    val coordinator = store.coordinator()
                    val block = InitLockBlock(store, this, null)
                    continuation.bridge = this
                    continuation.label = 2
                    result = coordinator.lock(block, continuation)
                    if (result == suspended) {
                        return suspended
                    }
                    loaded = result as StoreState
                } else {
                    continuation.bridge = this
                    continuation.label = 1
                    result = PreferenceStore.readData(store, false, continuation)
                    if (result == suspended) {
                        return suspended
                    }
                    loaded = result as StoreState
                }
            }
            1 -> {
                bridge = continuation.bridge
                Checks.throwOnFailure(result)
                loaded = result as StoreState
            }
            2 -> {
                bridge = continuation.bridge
                Checks.throwOnFailure(result)
                loaded = result as StoreState
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        (bridge.state as PreferenceStore).cache.tryUpdate(loaded)
        // Either path reaches this point only after the loaded state has been offered to the store
        // cache's tryUpdate. When a path suspends, that happens on resume.
        return UnitResult.INSTANCE
    }

    /**
     * The library is placed in the app-private lib directory under the platform file name for
     * flutter, which is libflutter.so on Android.
     */
    fun nativeLibraryFile(context: Context): File {
        return File(context.getDir("lib", Context.MODE_PRIVATE), System.mapLibraryName("flutter"))
    }

    fun logFormatted(format: String, vararg args: Any?) {
        // Locale.US keeps digits and separators independent of the device locale. The message goes
        // on only when extra holds a NativeLogger; otherwise it is dropped.
        val msg = String.format(Locale.US, format, *args)
        if ((extra as NativeLogger?) != null) {
            FlutterJNI.a(msg)
        }
    }

    // Rebuilds both dispatchers when the mapped window index or period id changed.
    fun updateCache(childWindowIndex: Int, childPeriodId: PeriodId?): Boolean {
        // host is the child id and extra the composite source that maps child ids, windows and
        // times.
        val childId = host
        val composite = extra as CompositeSource

        val periodId: PeriodId? =
            if (childPeriodId != null) {
                // When a period id is given but has no mapping in this child, false is returned
                // and the caller drops the event.
                composite.childPeriodId(childId, childPeriodId) ?: return false
            } else {
                null
            }

        // The window index is mapped even when no period id is given, in which case the period
        // stays null.
        val windowIndex = composite.childWindowIndex(childWindowIndex, childId)

        val sourceDispatcher = sink as SourceEventDispatcher

        // A dispatcher is replaced only when its window index or period changed, so repeated
        // events for the same child period reuse it. A new dispatcher shares the composite's
        // listener list.
        if (
            sourceDispatcher.windowIndex != windowIndex || !MediaUtil.areEqual(sourceDispatcher.periodId, periodId)
        ) {
            sink =
                SourceEventDispatcher(composite.sourceDispatcher.listeners, windowIndex, periodId)
        }

        // The same check applies to the drm dispatcher kept in state.
        val drmDispatcher = state as SourceEventDispatcher
        if (drmDispatcher.windowIndex != windowIndex || !MediaUtil.areEqual(drmDispatcher.periodId, periodId)) {
            state = SourceEventDispatcher(composite.drmDispatcher.listeners, windowIndex, periodId)
        }

        return true
    }

    fun remapTimeRange(
        original: LoadData,
        periodId: PeriodId?,
    ): LoadData {
        val composite = extra as CompositeSource
        val childId = host

        // Both times go through the child's media-time mapping. If neither changes, the same
        // LoadData object is returned; otherwise a copy is made with only the two times replaced.
        val startTimeMs = composite.childMediaTime(original.startTimeMs, childId)
        val endTimeMs = composite.childMediaTime(original.endTimeMs, childId)

        if (startTimeMs == original.startTimeMs && endTimeMs == original.endTimeMs) {
            return original
        }

        return LoadData(
            original.dataType,
            original.trackType,
            original.format,
            original.selectionReason,
            original.selectionData,
            startTimeMs,
            endTimeMs,
        )
    }

    override fun onDownstreamFormatChanged(
        windowIndex: Int,
        periodId: PeriodId?,
        loadData: LoadData,
    ) {
        // Each listener callback refreshes the dispatchers first and stops if the period cannot be
        // mapped. The callbacks below follow the same pattern.
        if (!updateCache(windowIndex, periodId)) {
            return
        }
        (sink as SourceEventDispatcher).downstreamFormatChanged(remapTimeRange(loadData, periodId))
    }

    // Runs the wrapped init at most once, guarded by the run lock.
    fun collectSuspend(frame: SuspendFrame): Any? {
        var bridge = this
        val continuation: RunOnceFrame
        // Same frame reuse rule as in loadInitialState, here keyed on RunOnceFrame.
        if (frame is RunOnceFrame && (frame.label and Int.MIN_VALUE) != 0) {
            frame.label -= Int.MIN_VALUE
            continuation = frame
        } else {
            continuation = RunOnceFrame(this, frame)
        }
        val result = continuation.result
        val done = UnitResult.INSTANCE
        val suspended = SuspendSignal.COROUTINE_SUSPENDED
        val action: RunMutex
        var runFinished = false
        when (continuation.label) {
            0 -> {
                Checks.throwOnFailure(result)
                // Fast path: once the signal is no longer pending, init has already finished, so
                // no lock is taken.
                if ((sink as CompletionSignal).state() !is PendingState) {
                    return done
                }
                action = host as RunMutex
                continuation.bridge = this
                continuation.lock = action
                continuation.label = 1
                // Label 1 resumes here after the lock has been acquired.
                if (action.lock(continuation) == suspended) {
                    return suspended
                }
            }
            1 -> {
                action = continuation.lock
                bridge = continuation.bridge
                Checks.throwOnFailure(result)
            }
            2 -> {
                action = continuation.lock
                bridge = continuation.bridge
                try {
                    Checks.throwOnFailure(result)
                } catch (e: Throwable) {
                    action.unlock(null)
                    throw e
                }
                runFinished = true
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        if (!runFinished) {
            var pending = false
            try {
                // Checked again under the lock, because another caller may have finished init
                // while this one waited.
                pending = (bridge.sink as CompletionSignal).state() is PendingState
                if (pending) {
                    continuation.bridge = bridge
                    continuation.lock = action
                    continuation.label = 2
                    // Label 2 resumes after loadInitialState completes. A failure there unlocks
                    // before it is rethrown.
                    if (bridge.loadInitialState(continuation) == suspended) {
                        return suspended
                    }
                }
            } catch (e: Throwable) {
                action.unlock(null)
                throw e
            }
            // Init was done by someone else while this caller waited, so it only releases the
            // lock.
            if (!pending) {
                action.unlock(null)
                return done
            }
        }
        // The signal is completed with the unit value only after a successful load. The lock is
        // released on both the failure and success exits below.
        try {
            (bridge.sink as CompletionSignal).complete(done)
        } catch (e: Throwable) {
            action.unlock(null)
            throw e
        }
        action.unlock(null)
        return done
    }

    override fun onUpstreamDiscarded(
        windowIndex: Int,
        periodId: PeriodId?,
        loadData: LoadData,
    ) {
        if (!updateCache(windowIndex, periodId)) {
            return
        }
        (sink as SourceEventDispatcher).upstreamDiscarded(remapTimeRange(loadData, periodId))
    }

    /**
     * The message is encoded by the codec in state and sent on the channel named in host. A reply,
     * if given, is wrapped in a ReplyAdapter bound to this bridge.
     */
    fun send(message: Serializable?, reply: Reply?) {
        (sink as Messenger).send(
            host as String?,
            (state as ChannelCodec).encode(message),
            if (reply == null) null else ReplyAdapter(0, this, reply),
        )
    }

    override fun onLoadStarted(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
    ) {
        if (!updateCache(windowIndex, periodId)) {
            return
        }
        (sink as SourceEventDispatcher).loadStarted(loadInfo, remapTimeRange(loadData, periodId))
    }

    /**
     * Parses palette, bitmap and display segments into bitmap cues.
     */
    override fun parse(
        data: ByteArray,
        offset: Int,
        size: Int,
        options: CueParserOptions,
        publish: CueConsumer,
    ) {
        // The builder and both buffers are reused across calls, which is why the builder is
        // cleared below before any segment is read.
        val frame = state as PgsCueBuilder
        val seedInterface = host as ParsableByteArray

        // The limit becomes offset + size, so reading covers only the given slice of data.
        seedInterface.reset(data, offset + size)
        seedInterface.setPosition(offset)

        val scratchBuilder = sink as ParsableByteArray

        // zlib-compressed payloads start with 0x78
        if (seedInterface.bytesLeft() > 0 && (seedInterface.data[seedInterface.position].toInt() and 0xFF) == 0x78) {
            // The inflater is created on first use and kept in extra for later calls.
            if ((extra as Inflater?) == null) {
                extra = Inflater()
            }
            // If inflation does not succeed, the original bytes are parsed as they are.
            if (MediaUtil.inflate(seedInterface, scratchBuilder, extra as Inflater)) {
                seedInterface.reset(scratchBuilder.data, scratchBuilder.limit)
            }
        }

        // Clears whatever an earlier call left in the builder.
        frame.planeWidth = 0
        val palette = frame.colors
        val planeScanner = frame.bitmapData
        frame.planeHeight = 0
        frame.bitmapX = 0
        frame.bitmapY = 0
        frame.bitmapWidth = 0
        frame.bitmapHeight = 0
        planeScanner.reset(0)
        frame.colorsSet = false

        val sequenceBuffer = ArrayList<SubtitleCue>()

        // Each segment starts with a type byte and a 16-bit payload length, so at least 3 bytes
        // are needed to begin one.
        while (seedInterface.bytesLeft() >= 3) {
            val limit = seedInterface.limit
            val segmentType = seedInterface.readUnsignedByte()
            val payloadLen = seedInterface.readUnsignedShort()
            // nextPos is where the next segment starts, however much the handler below reads.
            val nextPos = seedInterface.position + payloadLen
            val cue: SubtitleCue?

            if (nextPos > limit) {
                // A segment that runs past the limit ends parsing: moving to the limit leaves no
                // bytes, so the loop exits.
                seedInterface.setPosition(limit)
                cue = null
            } else {
                // An end segment of type 0x80 may produce a cue; the other types only update the
                // builder.
                if (segmentType != 0x80) {
                    when (segmentType) {
                        0x14 -> {
                            // A palette payload is 2 header bytes plus 5 bytes per entry, so its
                            // length mod 5 must be 2. For example, 12 gives 12 / 5 = 2 entries.
                            // Any other length leaves the palette and colorsSet as they were.
                            if (payloadLen % 5 == 2) {
                                seedInterface.skipBytes(2)
                                // Entries not listed stay 0, which is fully transparent black.
                                Arrays.fill(palette, 0)
                                val entryCount = payloadLen / 5
                                for (entry in 0 until entryCount) {
                                    val entryIndex = seedInterface.readUnsignedByte()
                                    val y = seedInterface.readUnsignedByte()
                                    val cr = seedInterface.readUnsignedByte()
                                    val cb = seedInterface.readUnsignedByte()
                                    val alpha = seedInterface.readUnsignedByte()
                                    val luma = y.toDouble()
                                    val crOffset = (cr - 128).toDouble()
                                    val cbOffset = (cb - 128).toDouble()
                                    // YCbCr to ARGB
                                    val alphaRedGreen =
                                        (alpha shl 24) or
                                            (MediaUtil.constrain((1.402 * crOffset + luma).toInt(), 0, 255) shl 16) or
                                            (MediaUtil.constrain((luma - 0.34414 * cbOffset - crOffset * 0.71414).toInt(), 0, 255) shl 8)
                                    // With y=128 and cr=cb=128 all offsets are zero, giving grey
                                    // 0x808080 under the entry's alpha.
                                    palette[entryIndex] =
                                        MediaUtil.constrain((cbOffset * 1.772 + luma).toInt(), 0, 255) or alphaRedGreen
                                }
                                frame.colorsSet = true
                            }
                        }
                        0x15 -> run section@{
                            // A payload too short for the 4-byte header is skipped by moving to
                            // nextPos.
                            if (payloadLen < 4) return@section
                            seedInterface.skipBytes(3)
                            // The high bit of the fourth header byte marks a first fragment, which
                            // also carries the bitmap size.
                            val initial = (0x80 and seedInterface.readUnsignedByte()) != 0

                            var residue = payloadLen - 4
                            if (initial) {
                                if (residue < 7) return@section
                                // The 24-bit length counts the 4 bytes of width and height, hence
                                // the subtraction. For example, 104 leaves a 100-byte bitmap
                                // buffer.
                                var dataLength = seedInterface.readUnsignedInt24()
                                if (dataLength < 4) return@section
                                frame.bitmapWidth = seedInterface.readUnsignedShort()
                                frame.bitmapHeight = seedInterface.readUnsignedShort()
                                dataLength -= 4
                                planeScanner.reset(dataLength)
                                // This is the payload left after 4 header bytes, 3 length bytes
                                // and 4 size bytes.
                                residue = payloadLen - 11
                            }

                            val bounds = planeScanner.position
                            val bitmapLimit = planeScanner.limit
                            // Later fragments append to the buffer. Bytes beyond the announced
                            // buffer size are ignored.
                            if (bounds < bitmapLimit && residue > 0) {
                                val count = Math.min(residue, bitmapLimit - bounds)
                                seedInterface.readBytes(planeScanner.data, bounds, count)
                                planeScanner.setPosition(bounds + count)
                            }
                        }
                        0x16 -> {
                            // At least 19 bytes are needed: plane width and height, 11 skipped
                            // bytes, then the bitmap origin.
                            if (payloadLen >= 19) {
                                frame.planeWidth = seedInterface.readUnsignedShort()
                                frame.planeHeight = seedInterface.readUnsignedShort()
                                seedInterface.skipBytes(11)
                                frame.bitmapX = seedInterface.readUnsignedShort()
                                frame.bitmapY = seedInterface.readUnsignedShort()
                            }
                        }
                        else -> {}
                    }
                    cue = null
                } else {
                    val dataLimit = planeScanner.limit
                    // A cue is built only when plane and bitmap sizes are set, the bitmap buffer
                    // has been filled exactly, and a palette has arrived. Otherwise the display
                    // set yields nothing.
                    cue =
                        if (frame.planeWidth != 0 &&
                            frame.planeHeight != 0 &&
                            frame.bitmapWidth != 0 &&
                            frame.bitmapHeight != 0 &&
                            dataLimit != 0 &&
                            planeScanner.position == dataLimit &&
                            frame.colorsSet
                        ) {
                            // Run-length decode of the bitmap
                            planeScanner.setPosition(0)
                            val pixelCount = frame.bitmapWidth * frame.bitmapHeight
                            val pixelMultiplets = IntArray(pixelCount)
                            var drawAt = 0
                            while (drawAt < pixelCount) {
                                val symbolByte = planeScanner.readUnsignedByte()
                                val next: Int
                                // A nonzero byte draws one pixel of that palette index.
                                if (symbolByte != 0) {
                                    next = drawAt + 1
                                    pixelMultiplets[drawAt] = palette[symbolByte]
                                } else {
                                    val typector = planeScanner.readUnsignedByte()
                                    // A zero byte followed by another zero draws nothing, and
                                    // reading goes on.
                                    if (typector == 0) continue
                                    // Bit 0x40 selects a 14-bit run length over two bytes instead
                                    // of 6 bits. For example, 0x45 0x10 gives (5 << 8) | 16 =
                                    // 1296.
                                    val stacked =
                                        if ((typector and 0x40) == 0) {
                                            typector and 0x3F
                                        } else {
                                            ((typector and 0x3F) shl 8) or planeScanner.readUnsignedByte()
                                        }
                                    // Bit 0x80 means an explicit colour index follows; without it
                                    // the run uses palette entry 0.
                                    val dye =
                                        if ((typector and 0x80) == 0) palette[0] else palette[planeScanner.readUnsignedByte()]
                                    // Runs are clipped at the pixel count, so a long run cannot
                                    // write past the array.
                                    next = Math.min(stacked + drawAt, pixelCount)
                                    Arrays.fill(pixelMultiplets, drawAt, next, dye)
                                }
                                drawAt = next
                            }

                            val bitmap = Bitmap.createBitmap(
                                pixelMultiplets,
                                frame.bitmapWidth,
                                frame.bitmapHeight,
                                Bitmap.Config.ARGB_8888
                            )

                            val planeWidth = frame.planeWidth.toFloat()
                            val planeHeight = frame.planeHeight.toFloat()
                            // Position and size are stored as fractions of the plane. For example,
                            // bitmapX 480 on a 1920-wide plane gives 0.25.
                            val x1 = frame.bitmapX.toFloat() / planeWidth
                            val y0 = frame.bitmapY.toFloat() / planeHeight
                            val scaleX = frame.bitmapWidth / planeWidth
                            val scaleY = frame.bitmapHeight / planeHeight

                            SubtitleCue(
                                null,
                                null,
                                null,
                                bitmap,
                                y0,
                                0,
                                0,
                                x1,
                                0,
                                Integer.MIN_VALUE,
                                -Float.MAX_VALUE,
                                scaleX,
                                scaleY,
                                false,
                                Color.BLACK,
                                Integer.MIN_VALUE,
                                0f
                            )
                        } else {
                            null
                        }
                    // The builder is cleared after each end segment, whether or not it produced a
                    // cue, so the next display set starts empty.
                    frame.planeWidth = 0
                    frame.planeHeight = 0
                    frame.bitmapX = 0
                    frame.bitmapY = 0
                    frame.bitmapWidth = 0
                    frame.bitmapHeight = 0
                    planeScanner.reset(0)
                    frame.colorsSet = false
                }
                // Moving to nextPos skips any unread payload, including unknown segment types.
                seedInterface.setPosition(nextPos)
            }

            if (cue != null) {
                sequenceBuffer.add(cue)
            }
        }

        // All cues from this call are published together in one TimedCues, even when the list is
        // empty.
        publish.accept(
            TimedCues(
                sequenceBuffer,
                -9223372036854775807L,
                -9223372036854775807L,
            ),
        )
    }

    fun setHandler(h: ChannelHandler?) {
        // A handler is wrapped in a HandlerAdapter bound to this bridge, and null clears the
        // registration. When extra holds a queue, the queued registration is used instead.
        val id = host as String?
        val config = extra as HandlerQueue?
        val messenger = sink as Messenger
        if (config != null) {
            messenger.setQueuedHandler(id, if (h != null) HandlerAdapter(4, this, h) else null, config)
            return
        }
        messenger.setHandler(id, if (h != null) HandlerAdapter(4, this, h) else null)
    }

    override fun onLoadCompleted(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
    ) {
        if (!updateCache(windowIndex, periodId)) {
            return
        }
        (sink as SourceEventDispatcher).loadCompleted(loadInfo, remapTimeRange(loadData, periodId))
    }

    fun updateMediaSession(config: Map<String, Any?>?) {
        // A null config does nothing. An inactive config stops and deactivates an existing session
        // without ever creating one.
        if (config == null) return
        val active = config["active"] == true
        val mediaSession = state as MediaSession?

        if (!active) {
            mediaSession?.apply {
                setPlaybackState(
                    PlaybackState.Builder()
                        .setState(PlaybackState.STATE_STOPPED, 0L, 0f)
                        .build()
                )
                isActive = false
            }
            return
        }

        // The session is created on the first active update, from the host activity's application
        // context, and is kept in state for later calls.
        val session = mediaSession ?: MediaSession((host as Activity).applicationContext, "LitePlayer").also {
            it.setCallback(MediaSessionBridge(this))
            it.setFlags(
                MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or
                    MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS
            )
            state = it
        }

        val playing = config["playing"] == true
        // Missing or non-numeric values fall back to position 0, duration 0 and speed 1.
        val position = (config["position"] as? Number)?.toLong() ?: 0L
        val duration = (config["duration"] as? Number)?.toLong() ?: 0L
        val speed = (config["speed"] as? Number)?.toFloat() ?: 1f

        // Actions build up from the flags. For example, canPause with canNext gives stop, pause,
        // play, play-pause and skip-to-next.
        var actions =
            if (config["canPause"] == true) {
                PlaybackState.ACTION_STOP or PlaybackState.ACTION_PAUSE or
                    PlaybackState.ACTION_PLAY or PlaybackState.ACTION_PLAY_PAUSE
            } else {
                PlaybackState.ACTION_STOP or PlaybackState.ACTION_PLAY
            }
        if (config["canSeek"] == true) actions = actions or PlaybackState.ACTION_SEEK_TO or PlaybackState.ACTION_REWIND or PlaybackState.ACTION_FAST_FORWARD
        if (config["canNext"] == true) actions = actions or PlaybackState.ACTION_SKIP_TO_NEXT
        if (config["canPrevious"] == true) actions = actions or PlaybackState.ACTION_SKIP_TO_PREVIOUS

        val buffering = config["buffering"] == true
        // Buffering takes precedence over playing. From here on, state names this local value and
        // not the field.
        val state = when {
            buffering -> PlaybackState.STATE_BUFFERING
            playing -> PlaybackState.STATE_PLAYING
            else -> PlaybackState.STATE_PAUSED
        }
        // The reported speed is 0 unless playing.
        session.setPlaybackState(
            PlaybackState.Builder()
                .setActions(actions)
                .setState(state, position, if (playing) speed else 0f)
                .build()
        )

        val title = (config["title"] as? String).orEmpty()
        val metadata = MediaMetadata.Builder()
            .putString(MediaMetadata.METADATA_KEY_TITLE, title)
        // Duration is set only when it is positive, so a zero or missing value leaves the key out.
        if (duration > 0) metadata.putLong(MediaMetadata.METADATA_KEY_DURATION, duration)
        session.setMetadata(metadata.build())
        if (!session.isActive) session.isActive = true
    }

    override fun onLoadCanceled(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
    ) {
        if (!updateCache(windowIndex, periodId)) {
            return
        }
        (sink as SourceEventDispatcher).loadCanceled(loadInfo, remapTimeRange(loadData, periodId))
    }

    override fun onLoadError(
        windowIndex: Int,
        periodId: PeriodId?,
        loadInfo: LoadInfo,
        loadData: LoadData,
        error: IOException,
        wasCanceled: Boolean,
    ) {
        if (!updateCache(windowIndex, periodId)) {
            return
        }
        (sink as SourceEventDispatcher).loadError(loadInfo, remapTimeRange(loadData, periodId), error, wasCanceled)
    }
}
