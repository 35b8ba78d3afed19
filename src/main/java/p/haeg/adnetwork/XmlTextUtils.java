/*
 * Pulls URL-like strings out of XML ad responses. parseUrls first unwraps a response that wraps
 * its markup in a tns:Ad element, then walks every text node with a pull parser. A text node that
 * is a valid URL is kept whole; any other node is decoded if it holds entities and then searched
 * with the pattern from AdapterManager. The remaining methods strip the CDATA wrappers and undo
 * XML entity escaping.
 */
package p.haeg.adnetwork;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlTextUtils {

    /**
     * Matches go into the caller's set, so duplicates collapse. A null pattern or null text ends
     * in a NullPointerException that is swallowed, and the set is left as it was.
     */
    public static void extractMatches(String xmlText, Set<String> splSet) {
        try {
            Pattern pattern = AdapterManager.getDefaultInstance().getSplPattern();
            Matcher splMatcher = pattern.matcher(xmlText);
            while (splMatcher.find()) {
                splSet.add(splMatcher.group());
            }
        } catch (NullPointerException e) {
        }
    }

    public static String unescapeResponse(@Nullable String xml) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(xml)) {
            return xml;
        }
        boolean isTnsResponse = xml.startsWith("<tns:Response");
        String decodedCdata = extractCdataContent(xml, isTnsResponse);
        if (isTnsResponse) {
            decodedCdata = Html.fromHtml(decodedCdata).toString();
        }
        // Text that still does not start with a tag is taken as escaped markup; for example
        // "&lt;VAST&gt;" becomes "<VAST>".
        return !decodedCdata.startsWith("<") ? unescapeXml(decodedCdata) : decodedCdata;
    }

    /**
     * "&amp;" is replaced after "&lt;" and "&gt;", so "&amp;lt;" becomes "&lt;" and not "<".
     */
    public static String unescapeXml(String text) {
        return text.replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&amp;", "&")
                .replace("&quot;", "\"")
                .replace("&apos;", "'");
    }

    /**
     * Here "&amp;" is replaced second, so "&amp;gt;" decodes all the way to ">", while "&amp;lt;"
     * only becomes "&lt;".
     */
    public static String unescapeHtmlEntities(String html) {
        return html
                .replace("&lt;", "<")
                .replace("&amp;", "&")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&apos;", "'");
    }

    @NonNull
    public static Set<String> parseUrls(@Nullable String decodedXml) throws XmlPullParserException, IOException {
        Set<String> splSet = new HashSet<>();
        if (TextUtils.isEmpty(decodedXml)) {
            return splSet;
        }

        // Responses that wrap the markup in <tns:Ad> are unescaped before parsing
        if (decodedXml.indexOf("<tns:Ad>") > -1) {
            decodedXml = unescapeResponse(decodedXml);
        }

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(decodedXml));

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {

                String tagText = parser.getText();
                // Text is trimmed before testing, and text that is only whitespace is skipped.
                if (tagText != null && !(tagText = tagText.trim()).isEmpty()) {
                    if (URLUtil.isValidUrl(tagText)) {
                        splSet.add(tagText);
                    } else if (tagText.contains("&")) {
                        // Entity-bearing text is decoded first so the pattern sees real
                        // characters.
                        String singleText = Html.fromHtml(tagText).toString();
                        extractMatches(singleText,splSet);
                    } else {
                        extractMatches(tagText,splSet);
                    }
                }
            }

            try {
                eventType = parser.next();
            } catch (Exception e) {
                ErrorLogger.logException(e);
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }

        return splSet;
    }

    /**
     * Unescapes a second time on top of unescapeResponse. For example, "&amp;lt;" turns into
     * "&lt;" in unescapeResponse and then into "<" here; null input gives null.
     */
    public static String decodeXmlText(@Nullable String str) {
        String response = unescapeResponse(str);
        return response == null ? null : unescapeXml(response);
    }

    @Nullable
    public static String extractCdataContent(@NonNull String rawResponse, boolean isAdResponse) {
        // The CDATA end marker is searched for in its escaped form "]]&gt;". A literal "]]>" left
        // at the end is cut off afterwards.
        String insideAdTag = isAdResponse ? extractBetween(rawResponse, "<tns:Ad>", "</tns:Ad>") : rawResponse;
        String cleaned = extractBetween(insideAdTag, "<![CDATA[", "]]&gt;");
        // For example, "<![CDATA[<a/>]]&gt;" gives "<a/>", and "<![CDATA[<a/>]]>" first keeps
        // "<a/>]]>" and is then cut to "<a/>".
        if (cleaned.endsWith("]]>")) {
            return cleaned.substring(0, cleaned.length() - 3);
        }
        return cleaned;
    }

    @NonNull
    public static String extractBetween(@NonNull String input, @NonNull String prefix, @NonNull String suffix) {
        String result = input.trim();
        if (result.length() > 0 && result.startsWith(prefix)) {
            result = result.substring(prefix.length());
            int index = result.indexOf(suffix);
            if (index != -1 && index <= result.length()) {
                result = result.substring(0, index);
            }
        }
        return result;
    }
}
