// Stand-in for AdMost SDK's AdMost (only the members this tree calls).
package admost.sdk.base;

public class AdMost {
    private static AdMost instance;

    /**
     * The real AdMost reports its SDK version.
     */
    public static synchronized AdMost getInstance() {
        if (instance == null) {
            instance = new AdMost();
        }
        return instance;
    }

    public String getVersion() {
        return "0.0.0";
    }
}
