package com.mibefen.unity.mediation.max;

import androidx.annotation.NonNull;

public class AdManagerFactory {

    public static AdManager createAdManager(@NonNull String maxVersion){
        // An exact string match is required. Only "0.0.0" selects the old field names.
        return switch (maxVersion) {

            case "0.0.0" -> new OldApplovinVersionsAdManager();

            // Any other version uses the class for the latest versions
            default -> new NewApplovinVersionsAdManager();
        };
    }
}
