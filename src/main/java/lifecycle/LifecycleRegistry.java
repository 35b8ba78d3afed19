/*
 * Remembers controllers the app released. When a flow session ends, drops the session's banner
 * view and activity, and clears the callback of a released controller.
 */
package lifecycle;

import com.vallania.sdk.base.common.BaseAdController;
import com.vallania.sdk.flow.context.FlowContext;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Controllers the app released: a session of one that ends lets go of the views it held.
 */
public final class LifecycleRegistry {
    /**
     * Weak keys let a released controller be garbage-collected without being removed here.
     */
    private static final Map<BaseAdController, Boolean> released = Collections.synchronizedMap(new WeakHashMap<>());

    private LifecycleRegistry() {}

    public static void register(BaseAdController controller) {
        released.put(controller, Boolean.TRUE);
    }

    public static void onSessionEnd(BaseAdController controller, FlowContext context) {
        if (context != null) {
            context.remove("banner_content_view");
            context.remove("activity");
        }
        // Only a registered controller loses its callback, and only on its first session end after
        // registering.
        if (released.remove(controller) != null) {
            controller.callback = null;
        }
    }
}
