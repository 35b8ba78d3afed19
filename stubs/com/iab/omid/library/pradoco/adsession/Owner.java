/* Stand-in for the OM SDK enum Owner (the value this project uses). */
package com.iab.omid.library.pradoco.adsession;

public enum Owner {
    JAVASCRIPT
}
