/*
 * The kinds of server request: SDK initialisation and waterfall loading.
 */
package com.cymevia.sdk.server

enum class APIRequestType {
    INIT_SDK,
    LOAD_WATERFALL
}
