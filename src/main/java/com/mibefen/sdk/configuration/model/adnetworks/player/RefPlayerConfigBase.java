package com.mibefen.sdk.configuration.model.adnetworks.player;

import com.mibefen.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

/** Where to find the video player in an ad of one markup type. */
public class RefPlayerConfigBase extends RefGenericConfigAdNetworksDetails {
}
