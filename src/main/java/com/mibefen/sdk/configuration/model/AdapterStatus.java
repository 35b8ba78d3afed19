package com.mibefen.sdk.configuration.model;

/** Whether an ad network adapter matches the SDK versions it supports. */
public enum AdapterStatus {
    COMPLETE,
    VERSION_MISMATCH
}
