/*
 * Holds a width and height for an ad format. The one-argument constructor fills both from the
 * default AdapterManager's SDK starter, and leaves both at 0 when MibeFen has no context. The
 * overloads that take an AdFormat start from those defaults and replace a side only with a
 * positive value. The two-Integer constructor skips the defaults and reads null as 0.
 */
package p.haeg.adnetwork;

import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;

public class AdFormatInfo {

    public int width;
    public int height;

    /**
     * Acts only when both arguments are Integer instances, so a Long or a null keeps both
     * defaults. For example, width 320 and height 0 sets the width to 320 and keeps the format's
     * default height.
     */
    public AdFormatInfo(@NonNull AdFormat adFormat, @Nullable Object width, @Nullable Object height) {
        this(adFormat);
        if (width instanceof Integer && height instanceof Integer) {
            try {
                if ((Integer) width > 0) {
                    this.width = (Integer) width;
                }
                if ((Integer) height > 0) {
                    this.height = (Integer) height;
                }
            } catch (ClassCastException cce) {
                ErrorLogger.logException(cce);
            }
        }
    }

    /**
     * A null or non-positive side keeps the format's default, so (format, null, 250) keeps the
     * default width and sets the height to 250.
     */
    public AdFormatInfo(@NonNull AdFormat adFormat, @Nullable Integer width, @Nullable Integer height) {
        this(adFormat);
        if (width != null && width > 0) {
            this.width = width;
        }
        if (height != null && height > 0) {
            this.height = height;
        }
    }

    /**
     * Unlike the AdFormat overloads, this stores zero or negative values as given; only null
     * becomes 0.
     */
    public AdFormatInfo(@Nullable Integer width, @Nullable Integer height) {
        this.width = width != null ? width : 0;
        this.height = height != null ? height : 0;
    }

    public AdFormatInfo(AdFormat adFormat) {

        // Without a context there is no orientation to read, so neither side is filled from the
        // SDK starter.
        if (MibeFen.getContext() == null) {
            this.width = 0;
            this.height = 0;
            return;
        }
        int orientation = MibeFen.getContext().getResources().getConfiguration().orientation;

        // Width and height swap when the screen is in landscape.
        if (orientation < Configuration.ORIENTATION_LANDSCAPE) {
            // ORIENTATION_UNDEFINED and ORIENTATION_PORTRAIT both compare below
            // ORIENTATION_LANDSCAPE, so both take this unswapped branch.
            this.width = AdapterManager.getDefaultInstance().getSdkStarter().getWidth(adFormat);
            this.height = AdapterManager.getDefaultInstance().getSdkStarter().getHeight(adFormat);
        } else {
            this.width = AdapterManager.getDefaultInstance().getSdkStarter().getHeight(adFormat);
            this.height = AdapterManager.getDefaultInstance().getSdkStarter().getWidth(adFormat);
        }
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
