package com.mibefen.sdk.adapter;

/** The mediation's callback, handed in with an ad to verify and passed back with the verdict. */
public interface AdQualityListener {
}
