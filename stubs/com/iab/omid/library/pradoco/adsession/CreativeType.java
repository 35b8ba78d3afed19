/* Stand-in for the OM SDK enum CreativeType (the value this project uses). */
package com.iab.omid.library.pradoco.adsession;

public enum CreativeType {
    DEFINED_BY_JAVASCRIPT
}
