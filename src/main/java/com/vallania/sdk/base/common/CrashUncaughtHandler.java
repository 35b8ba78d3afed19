/*
 * Installed by CrashUtil as the process-wide uncaught exception handler. On a crash it scans the
 * stack for the first frame from an SDK class, builds a trace string, and hands it to a
 * CrashReportTask on the shared thread pool. It then forwards the crash to the handler that was
 * the default before CrashUtil.start, or kills the process itself when there was none, so a crash
 * still ends the process.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.thread.ThreadPoolHolder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * Uncaught Exception Handler with SDK CrashReport
 */
public final class CrashUncaughtHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read at crash time to reach the previous default handler saved by CrashUtil.start.
     */
    public final CrashUtil crashUtil;

    public CrashUncaughtHandler(CrashUtil crashUtil) {
        this.crashUtil = crashUtil;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        VallaniaLog.log(
                VallaniaLog.SdkLogEvent.CUSTOM,
                "uncaughtException"
        );
        if (throwable != null) {
            StackTraceElement[] lists = throwable.getStackTrace();
            for (StackTraceElement list : lists) {
                // only crashes passing through SDK code are reported
                if (list.getClassName().contains("com.vallania")) {
                    String stackTrace;
                    try {
                        // The wrapper carries the SDK version only to start the cause walk: its
                        // first getCause returns the throwable itself, then that throwable's
                        // chain; the printed trace is still the original throwable's.
                        Throwable cause = new Throwable(VallaNiaAds.getSDKVersion(), throwable);
                        while (true) {
                            // Reaching the end of the chain without meeting an
                            // UnknownHostException means the full trace of the original throwable
                            // is used.
                            if (cause == null) {
                                StringWriter writer = new StringWriter();
                                PrintWriter printWriter = new PrintWriter(writer);
                                throwable.printStackTrace(printWriter);
                                printWriter.flush();
                                stackTrace = writer.toString();
                                break;
                            }
                            // network failures give an empty report
                            if (cause instanceof UnknownHostException) {
                                stackTrace = "";
                                break;
                            }
                            cause = cause.getCause();
                        }
                    } catch (Exception e) {
                        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                                BannerLogFormatter.format("    >> [CrashUtil]  getStackTraceString Failed: ", e));
                        stackTrace = "";
                    }
                    if (stackTrace == null) {
                        break;
                    }
                    CrashReportTask task = new CrashReportTask(stackTrace);
                    // Creates the shared pool on first use, with double-checked locking so
                    // concurrent crashing threads build only one.
                    if (ThreadPoolHolder.instance == null) {
                        synchronized (ThreadPoolHolder.class) {
                            if (ThreadPoolHolder.instance == null) {
                                ThreadPoolHolder.instance = new ThreadPoolHolder();
                            }
                        }
                    }
                    // Submission returns at once; the report runs on the pool while this thread
                    // goes on to the previous handler or the process kill.
                    ThreadPoolHolder.instance.executor.submit(task);
                    // One report per crash: the scan stops at the first frame whose class name
                    // contains "com.vallania".
                    break;
                }
            }
        }
        // pass control back to system handler if it exists
        Thread.UncaughtExceptionHandler defaultHandler = crashUtil.defaultHandler;
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            // otherwise, kill the process and exit
            try {
                // killProcess ends this process; System.exit(1) then stops the VM if execution
                // still continues.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            } catch (Exception e) {
                VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,
                        BannerLogFormatter.format("    >> [CrashUtil]  killProcessAndExit Failed: ", e));
            }
        }
    }
}
