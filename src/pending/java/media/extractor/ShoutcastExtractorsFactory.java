/*
 * Exposes j0_2 through eb: b() returns the array from j0_2.a(), and a(uri, map) passes this object
 * with both arguments to ExtractorsHelper.getExtractors.
 */
package media.extractor;

import android.net.Uri;

import com.vallania.sdk.video.guava.eb;
import com.vallania.sdk.video.guava.j0_2;
import com.vallania.sdk.video.guava.za;

import java.util.Map;

/** Factory for {@link j0_2}. */
public final class ShoutcastExtractorsFactory implements eb {

  @Override
  public za[] a(Uri uri, Map map) {
    return ExtractorsHelper.getExtractors(this, uri, map);
  }

  @Override
  public final za[] b() {
    return j0_2.a();
  }
}
