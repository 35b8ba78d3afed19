package media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

/** Factory that provides no extractors. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {

  /**
   * Ignores uri and map; the result comes from createExtractors(), so it is always empty.
   */
  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
    return ExtractorsHelper.getExtractors(this, uri, map);
  }

  /**
   * Each call returns a new zero-length array, never null.
   */
  @Override
  public final Extractor[] createExtractors() {
    return ExtractorsHelper.emptyExtractors();
  }
}
