package media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.AdtsExtractor;

import java.util.List;
import java.util.Map;

/** Factory for {@link AdtsExtractor}. */
public final class AdtsExtractorsFactory implements ExtractorsFactory {

  /**
   * Ignores uri and map; the result is always the same array that createExtractors() returns.
   */
  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
    return ExtractorsHelper.getExtractors(this, uri, map);
  }

  /**
   * Returns whatever AdtsExtractor's factory returns, with no filtering or caching here.
   */
  @Override
  public final Extractor[] createExtractors() {
    return AdtsExtractor.FACTORY.createExtractors();
  }
}
