// Stand-in for ironSource SDK's AbstractAdapter (only the members this tree calls).
package com.ironsource.mediationsdk;

public class AbstractAdapter {
}
