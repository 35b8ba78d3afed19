package com.cymevia.general.utils

/**
 * How long a value kept by SdkCookieManager lives: SESSION values are dropped on every init.
 */
enum class StorageLife {
    /**
     * The name is part of the preferences file name, so renaming it leaves stored values in the
     * old file.
     */
    SESSION
}
