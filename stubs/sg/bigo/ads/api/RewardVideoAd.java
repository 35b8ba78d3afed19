// Stand-in for Bigo Ads SDK's RewardVideoAd (only the members this tree calls).
package sg.bigo.ads.api;

public class RewardVideoAd extends Ad {
    public RewardVideoAd(String creativeId) {
        super(creativeId);
    }
}
