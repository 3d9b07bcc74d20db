/*
 * Callback contract for load events. Every method starts with the window index and period id that
 * SourceEventDispatcher adds, followed by the load details.
 */
package unnamed;

import java.io.IOException;

/** Receives the load events of a media source. */
public interface SourceEventListener {
    void onLoadStarted(int windowIndex, PeriodId periodId, LoadInfo loadInfo, LoadData loadData);

    void onLoadCompleted(int windowIndex, PeriodId periodId, LoadInfo loadInfo, LoadData loadData);

    void onLoadCanceled(int windowIndex, PeriodId periodId, LoadInfo loadInfo, LoadData loadData);

    /**
     * Also receives the IOException and the wasCanceled flag, both passed on unchanged.
     */
    void onLoadError(int windowIndex, PeriodId periodId, LoadInfo loadInfo, LoadData loadData,
            IOException error, boolean wasCanceled);

    void onUpstreamDiscarded(int windowIndex, PeriodId periodId, LoadData loadData);

    void onDownstreamFormatChanged(int windowIndex, PeriodId periodId, LoadData loadData);
}
