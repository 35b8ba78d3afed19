// Stand-in for AdColony SDK's AdColony, its entry point; the ad-quality SDK only checks that the class is present.
package com.adcolony.sdk;

public class AdColony {
}
