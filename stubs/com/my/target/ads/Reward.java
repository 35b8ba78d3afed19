// Stand-in for myTarget SDK's Reward (only the members this tree calls).
package com.my.target.ads;

public class Reward {
}
