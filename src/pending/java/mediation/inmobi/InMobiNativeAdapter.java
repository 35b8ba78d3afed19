/*
 * Native adapter on BaseNativeLoader; its constructor passes the native configuration to the
 * superclass, and both methods read the inherited nativeAdConfiguration field instead of taking
 * parameters. loadNativeAd starts the load, and prepareNativeRequest fills the InMobi native
 * object (n) with extras-derived values and bid bytes.
 */
package mediation.inmobi;

import com.google.ads.mediation.inmobi.h_2;
import com.google.ads.mediation.inmobi.i_2;
import com.google.ads.mediation.inmobi.j_2;
import com.google.ads.mediation.inmobi.n;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;

import inmobiloaders.BaseNativeLoader;

/**
 * InMobi原生广告适配器
 */
public class InMobiNativeAdapter extends BaseNativeLoader {
    /**
     * 创建InMobi原生加载器
     * @param config 广告配置
     * @param callback 加载回调
     * @param mediationConfig 中介配置
     * @param messageCenter 消息中心
     */
    public InMobiNativeAdapter(MediationNativeAdConfiguration config, MediationAdLoadCallback callback,
            j_2 mediationConfig, com.google.ads.mediation.inmobi.b_2 messageCenter) {
        super(config, callback, mediationConfig, messageCenter);
    }

    /**
     * 加载原生广告
     */
    public void loadNativeAd() {
        // d_2.g converts the server parameters into the value passed to startNativeLoad along with
        // the context.
        startNativeLoad(nativeAdConfiguration.getContext(),
                com.google.ads.mediation.inmobi.d_2.g(nativeAdConfiguration.getServerParameters()));
    }

    /**
     * 设置请求的附加参数、关键词和竞价数据
     * @param unifiedNative 原生广告对象
     */
    @Override
    public void prepareNativeRequest(n unifiedNative) {
        // Same request setup as the other InMobi adapters, but on n the h_2 values go to l and m
        // and the bid bytes to j.
        h_2 newParams = i_2.a(nativeAdConfiguration.getContext(), nativeAdConfiguration.getMediationExtras(), "c_google");
        unifiedNative.l(newParams.b());
        unifiedNative.m(newParams.a());
        // getBytes() uses the default charset; a null bid response throws a NullPointerException.
        unifiedNative.j(nativeAdConfiguration.getBidResponse().getBytes());
    }
}
