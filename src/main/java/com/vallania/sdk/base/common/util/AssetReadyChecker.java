/*
 * Checks whether the files an ad needs are already in FileCache, and resolves "${...}" references
 * against runtime objects. checkResources looks for the asset list for the ad's type first in the
 * "asset_download" sub-scene of the AdFlowConfig scene "loadAd", then in the top-level
 * "asset_download" scene. It turns that list into AssetConfig entries and checks each file; with
 * no list, it checks only the ad's media file. resolveValue, resolvePath and resolveTemplate walk
 * dotted paths through maps, JSON objects and declared fields. Every method is static, and errors
 * come back as empty arrays, null or false rather than as exceptions.
 */
package com.vallania.sdk.base.common.util;

import android.text.TextUtils;

import com.vallania.sdk.ads.banner.BannerLogFormatter;
import com.vallania.sdk.base.common.download.FileCache;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.config.AdFlowConfig;
import com.vallania.sdk.flow.config.AssetConfig;
import com.vallania.sdk.flow.context.FlowContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AssetReadyChecker {

    /**
     * Never returns null: a null scene, a missing or unusable "assetTypes" entry, or any JSON
     * error all give a new empty array. For the object form of "assetTypes", the list for the ad
     * type wins over "default". For example, {"video":[...],"default":[...]} with adType "banner"
     * returns the default list.
     */
    public static JSONArray getAssetTypes(String adType, JSONObject assetDownloadScene) {
        if (assetDownloadScene == null) {
            return new JSONArray();
        } else {
            try {
                if (assetDownloadScene.has("assetTypes")) {
                    Object assetTypesObj = assetDownloadScene.get("assetTypes");
                    if (assetTypesObj instanceof JSONObject) {
                        JSONObject assetTypesObject = (JSONObject)assetTypesObj;
                        // If the key for the ad type exists but does not hold an array,
                        // getJSONArray throws. The catch below then returns an empty array instead
                        // of trying "default".
                        if (assetTypesObject.has(adType)) {
                            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] 找到广告类型特定资源配置: " + adType);
                            return assetTypesObject.getJSONArray(adType);
                        }

                        if (assetTypesObject.has("default")) {
                            VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] 使用默认资源配置");
                            return assetTypesObject.getJSONArray("default");
                        }
                    }

                    // A plain array applies to every ad type alike.
                    if (assetTypesObj instanceof JSONArray) {
                        VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] 使用默认数组格式资源配置");
                        return (JSONArray)assetTypesObj;
                    }
                }

                VallaniaLog.log(AdLogEvent.CUSTOM, "    >> [AssetDownloadComponent] 未找到资源配置，返回空数组");
                return new JSONArray();
            } catch (Exception e) {
                VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, "    >> [AssetDownloadComponent] 获取资源配置异常", e);
                return new JSONArray();
            }
        }
    }

    /**
     * Numbers pass through unchanged. "${path}" strings and JSON objects with a "ref" key are
     * looked up through resolvePath, and any other string is parsed as an int. For example, "15"
     * gives Integer 15, while "abc", null or any other type gives null.
     */
    public static Object resolveValue(Object valueObj, FlowContext ctx) {
        if (valueObj instanceof Number) {
            return valueObj;
        } else {
            if (valueObj instanceof String) {
                String str = (String)valueObj;
                if (str.startsWith("${") && str.endsWith("}")) {
                    // Strips the leading "${" and the trailing brace, so "${adResponse.price}"
                    // becomes "adResponse.price".
                    String path = str.substring(2, str.length() - 1);
                    return resolvePath(ctx, path);
                }

                try {
                    return Integer.parseInt(str);
                } catch (NumberFormatException e) {
                }
            }

            if (valueObj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) valueObj;
                if (jsonObject.has("ref")) {
                    String ref = jsonObject.optString("ref");
                    return resolvePath(ctx, ref);
                }
            }

            return null;
        }
    }

    /**
     * The first dot-separated segment is a FlowContext key, and each later segment steps into the
     * previous value. A Map is read by key, a JSONObject with opt, and anything else through a
     * declared field read by reflection. A null value along the way, or any lookup failure,
     * returns null. For example, "adResponse.ext.price" reads ctx "adResponse", then its "ext",
     * then "price". Both ctx and path must be non-null.
     */
    public static Object resolvePath(FlowContext ctx, String path) {
        // 使用 "." 分隔路径
        String[] parts = path.split("\\.");
        Object current = ctx.get(parts[0]);

        for (int i = 1; i < parts.length; i++) {
            if (current == null) {
                return null;
            }

            String field = parts[i];

            if (current instanceof Map) {
                current = ((Map) current).get(field);
            } else if (current instanceof JSONObject) {
                try {
                    current = ((JSONObject) current).opt(field);
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    // getDeclaredField sees only the fields declared on the runtime class itself,
                    // so an inherited field fails and the path resolves to null. setAccessible
                    // makes private fields readable.
                    Field declaredField = current.getClass().getDeclaredField(field);
                    declaredField.setAccessible(true);
                    current = declaredField.get(current);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return current;
    }

    /**
     * Strings not wrapped in "${" and "}" are returned unchanged. Otherwise the walk works like
     * resolvePath but starts from resp instead of a FlowContext lookup, so the first segment is
     * never looked up. "${adResponse}" returns resp itself, and "${x.id}" reads the field id of
     * resp.
     */
    public static Object resolveTemplate(AdResponse resp, String template) {
        if (!template.startsWith("${") || !template.endsWith("}")) {
            return template;
        }

        String path = template.substring(2, template.length() - 1);

        // 使用 "." 分隔路径
        String[] parts = path.split("\\.");
        Object current = resp; // 跳过 "adResponse"

        for (int i = 1; i < parts.length; i++) {
            if (current == null) {
                return null;
            }

            String field = parts[i];

            if (current instanceof java.util.Map) {
                current = ((java.util.Map) current).get(field);
            } else if (current instanceof JSONObject) {
                try {
                    current = ((JSONObject) current).opt(field);
                } catch (Exception e) {
                    return null;
                }
            } else {
                try {
                    Field declaredField = current.getClass().getDeclaredField(field);
                    declaredField.setAccessible(true);
                    current = declaredField.get(current);
                } catch (Exception e) {
                    return null;
                }
            }
        }

        return current;
    }

    /**
     * Returns true only when every required asset is cached, or when there is no asset list and
     * the media file is empty or cached. A null ad, or any failure during the checks, returns
     * false. Errors while reading the config are only logged and leave the media-file fallback in
     * place.
     */
    public static boolean checkResources(AdResponse adResponse, boolean useDecode) {
        if (adResponse == null) {
            return false;
        } else {
            String adType = adResponse.getAdType();
            JSONArray fieldsToCheckArray = null;

            try {
                AdFlowConfig config = AdFlowConfig.getInstance();
                // 先尝试从loadAd场景配置中查找asset_download配置
                JSONObject loadAdScene = config.getSceneConfig("loadAd");
                if (loadAdScene != null) {
                    JSONArray subScenes = loadAdScene.optJSONArray("subScenes");
                    if (subScenes != null) {
                        for (int i = 0; i < subScenes.length(); i++) {
                            JSONObject subScene = subScenes.getJSONObject(i);
                            String sceneId = subScene.optString("sceneId");

                            // 找到asset_download子场景
                            if ("asset_download".equals(sceneId)) {
                                // getAssetTypes never returns null, so a matching sub-scene always
                                // sends the check down the asset-list path, even when the list is
                                // empty. Only the first matching sub-scene is used.
                                fieldsToCheckArray = getAssetTypes(adType, subScene);
                                VallaniaLog.log(AdLogEvent.CUSTOM, " >>  Found assetTypes from loadAd subScene: " + (fieldsToCheckArray != null ? fieldsToCheckArray.length() : 0) + " types");
                                break;
                            }
                        }
                    }
                }

                // 如果没找到，再尝试直接从asset_download场景获取
                if (fieldsToCheckArray == null) {
                    JSONObject assetDownloadScene = config.getSceneConfig("asset_download");
                    if (assetDownloadScene != null) {
                        // optJSONArray gives null when "assetTypes" is absent or not an array,
                        // which keeps the media-file fallback. Unlike the sub-scene path, this
                        // reads only the array form.
                        fieldsToCheckArray = assetDownloadScene.optJSONArray("assetTypes");
                        VallaniaLog.log(AdLogEvent.CUSTOM, " >> Found assetTypes from asset_download scene: " + (fieldsToCheckArray != null ? fieldsToCheckArray.length() : 0) + " types");
                    } else {
                        VallaniaLog.log(AdLogEvent.CUSTOM, " >> [IsReadyApiProvider] No asset_download scene found in config");
                    }
                }
            } catch (Exception e) {
                VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, "Failed to read asset_download config", e);
            }

            if (fieldsToCheckArray == null) {
                try {
                    String fullResKey = adResponse.getMediaFile();
                    // An ad with no media file has nothing to wait for, so it counts as ready.
                    if (TextUtils.isEmpty(fullResKey)) {
                        return true;
                    }

                    boolean isFileExists;
                    // useDecode chooses between the decoded-file cache check and the plain one,
                    // using the same type 100 and the same key.
                    if (useDecode) {
                        isFileExists = FileCache.isCachedDecoded(100, fullResKey);
                    } else {
                        isFileExists = FileCache.isCached(100, fullResKey);
                    }

                    return isFileExists;
                } catch (Exception e) {
                    VallaniaLog.log(AdLogEvent.CUSTOM_WITH_THROWABLE, "checkDefaultResources failed", e);
                    return false;
                }
            } else {
                try {
                    ArrayList<AssetConfig> assetConfigs = AssetConfig.parse(adResponse, fieldsToCheckArray);
                    boolean allReady = true;

                    for(int i = 0; i < assetConfigs.size(); ++i) {
                        AssetConfig assetConfig = (AssetConfig)assetConfigs.get(i);
                        VallaniaLog.log(AdLogEvent.CUSTOM, "  >>> start check assetConfig =" + assetConfig.name);
                        // Assets not marked completeOnProgress are not required for readiness and
                        // are skipped without changing allReady.
                        if (!assetConfig.completeOnProgress) {
                            VallaniaLog.log(AdLogEvent.CUSTOM, "assetConfig is not completeOnProgress, continue");
                        } else {
                            int resType = assetConfig.resType;
                            Object urlObj = assetConfig.field;
                            boolean fieldValid = false;
                            if (urlObj != null && urlObj instanceof String) {
                                try {
                                    fieldValid = !TextUtils.isEmpty((String)urlObj);
                                } catch (Exception e) {
                                    fieldValid = false;
                                }
                            }

                            // A required asset whose field is not a non-empty String fails the
                            // whole check at once.
                            if (!fieldValid) {
                                VallaniaLog.log(AdLogEvent.CUSTOM, "field is not valid, return false");
                                return false;
                            }

                            String fileName = (String)urlObj;
                            boolean isFileExists;
                            if (useDecode) {
                                isFileExists = FileCache.isCachedDecoded(resType, fileName);
                            } else {
                                isFileExists = FileCache.isCached(resType, fileName);
                            }

                            // The first missing file ends the loop with a false result, and later
                            // assets are not checked.
                            if (!isFileExists) {
                                VallaniaLog.log(AdLogEvent.CUSTOM, "Required resource verify failed, url = " + fileName);
                                allReady = false;
                                break;
                            }

                            VallaniaLog.log(AdLogEvent.CUSTOM, "Required resource verify success, url = " + fileName);
                        }
                    }

                    if (allReady) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    // Errors while parsing or looking up the cache are logged and reported as not
                    // ready.
                    VallaniaLog.log(AdLogEvent.CUSTOM, BannerLogFormatter.format("check resource exception = ", e));
                    return false;
                }
            }
        }
    }
}
