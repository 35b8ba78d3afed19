/*
 * Banner adapter on BaseBannerLoader that resolves a usable ad size before starting a load, and
 * fills an outgoing InMobi banner request with extras-derived values and the bid response bytes.
 * loadBannerAd uses the configuration's context and requested size; prepareBannerRequest overrides
 * a superclass hook that receives the banner object and a banner configuration.
 */
package mediation.inmobi;

import android.content.Context;

import com.google.ads.mediation.inmobi.e;
import com.google.ads.mediation.inmobi.h_2;
import com.google.ads.mediation.inmobi.i_2;
import com.google.ads.mediation.inmobi.j_2;
import com.google.ads.mediation.inmobi.q_2;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import inmobiloaders.BaseBannerLoader;

/**
 * InMobi横幅广告适配器
 */
public class InMobiBannerAdapter extends BaseBannerLoader {

    /**
     * 创建InMobi横幅加载器
     * @param callback 加载回调
     * @param config 广告配置
     * @param messageCenter 消息中心
     */
    public InMobiBannerAdapter(MediationAdLoadCallback callback, j_2 config,
            com.google.ads.mediation.inmobi.b_2 messageCenter) {
        super(callback, config, messageCenter);
    }

    /**
     * 加载横幅广告
     * @param config 加载配置
     * @param callback 用于计算广告尺寸
     */
    public void loadBannerAd(MediationBannerAdConfiguration config, q_2 callback) {
        Context cfgCtx = config.getContext();

        // The q_2 callback is passed along so size resolution can use it; the context read above
        // is reused for the load.
        AdSize validAdSize = com.google.ads.mediation.inmobi.d_2
                .b(cfgCtx, config.getAdSize(), callback);

        // If no size is resolved, the load does not start.
        if (validAdSize == null) {
            return;
        }
        startBannerLoad(cfgCtx, validAdSize, config);
    }

    /**
     * 设置请求的附加参数、关键词和竞价数据
     */
    @Override
    public void prepareBannerRequest(e inMobiBanner, MediationBannerAdConfiguration config) {
        // i_2.a builds an h_2 from context and mediation extras tagged with "c_google"; its b()
        // value goes to f and a() to g.
        h_2 newParams = i_2.a(config.getContext(), config.getMediationExtras(), "c_google");
        inMobiBanner.f(newParams.b());
        inMobiBanner.g(newParams.a());
        // getBytes() uses the platform default charset, and a null bid response throws a
        // NullPointerException here.
        inMobiBanner.c(config.getBidResponse().getBytes());
    }
}
