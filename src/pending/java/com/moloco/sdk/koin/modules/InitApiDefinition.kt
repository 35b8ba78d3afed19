/*
 * Builds the InitApi used by the SDK's Koin setup. The object acts as a definition function that
 * takes device, app and user-tracker services from the scope and combines them with a fixed SDK
 * version, endpoint, five-second timeout and a new HTTP client.
 */
package com.moloco.sdk.koin.modules

import com.moloco.sdk.internal.services.AppInfoService
import com.moloco.sdk.internal.services.DeviceInfoService
import com.moloco.sdk.internal.services.init.InitApi
import com.moloco.sdk.internal.services.init.InitApiImpl
import com.moloco.sdk.internal.services.usertracker.UserTrackerService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.HttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implementing Function2 with Scope first matches the shape of a Koin definition lambda,
 * Scope.(ParametersHolder) -> T.
 */
internal object InitApiDefinition : Function2<Scope, ParametersHolder, InitApi> {
    /**
     * The parameters argument is never read. Each call builds a new InitApiImpl with its own
     * HttpClient, and resolution throws if any of the three services is missing from the scope.
     */
    override fun invoke(
        scope: org.koin.core.scope.Scope,
        parameters: ParametersHolder,
    ): InitApi =
        InitApiImpl(
            deviceInfoService = scope.get<DeviceInfoService>(),
            appInfoService = scope.get<AppInfoService>(),
            userTrackerService = scope.get<UserTrackerService>(),
            sdkVersion = "1.6.3",
            baseUrl = "https://sdkapi.init-service.example/sdkapiserver/v1",
            timeoutMillis = 5000L,
            client = HttpClient(),
        )
}
