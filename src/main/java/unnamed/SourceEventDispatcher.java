/*
 * Sends each load event to every listener in the shared list and adds this dispatcher's window
 * index and period id to it. Each method is a plain loop over the same listeners field, in list
 * order, with no buffering or filtering. A listener that throws stops delivery to the listeners
 * after it.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Sends load events for one (windowIndex, periodId) to every listener of a list that is shared
 * between dispatchers, so a re-created dispatcher reaches the same listeners.
 */
public final class SourceEventDispatcher {
    /**
     * Not copied, so adding to or removing from this list changes who receives later events from
     * every dispatcher holding it.
     */
    public final List<SourceEventListener> listeners;
    public final int windowIndex;
    public final PeriodId periodId;

    public SourceEventDispatcher(List<SourceEventListener> listeners, int windowIndex,
            PeriodId periodId) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.periodId = periodId;
    }

    public void downstreamFormatChanged(LoadData loadData) {
        for (SourceEventListener listener : listeners) {
            listener.onDownstreamFormatChanged(windowIndex, periodId, loadData);
        }
    }

    public void upstreamDiscarded(LoadData loadData) {
        for (SourceEventListener listener : listeners) {
            listener.onUpstreamDiscarded(windowIndex, periodId, loadData);
        }
    }

    public void loadStarted(LoadInfo loadInfo, LoadData loadData) {
        for (SourceEventListener listener : listeners) {
            listener.onLoadStarted(windowIndex, periodId, loadInfo, loadData);
        }
    }

    public void loadCompleted(LoadInfo loadInfo, LoadData loadData) {
        for (SourceEventListener listener : listeners) {
            listener.onLoadCompleted(windowIndex, periodId, loadInfo, loadData);
        }
    }

    public void loadCanceled(LoadInfo loadInfo, LoadData loadData) {
        for (SourceEventListener listener : listeners) {
            listener.onLoadCanceled(windowIndex, periodId, loadInfo, loadData);
        }
    }

    /**
     * wasCanceled is passed on as given; this method does not also call loadCanceled.
     */
    public void loadError(LoadInfo loadInfo, LoadData loadData, IOException error,
            boolean wasCanceled) {
        for (SourceEventListener listener : listeners) {
            listener.onLoadError(windowIndex, periodId, loadInfo, loadData, error, wasCanceled);
        }
    }
}
