/*
 * Rewarded adapter on BaseRewardedLoader that starts loads from the configuration's context
 * without resolving a size, and fills the InMobi rewarded object (k) through the
 * prepareRewardedRequest override. The request setup matches the interstitial adapter: the same
 * setters d, e and c on the same k type.
 */
package mediation.inmobi;

import com.google.ads.mediation.inmobi.h_2;
import com.google.ads.mediation.inmobi.i_2;
import com.google.ads.mediation.inmobi.j_2;
import com.google.ads.mediation.inmobi.k;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

import inmobiloaders.BaseRewardedLoader;

/**
 * InMobi激励广告适配器
 */
public class InMobiRewardedAdapter extends BaseRewardedLoader {

    /**
     * 创建InMobi激励加载器
     * @param callback 加载回调
     * @param config 广告配置
     * @param messageCenter 消息中心
     */
    public InMobiRewardedAdapter(MediationAdLoadCallback callback, j_2 config,
            com.google.ads.mediation.inmobi.b_2 messageCenter) {
        super(callback, config, messageCenter);
    }

    /**
     * 加载激励广告
     * @param config 加载配置
     */
    public void loadRewardedAd(MediationRewardedAdConfiguration config) {
        // The context comes from the same configuration that is passed on, so both describe one
        // request.
        startRewardedLoad(config.getContext(), config);
    }

    /**
     * 设置请求的附加参数、关键词和竞价数据
     */
    @Override
    protected void prepareRewardedRequest(k inMobiRewarded, MediationRewardedAdConfiguration mediationRewardedAdConfiguration) {
        // i_2.a receives context, mediation extras and the "c_google" tag; the h_2 result's b()
        // goes to d and a() to e.
        h_2 newParams = i_2.a(mediationRewardedAdConfiguration.getContext(),
                mediationRewardedAdConfiguration.getMediationExtras(),
                "c_google");
        inMobiRewarded.d(newParams.b());
        inMobiRewarded.e(newParams.a());
        // The bid response is encoded in the platform default charset; a null response throws a
        // NullPointerException.
        inMobiRewarded.c(mediationRewardedAdConfiguration.getBidResponse().getBytes());
    }
}
