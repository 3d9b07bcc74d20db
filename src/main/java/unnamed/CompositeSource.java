package unnamed;

/** A media source made of child sources; maps a child's ids and times to its own. */
public interface CompositeSource {
    /** Returns null when the child period is not part of this source (the event is dropped). */
    PeriodId childPeriodId(Object id, PeriodId childPeriodId);

    int childWindowIndex(int childWindowIndex, Object id);

    long childMediaTime(long mediaTimeMs, Object id);

    SourceEventDispatcher getSourceDispatcher();

    SourceEventDispatcher getDrmDispatcher();
}
