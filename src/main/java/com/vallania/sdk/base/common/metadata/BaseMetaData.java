/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.vallania.sdk.base.common.metadata;

public abstract class BaseMetaData {
}
