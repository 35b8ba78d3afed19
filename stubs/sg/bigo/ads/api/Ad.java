// Stand-in for Bigo Ads SDK's Ad (only the members this tree calls).
package sg.bigo.ads.api;

public class Ad {
    private final String creativeId;

    public Ad(String creativeId) {
        this.creativeId = creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
