package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Matches an ad's URLs, JSON values and winning bidder against the block list from the config
 * server (BlockListSettings: domains, clkDomains, bidders). Each entry is keyed by its domain or
 * lower-case bidder name and holds "v", the version that BlockItem reads the action and reason
 * from, and optionally "cid", the campaign id (the app id of a user-defined app block). A URL
 * matches an entry for its host or any parent domain of it. Results are kept per URL until clear,
 * reset or release.
 */
public class RuleSet {

    /**
     * Finds bare host names in free text: dotted labels ending in two or more letters. The
     * lookarounds stop a match from starting inside a word or after a dot or hyphen. "see
     * cdn.example.com/x" gives "cdn.example.com".
     */
    private static final Pattern HOST = Pattern.compile("(?i)(?<![\\w.-])(?:[a-z0-9-]+\\.)+[a-z]{2,}(?![\\w-])");

    private static final Pattern SCHEME = Pattern.compile("^(?:[a-zA-Z][a-zA-Z0-9+.-]*:)?//");

    /**
     * Keyed by the full URL, so two URLs on one host are matched separately. Unmatched results are
     * cached as well.
     */
    private final Map<String, BlockItem> checked = new ConcurrentHashMap<>();

    /** The rule for one URL: a matched BlockItem, or an unmatched one (VERIFIED) when none applies. */
    @NonNull
    public BlockItem evaluateUrl(@Nullable String url, @Nullable String type) {
        if (TextUtils.isEmpty(url)) {
            return new BlockItem(false);
        }
        // A cached result is returned even if the block list has changed since. Only clear, reset
        // or release drop it.
        BlockItem cached = checked.get(url);
        if (cached != null) {
            return cached;
        }
        BlockListSettings settings = AHConfig.INSTANCE.getBlockListConfig();
        String host = hostOf(url);
        BlockItem item = match(settings.getDomains(), host, url);
        if (!item.isMatched()) {
            // Click domains are tried only when the domains list has no match.
            item = match(settings.getClickDomains(), host, url);
        }
        checked.put(url, item);
        return item;
    }

    /** The rule for a header-bidding win, matched by bidder name. */
    @NonNull
    public BlockItem evaluate(@Nullable HeaderBiddingProperties properties) {
        if (properties == null) {
            return new BlockItem(false);
        }
        JSONObject bidders = AHConfig.INSTANCE.getBlockListConfig().getBidders();
        for (String name : new String[]{properties.getBiddingName(), properties.getVendorName()}) {
            if (TextUtils.isEmpty(name)) continue;
            // Bidder keys are lower case. The bidding name is tried before the vendor name, and
            // the first hit wins.
            JSONObject entry = bidders.optJSONObject(name.toLowerCase(Locale.ROOT));
            if (entry != null) {
                return new BlockItem(true, name, name, entry.optString("v"), properties.getCreativeId(), true);
            }
        }
        return new BlockItem(false);
    }

    /** Every rule matched by a host named anywhere in the JSON's string values; empty when none. */
    @NonNull
    public Set<BlockItem> evaluate(@Nullable JSONObject json) {
        // The linked set keeps the order in which matches were found.
        Set<BlockItem> items = new LinkedHashSet<>();
        collect(json, items);
        return items;
    }

    @NonNull
    public Set<BlockItem> extractBlockItems(@Nullable JSONObject json) {
        return evaluate(json);
    }

    /** The first rule matched in the loaded ad's payload (markup, JSON or URL). */
    @NonNull
    public BlockItem extractBlockItem(@Nullable Object payload) {
        Set<BlockItem> items = new LinkedHashSet<>();
        if (payload instanceof JSONObject || payload instanceof JSONArray) {
            collect(payload, items);
        } else if (payload != null) {
            matchText(payload.toString(), items);
        }
        // Only the first match in visiting order is returned.
        return items.isEmpty() ? new BlockItem(false) : items.iterator().next();
    }

    @NonNull
    public BlockItem findRule(@Nullable HeaderBiddingProperties properties) {
        return evaluate(properties);
    }

    @NonNull
    public BlockItem findRuleForKey(@Nullable String key) {
        return evaluateUrl(key, null);
    }

    public void clear() {
        checked.clear();
    }

    public void reset() {
        checked.clear();
    }

    public void release() {
        checked.clear();
    }

    private void collect(@Nullable Object value, @NonNull Set<BlockItem> items) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                collect(object.opt(keys.next()), items);
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                collect(array.opt(i), items);
            }
        } else if (value instanceof String) {
            matchText((String) value, items);
        }
    }

    private void matchText(@NonNull String text, @NonNull Set<BlockItem> items) {
        Matcher matcher = HOST.matcher(text);
        while (matcher.find()) {
            // Each host found is matched as if it were a URL, so it is cached under the host
            // string.
            BlockItem item = evaluateUrl(matcher.group(), null);
            if (item.isMatched()) {
                items.add(item);
            }
        }
    }

    @NonNull
    private static BlockItem match(@NonNull JSONObject rules, @NonNull String host, @NonNull String url) {
        // The host itself first, then each parent domain: ads.cdn.example, cdn.example, example.
        for (String domain = host; !domain.isEmpty(); ) {
            JSONObject entry = rules.optJSONObject(domain);
            if (entry != null) {
                return new BlockItem(true, url, domain, entry.optString("v"), entry.optString("cid", null), true);
            }
            int dot = domain.indexOf('.');
            domain = dot < 0 ? "" : domain.substring(dot + 1);
        }
        return new BlockItem(false);
    }

    @NonNull
    private static String hostOf(@NonNull String url) {
        String host = url.trim();
        Matcher scheme = SCHEME.matcher(host);
        if (scheme.find()) {
            host = host.substring(scheme.end());
        }
        // The host ends at the first path, query, fragment or port separator.
        int end = 0;
        while (end < host.length() && "/?#:".indexOf(host.charAt(end)) < 0) end++;
        host = host.substring(0, end);
        int at = host.lastIndexOf('@');
        return host.substring(at + 1).toLowerCase(Locale.ROOT);
    }
}
