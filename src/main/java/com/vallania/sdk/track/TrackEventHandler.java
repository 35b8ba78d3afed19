/*
 * Runs tracking events through two stages on the handler's looper thread. A message with what 0
 * has its event rebuilt by the builder of its event type and is re-posted as what 1; a what 1
 * message is submitted as a ReportEventTask to the shared track API through ExecutorManager.
 * Messages without a TrackEvent or without an event type are dropped, as is any other what value.
 * The constructor ties the handler to the default reporter held in ReporterTypes.
 */
package com.vallania.sdk.track;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallania.sdk.base.common.executor.ExecutorManager;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.util.ObjectUtils;
import com.vallania.sdk.track.api.ReportEventTask;
import com.vallania.sdk.track.api.TrackApi;
import com.vallania.sdk.track.api.TrackApiHolder;
import com.vallania.sdk.track.reporter.DefaultReporter;
import com.vallania.sdk.track.reporter.Reporter;
import com.vallania.sdk.track.reporter.ReporterConfig;
import com.vallania.sdk.track.reporter.ReporterTypes;
import com.vallania.sdk.track.reporter.ReporterWrapper;

public final class TrackEventHandler extends Handler {

    public final ReporterWrapper reporterWrapper;

    /**
     * The default reporter is created on first need and stored in the shared ReporterTypes config,
     * so handlers built afterwards wrap that same DefaultReporter.
     */
    public TrackEventHandler(Looper looper) {
        super(looper);

        ReporterConfig defaultReporterConfig = ReporterTypes.REPORTER_TYPE_DEFAULT;
        if (ObjectUtils.isNull(defaultReporterConfig.reporter)) {
            defaultReporterConfig.reporter = new DefaultReporter();
        }

        DefaultReporter defaultReporter = defaultReporterConfig.reporter;
        reporterWrapper = new ReporterWrapper(defaultReporter);
    }
    
    @Override
    public final void handleMessage(Message msg) {
        TrackEvent event = null;

        Object obj = msg.obj;
        // An obj that is not a TrackEvent fails the cast and is treated as no event, so the
        // message is ignored.
        if (!ObjectUtils.isNull(obj)) {
            try {
                event = (TrackEvent) obj;
            } catch (Exception e) {
                event = null;
            }
        }

        if (ObjectUtils.isNull(event)) return;
        
        TrackEventType eventType = event.trackEventType;
        if (ObjectUtils.isNull(eventType)) return;

        switch (msg.what) {
            case 0: {
                TrackEvent transformEvent = eventType.getBuilder().build(event);

                // Re-posting runs the report stage on this same looper after the transform; if the
                // builder returns null, the null check at the top drops the message.
                obtainMessage(1, transformEvent).sendToTarget();
                break;
            }
            case 1: {
                if (!ObjectUtils.isNull(reporterWrapper)) {
                    ReporterWrapper wrapper = reporterWrapper;
                    if (!ObjectUtils.isNull(wrapper.reporter)) {
                        Reporter reporter = wrapper.reporter;
                        try {
                            // Both branches hand the event over to the track API
                            if (ObjectUtils.isNull(reporter.customReporter)) {
                                TrackApi trackApi = TrackApiHolder.instance;
                                // This only submits the task, so the catch below sees only
                                // exceptions raised while building or submitting it.
                                ExecutorManager.execute(new ReportEventTask(trackApi, event),
                                        "ReportService-reportEvent");
                            } else {
                                TrackApi trackApi = TrackApiHolder.instance;
                                ExecutorManager.execute(new ReportEventTask(trackApi, event),
                                        "ReportService-reportEvent");
                            }
                        } catch (Exception e) {
                            VallaniaLog.log(VallaniaLog.SdkLogEvent.DEVELOP, "RuntimeUtil:reportEvent:", e.toString());
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

}
