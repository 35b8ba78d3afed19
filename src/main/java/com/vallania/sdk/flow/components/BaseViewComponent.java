package com.vallania.sdk.flow.components;

/**
 * A scene component that puts a view on screen.
 */
public abstract class BaseViewComponent extends BaseComponent {
}
