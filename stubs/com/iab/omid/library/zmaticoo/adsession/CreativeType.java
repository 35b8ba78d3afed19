/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): creative types.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession;

public enum CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO }
