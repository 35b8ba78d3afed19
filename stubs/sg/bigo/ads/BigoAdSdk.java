// Stand-in for Bigo Ads SDK's BigoAdSdk (only the members this tree calls).
package sg.bigo.ads;

public class BigoAdSdk {
    /**
     * Returns a fixed string, unlike the real SDK's own version.
     */
    public static String getSDKVersionName() {
        return "4.9.1";
    }
}
