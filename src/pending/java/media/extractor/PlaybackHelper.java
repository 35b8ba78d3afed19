/*
 * Static hooks around an o9: prepare ignores all three arguments and returns the shared n9.a
 * field, while start and stop have empty bodies.
 */
package media.extractor;

import com.vallania.sdk.video.exo.m0_2;
import com.vallania.sdk.video.guava.k9;
import com.vallania.sdk.video.guava.n9;
import com.vallania.sdk.video.guava.o9;

public abstract class PlaybackHelper {

  public static n9 prepare(
      o9 baseDataEnricher,
      k9 dataEnricher,
      m0_2 seekMap) {
    return n9.a;
  }

  public static void start(o9 baseDataEnricher) {}

  public static void stop(o9 baseDataEnricher) {}
}
