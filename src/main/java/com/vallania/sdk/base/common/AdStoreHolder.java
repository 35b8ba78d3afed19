/*
 * Exposes one static CampaignStore, created when the class loads.
 */
package com.vallania.sdk.base.common;

/*
* storage manager
*/
public abstract class AdStoreHolder {
    public static final CampaignStore campaignStore = new CampaignStore();
}
