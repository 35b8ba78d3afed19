// Stand-in for ironSource SDK's IronSourceError (only the members this tree calls).
package com.ironsource.mediationsdk.logger;

/**
 * Unlike ironSource's class, this has no code, message or toString, so its text is the default
 * object one.
 */
public class IronSourceError {
}
