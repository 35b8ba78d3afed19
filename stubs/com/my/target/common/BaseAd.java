// Stand-in for myTarget SDK's BaseAd (only the members this tree calls).
package com.my.target.common;

public class BaseAd {
}
