package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

object AHConfig {

    /**
     * Each cast assumes the reader exposes the same config instance it was given.
     */
    val blockListHolder = JsonConfigReader(BlockListConfig())
    val blockListConfig = blockListHolder.baseConfig as BlockListConfig

    val sdkHolder = JsonConfigReader(SDKConfig())
    val sdkConfig = sdkHolder.baseConfig as SDKConfig

    val abTestingHolder = JsonConfigReader(AbTestingConfig())
    val abTestingConfig = abTestingHolder.baseConfig as AbTestingConfig

    val webViewConfig = WebViewConfig()

    fun initialize(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: ResultCallback
    ) {
        // Decoding runs on the service dispatcher, and synchronizeConfig runs only after that job
        // has finished.
        CoroutineScopes.scope.launch(serviceCoroutineDispatcher) {
            sdkConfig.storeDecodedData(
                null
            )
        }.invokeOnCompletion {
            ConfigCoroutineSynchronizer.synchronizeConfig(
                serviceCoroutineDispatcher,
                callbackCoroutineDispatcher,
                ahCallback,
                blockListConfig,
                sdkConfig,
                webViewConfig,
                abTestingConfig
            )
        }
    }
 
}
