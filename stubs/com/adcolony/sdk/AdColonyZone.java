// Stand-in for AdColony SDK's AdColonyZone (only the members this tree calls).
package com.adcolony.sdk;

public class AdColonyZone {
}
