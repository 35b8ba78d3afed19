// Stand-in for ironSource SDK's BaseAdAdapter (only the members this tree calls).
package com.ironsource.mediationsdk.adunit.adapter.internal;

public class BaseAdAdapter<A, B> {
}
