/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): media positions.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession.media;

public enum Position { PREROLL, MIDROLL, POSTROLL, STANDALONE }
