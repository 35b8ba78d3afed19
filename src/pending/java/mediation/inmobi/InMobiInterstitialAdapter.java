/*
 * Interstitial adapter on BaseInterstitialLoader that starts loads from the configuration's
 * context and fills the InMobi interstitial object (k) through the prepareInterstitialRequest
 * override. Unlike the banner adapter, no ad size is resolved, so the load always starts once
 * loadInterstitialAd is called.
 */
package mediation.inmobi;

import com.google.ads.mediation.inmobi.h_2;
import com.google.ads.mediation.inmobi.i_2;
import com.google.ads.mediation.inmobi.j_2;
import com.google.ads.mediation.inmobi.k;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

import inmobiloaders.BaseInterstitialLoader;

/**
 * InMobi插屏广告适配器
 */
public class InMobiInterstitialAdapter extends BaseInterstitialLoader {
    /**
     * 创建InMobi插屏加载器
     * @param callback 加载回调
     * @param config 广告配置
     * @param messageCenter 消息中心
     */
    public InMobiInterstitialAdapter(MediationAdLoadCallback callback, j_2 config,
            com.google.ads.mediation.inmobi.b_2 messageCenter) {
        super(callback, config, messageCenter);
    }

    /**
     * 加载插屏广告
     * @param config 加载配置
     */
    public void loadInterstitialAd(MediationInterstitialAdConfiguration config) {
        startInterstitialLoad(config.getContext(), config);
    }

    /**
     * 设置请求的附加参数、关键词和竞价数据
     */
    @Override
    protected void prepareInterstitialRequest(k inMobiInterstitial, MediationInterstitialAdConfiguration adConfiguration) {
        // The h_2 result's b() goes to d and a() to e, the same split the banner adapter uses with
        // f and g.
        h_2 newParams = i_2.a(adConfiguration.getContext(),
                adConfiguration.getMediationExtras(),
                "c_google");
        inMobiInterstitial.d(newParams.b());
        inMobiInterstitial.e(newParams.a());
        // The bid response string is sent as bytes in the platform default charset; a null
        // response throws a NullPointerException.
        inMobiInterstitial.c(adConfiguration.getBidResponse().getBytes());
    }
}
