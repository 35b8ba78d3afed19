package com.mibefen.sdk.engine.listeners;

/** Marker type of the listeners a publisher hands in with an ad (AHAnalyze, AHIncident). */
public interface AHListener {
}
