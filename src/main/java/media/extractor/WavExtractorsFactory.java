package media.extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.wav.WavExtractor;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.List;
import java.util.Map;

/** Factory for {@link WavExtractor}. */
public final class WavExtractorsFactory implements ExtractorsFactory {

  /**
   * Ignores uri and map; the result is always the same array that createExtractors() returns.
   */
  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> map) {
    return ExtractorsHelper.getExtractors(this, uri, map);
  }

  /**
   * Returns whatever WavExtractor's factory returns, with no filtering or caching here.
   */
  @Override
  public final Extractor[] createExtractors() {
    return WavExtractor.FACTORY.createExtractors();
  }
}
