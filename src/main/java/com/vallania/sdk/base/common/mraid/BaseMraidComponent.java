/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.vallania.sdk.base.common.mraid;

public abstract class BaseMraidComponent {
}
