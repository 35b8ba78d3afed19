package media.extractor;

import com.vallania.sdk.video.guava.n9;

/** Wrapper for {@link n9} initialization. */
public abstract class LoaderInit {

  static {
    // Reading the field initializes n9.
    n9 init = n9.a;
  }

  /** Ensures this class is initialized. */
  public static void ensureInit() {}
}
