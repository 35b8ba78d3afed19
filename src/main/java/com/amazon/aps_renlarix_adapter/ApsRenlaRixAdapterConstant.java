/*
 * Holds the string keys and fixed values the adapter reads: JSON field names in the bid extra,
 * signal map keys, the SDK class name whose presence is checked, and the minimum SDK version.
 */
package com.amazon.aps_renlarix_adapter;

public interface ApsRenlaRixAdapterConstant {

	String ADAPTER_VERSION = "1.0.0";
	String ADAPTER_NAME = "APSRenlaRixAndroidAdapter";

	String BIDDER_NAME_KEY = "bidderName";

	String BIDDER_NAME = "mfx";
	String CREATIVE_MARKUP = "adm";
	String TOKEN_KEY = "token";
	String PLACEMENT_ID = "placementId";
	String RENLARIX_CLASS_NAME = "com.renlarix.sdk.RenlaRix";
	/**
	 * Compared part by part with the installed SDK version, so "1.10.5" fails because 10 is less
	 * than 11.
	 */
	String MIN_REQUIRED_VERSION = "1.11.0";
}
