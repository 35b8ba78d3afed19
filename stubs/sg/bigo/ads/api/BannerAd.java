// Stand-in for Bigo Ads SDK's BannerAd (only the members this tree calls).
package sg.bigo.ads.api;

public class BannerAd extends Ad {
    public BannerAd(String creativeId) {
        super(creativeId);
    }
}
