/*
 * Implements r_2 by holding a loader and a source factory set once in the constructor. The
 * no-argument a() asks the loader to build the com.adsurge.adn.x.n array from the factory, while
 * the index, option, flag and Uri/Map overloads pass this wrapper to FactoryDefaults and return
 * its result.
 */
package ads.source.media;

import android.net.Uri;

import com.adsurge.adn.I.n;
import com.adsurge.adn.q.i_2;
import com.adsurge.adn.x.r_2;

import java.util.Map;

import factorydefaults.FactoryDefaults;

public final class MediaSourceWrapper implements r_2 {
    public final com.adsurge.adn.a.m sourceFactory;
    public final i_2 loader;

    public MediaSourceWrapper(i_2 loader, com.adsurge.adn.a.m sourceFactory) {
        this.loader = loader;
        this.sourceFactory = sourceFactory;
    }

    @Override
    public r_2 a(int index) {
        return FactoryDefaults.withIndex(this, index);
    }

    @Override
    public r_2 a(n.b_2 option) {
        return FactoryDefaults.withOption(this, option);
    }

    @Override
    public r_2 a(boolean flag) {
        return FactoryDefaults.withFlag(this, flag);
    }

    @Override
    public final com.adsurge.adn.x.n[] a() {
        // Both fields are final, so every call hands the same factory to the same loader.
        return this.loader.a(this.sourceFactory);
    }

    @Override
    public com.adsurge.adn.x.n[] a(Uri uri, Map map) {
        return FactoryDefaults.createFor(this, uri, map);
    }
}
