package media.extractor;

import android.net.Uri;

import com.vallania.sdk.video.guava.eb;
import com.vallania.sdk.video.guava.za;

import java.util.Map;

/** Factory that provides no extractors. */
public final class DefaultExtractorsFactory implements eb {

  /**
   * Ignores uri and map; the result comes from b, so it is always empty.
   */
  @Override
  public za[] a(Uri uri, Map map) {
    return ExtractorsHelper.getExtractors(this, uri, map);
  }

  /**
   * Each call returns a new zero-length array, never null.
   */
  @Override
  public final za[] b() {
    return ExtractorsHelper.emptyExtractors();
  }
}
