/*
 * Describes one blocklist check for an ad: whether a rule matched, the checked URL and domain, and
 * a version string. The version's leading digit decides the action, and its number after '#'
 * decides the block reason. The main constructor stores the fields, parses the reason through
 * updateVersion, then derives stateResult from getAction once. A later updateVersion changes
 * version and blockReason but does not recompute stateResult. The detail getters return the app or
 * the URL only for the two user-defined brand-safety reasons.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockItem {

    /**
     * isMatched and getActionFor read null as not matched, but the main constructor calls
     * matched.getClass(), which throws NullPointerException on null.
     */
    @Nullable
    public final Boolean matched;
    public final String originalUrl;

    public final String domain;

    public String version;
    public String campaignId;
    public Integer redirectType;
    public final Boolean needToSend;
    public AdBlockReason blockReason;
    public AdStateResult stateResult;

    /**
     * Version and every other field are null, so getAction gives VERIFIED even when matched is
     * true.
     */
    public BlockItem(Boolean matched) {
        this(matched, null, null, null, null, null, null);
    }

    public BlockItem(Boolean matched, final String originalUrl, String domain, String version,
                     boolean needToSend) {
        this(matched, originalUrl, domain, version, null, null, needToSend);
    }

    public BlockItem(Boolean matched, final String originalUrl, String domain, String version,
                     String campaignId, boolean needToSend) {
        this(matched, originalUrl, domain, version, campaignId, null, needToSend);
    }

    public BlockItem(Boolean matched, final String originalUrl, String domain, String version,
                     String campaignId, Integer redirectType, Boolean needToSend) {

        this.matched = matched;
        this.originalUrl = originalUrl;
        this.domain = domain;

        // updateVersion runs before computeStateResult because the action depends on the version.
        updateVersion(version);
        this.campaignId = campaignId;
        this.redirectType = redirectType;
        this.needToSend = needToSend;

        matched.getClass();
        computeStateResult();
    }

    public final void updateVersion(@Nullable String version) {
        // A null or empty version is ignored, keeping the previous version and block reason.
        if (TextUtils.isEmpty(version)) {
            return;
        }

        this.version = version;
        parseBlockReason();
    }

    public AdStateResult getStateResult() {
        return stateResult;
    }

    public String getReversedDomain() {
        // For example, "abc.def" becomes "fed.cba".
        return new StringBuilder(domain).reverse().toString();
    }

    @Nullable
    public AdBlockReason getBlockReason() {
        return blockReason;
    }

    @Nullable
    public String getBlockerName() {
        // Only for the user-defined app reason: returns campaignId when the domain equals
        // PLAY_STORE_HOST, otherwise "Unknown". Any other reason gives null.
        if (AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_APP.equals(blockReason)) {
            if (!TextUtils.isEmpty(domain) && domain.equals(AdConstants.PLAY_STORE_HOST)) {
                return campaignId;
            } else {
                return "Unknown";
            }
        }
        return null;
    }

    @Nullable
    public String getBlockedUrl() {
        if (AdBlockReason.BLOCKLIST_TYPE_BRAND_SAFETY_USER_DEFINED_DOMAIN.equals(blockReason)) {
            return originalUrl;
        }
        return null;
    }

    @Nullable
    public AdBlockReason getReason() {
        return blockReason;
    }

    /** A matched rule; an unmatched item only says the ad is verified. */
    public boolean isValid() {
        return isMatched();
    }

    /** The user-defined app of the block, passed on with the block callbacks. */
    @Nullable
    public String getFirstDetail() {
        return getBlockerName();
    }

    /** The user-defined domain's URL of the block, passed on with the block callbacks. */
    @Nullable
    public String getSecondDetail() {
        return getBlockedUrl();
    }

    public BlockAction getAction() {
        return getActionFor(false);
    }

    public BlockAction getActionFor(boolean actUponDetection) {
        // Only a matched item whose version starts with '0' or '1' leads to an action. For
        // example, matched true, version "1.0#3" and needToSend true give BLOCK_AND_SEND, or
        // REPORT_AND_SEND when actUponDetection is set. A leading '0' reports whatever
        // actUponDetection is, and any other first character gives VERIFIED.
        if (matched != null && matched) {
            if (version != null && !version.isEmpty()) {
                char firstDigit = version.charAt(0);
                if (firstDigit == '0') {
                    if (needToSend) {
                        return BlockAction.REPORT_AND_SEND;
                    }
                    return BlockAction.REPORT_ONLY;
                }

                if (firstDigit == '1') {
                    if (needToSend) {
                        if (actUponDetection) {
                            return BlockAction.REPORT_AND_SEND;
                        }
                        return BlockAction.BLOCK_AND_SEND;
                    }
                    if (actUponDetection) {
                        return BlockAction.REPORT_ONLY;
                    }
                    return BlockAction.BLOCK_ONLY;
                }
            }
        }

        return BlockAction.VERIFIED;
    }

    public boolean isMatched() {
        if (matched != null) {
            return matched;
        }
        return false;
    }

    public final void computeStateResult() {
        // Uses getAction, which passes actUponDetection as false, so a leading '1' yields BLOCKED
        // rather than REPORTED.
        if (!isMatched()) {
            stateResult = AdStateResult.VERIFIED;
        } else {
            BlockAction action = getAction();
            switch (action) {
                case BLOCK_AND_SEND:
                case BLOCK_ONLY:
                    stateResult = AdStateResult.BLOCKED;
                    break;
                case REPORT_AND_SEND:
                case REPORT_ONLY:
                    stateResult = AdStateResult.REPORTED;
                    break;
                case VERIFIED:
                default:
                    stateResult = AdStateResult.VERIFIED;
                    break;
            }
        }
    }

    // The block reason is the number after '#' in a version like "1.2#5".
    public final void parseBlockReason() {
        // The first run of digits and dots followed by '#' and digits is taken, so "v2.0#17;x"
        // matches "2.0#17" and gives reason 17. With no match, blockReason is left unchanged. A
        // suffix too large for an int makes parseInt throw NumberFormatException.
        Pattern pattern = Pattern.compile("([0-9]|\\.)+#\\d+");
        Matcher matcher = pattern.matcher(version);

        if (matcher.find() && matcher.group(0) != null) {
            int reason = Integer.parseInt(matcher.group(0).split("#")[1]);
            blockReason = AdBlockReason.valueOf(reason);
        }
    }

    @Override
    public String toString() {
        return "BLMatch{" +
                "match=" + matched +
                ", bdmn='" + domain + '\'' +
                ", ver='" + version + '\'' +
                ", bcid='" + campaignId + '\'' +
                ", rdType=" + redirectType +
                ", needToSend=" + needToSend +
                ", originalCheckedUrl='" + originalUrl + '\'' +
                ", reason=" + blockReason +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BlockItem that = (BlockItem) o;
        // needToSend and stateResult are left out, so items that differ only in those fields are
        // equal; hashCode uses the same fields.
        return Objects.equals(matched, that.matched) && Objects.equals(domain, that.domain) && Objects.equals(version, that.version) && Objects.equals(campaignId, that.campaignId) && Objects.equals(redirectType, that.redirectType) && Objects.equals(originalUrl, that.originalUrl) && blockReason == that.blockReason;
    }

    @Override
    public int hashCode() {
        return Objects.hash(matched, domain, version, campaignId, redirectType, originalUrl, blockReason);
    }
}
