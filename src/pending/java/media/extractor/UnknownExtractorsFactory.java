/*
 * Exposes ji through eb: b() returns the array from ji.d(), and a(uri, map) passes this object
 * with both arguments to ExtractorsHelper.getExtractors.
 */
package media.extractor;

import android.net.Uri;

import com.vallania.sdk.video.guava.eb;
import com.vallania.sdk.video.guava.ji;
import com.vallania.sdk.video.guava.za;

import java.util.Map;

/** Factory for {@link ji}. */
public final class UnknownExtractorsFactory implements eb {

  @Override
  public za[] a(Uri uri, Map map) {
    return ExtractorsHelper.getExtractors(this, uri, map);
  }

  @Override
  public final za[] b() {
    return ji.d();
  }
}
