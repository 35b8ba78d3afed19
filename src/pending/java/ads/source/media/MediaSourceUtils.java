/*
 * Static helpers taking a u_2 source; currentState returns null, isReady returns true and
 * attachSink returns without acting.
 */
package ads.source.media;

import com.adsurge.adn.a.A_2;
import com.adsurge.adn.a.p_2;
import com.adsurge.adn.q.u_2;

public abstract class MediaSourceUtils {
    public static A_2 currentState(u_2 source) {
        return null;
    }

    public static boolean isReady(u_2 source) {
        return true;
    }

    public static void attachSink(u_2 source, p_2 sink) {
    }
}
