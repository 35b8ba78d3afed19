package com.mibefen.sdk.configuration.model.adnetworks;

/** A config reference to a JSON object inside the ad (method me, keys, depth md). */
public class RefJsonConfigAdNetworksDetails extends RefGenericConfigAdNetworksDetails {
}
