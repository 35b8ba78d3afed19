package media.extractor;

import android.net.Uri;

import com.vallania.sdk.video.guava.eb;
import com.vallania.sdk.video.guava.x_2;
import com.vallania.sdk.video.guava.za;

import java.util.Map;

/** Factory for {@link x_2}. */
public final class JpegExtractorsFactory implements eb {

  /**
   * Ignores uri and map; the result is always the same array that b returns.
   */
  @Override
  public za[] a(Uri uri, Map map) {
    return ExtractorsHelper.getExtractors(this, uri, map);
  }

  /**
   * Returns whatever x_2.a returns, with no filtering or caching here.
   */
  @Override
  public final za[] b() {
    return x_2.a();
  }
}
