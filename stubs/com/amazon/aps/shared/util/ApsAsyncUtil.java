/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): runs a task on a worker thread and hands its result (SUCCESS when not null) to the callback. */
package com.amazon.aps.shared.util;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

public final class ApsAsyncUtil {
    private static final ApsAsyncUtil INSTANCE = new ApsAsyncUtil();

    public static ApsAsyncUtil getInstance() {
        return INSTANCE;
    }

    public <T> void runAsyncAndCallback(Supplier<T> task, BiConsumer<ApsResult, T> callback) {
        Thread thread = new Thread(() -> {
            T value = null;
            try {
                value = task.get();
            } catch (RuntimeException ignored) {
            }
            callback.accept(value != null ? ApsResult.SUCCESS : ApsResult.FAILURE, value);
        }, "ApsAsyncUtil");
        thread.setDaemon(true);
        thread.start();
    }
}
