// Stand-in for ironSource SDK's NetworkInitializationListener (only the members this tree calls).
package com.ironsource.mediationsdk.adunit.adapter.listener;

public interface NetworkInitializationListener {
}
