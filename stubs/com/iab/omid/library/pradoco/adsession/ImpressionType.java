/* Stand-in for the OM SDK enum ImpressionType (the value this project uses). */
package com.iab.omid.library.pradoco.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT
}
