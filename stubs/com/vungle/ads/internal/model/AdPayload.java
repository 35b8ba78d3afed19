// Stand-in for Vungle SDK's AdPayload (only the members this tree calls).
package com.vungle.ads.internal.model;

import java.util.List;
import java.util.Map;

public class AdPayload {
    private final AdUnit adUnit;
    private final Map<String, String> mraidArgs;

    public AdPayload(AdUnit adUnit, Map<String, String> mraidArgs) {
        this.adUnit = adUnit;
        this.mraidArgs = mraidArgs;
    }

    public AdUnit adUnit() {
        return adUnit;
    }

    public Map<String, String> getMRAIDArgsInMap() {
        return mraidArgs;
    }

    public static class AdUnit {
        private final String id;
        private final String deeplinkUrl;
        private final Map<String, List<String>> tpat;
        private final TemplateSettings templateSettings;

        public AdUnit(String id, String deeplinkUrl, Map<String, List<String>> tpat, TemplateSettings templateSettings) {
            this.id = id;
            this.deeplinkUrl = deeplinkUrl;
            this.tpat = tpat;
            this.templateSettings = templateSettings;
        }

        public String getId() {
            return id;
        }

        public String getDeeplinkUrl() {
            return deeplinkUrl;
        }

        public Map<String, List<String>> getTpat() {
            return tpat;
        }

        public TemplateSettings getTemplateSettings() {
            return templateSettings;
        }
    }

    public static class TemplateSettings {
        private final Map<String, String> normalReplacements;
        private final Map<String, CacheableReplacement> cacheableReplacements;

        public TemplateSettings(Map<String, String> normalReplacements,
                                Map<String, CacheableReplacement> cacheableReplacements) {
            this.normalReplacements = normalReplacements;
            this.cacheableReplacements = cacheableReplacements;
        }

        public Map<String, String> getNormalReplacements() {
            return normalReplacements;
        }

        public Map<String, CacheableReplacement> getCacheableReplacements() {
            return cacheableReplacements;
        }
    }

    public static class CacheableReplacement {
        private final String url;

        public CacheableReplacement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
