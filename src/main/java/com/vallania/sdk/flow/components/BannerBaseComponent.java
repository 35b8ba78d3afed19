/*
 * Abstract banner component holding its flow context and a destroy step that takes a reason.
 */
package com.vallania.sdk.flow.components;

import com.vallania.sdk.flow.context.FlowContext;

public abstract class BannerBaseComponent extends BaseViewComponent {

    public FlowContext context;

    public abstract void destroy(String reason);
}
