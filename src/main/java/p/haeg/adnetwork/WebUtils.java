/*
 * Static helpers that find a WebView in an activity's view tree, read the Chrome major version
 * from a user agent, and pull pattern matches out of text that may be escaped or HTML-encoded.
 * findMatches calls unescapeUnicode, which uses parseHex4, so escaped ASCII is decoded before the
 * pattern runs.
 */
package p.haeg.adnetwork;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebUtils {
    /**
     * Matches a backslash, the letter u and exactly four hex digits, with the digits in group 1.
     */
    public static final Pattern unicodePattern = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    @Nullable
    public static WebView findActivityWebView(@Nullable Activity activity) {
        // Each link of the window, decor view and root view chain is checked for null first, and a
        // missing link gives null.
        if (
            activity != null && activity.getWindow() != null &&
                activity.getWindow().getDecorView() != null &&
                activity.getWindow().getDecorView().getRootView() != null
        ) {
            return findWebView(activity.getWindow().getDecorView().getRootView());
        }
        return null;
    }


    public static boolean isEmptyJson(@Nullable String json) {
        return TextUtils.isEmpty(json) || json.equals("[]") || json.equals("null");
    }

    public static String unescapeUnicode(String input) {
        // Input with no backslash is returned as the same instance. An output buffer the size of
        // the input is enough, because no escape writes more characters than it consumes.
        if (input.indexOf('\\') == -1) return input;
        char[] src = input.toCharArray();
        char[] res = new char[src.length];
        int ri = 0;
        for (int i = 0; i < src.length; i++) {
            char c = src[i];
            if (c == '\\' && i + 1 < src.length) {
                char next = src[i + 1];
                // A backslash-slash pair becomes a single slash.
                if (next == '/') {
                    res[ri++] = '/';
                    i++;
                    continue;
                } else if (next == 'u' && i + 5 < src.length) {
                    int code = parseHex4(src, i + 2);
                    // Values up to 0x7F become one ASCII character, so backslash-u 0041 becomes A,
                    // and six characters are consumed.
                    if (code != -1 && code <= 0x7F) {
                        res[ri++] = (char) code;
                        i += 5;
                        continue;
                    } else if (code == -1) {
                        res[ri++] = src[i];
                        continue;
                    } else {
                        res[ri++] = '\\';
                        res[ri++] = 'u';
                        res[ri++] = src[i + 2];
                        res[ri++] = src[i + 3];
                        res[ri++] = src[i + 4];
                        res[ri++] = src[i + 5];
                        i += 5;
                        continue;
                    }
                }
            }
            // Other escape pairs, such as backslash-n, reach here and are copied as two ordinary
            // characters over two passes.
            res[ri++] = c;
        }
        return new String(res, 0, ri);
    }

    public static int parseHex4(char[] c, int offset) {
        // Returns -1 when fewer than four characters remain from offset or when any of them is not
        // a hex digit. Otherwise it shifts in four bits per digit, so "004A" gives 0x4A, which is
        // 74.
        if (offset + 3 >= c.length) return -1;
        int value = 0;
        for (int i = 0; i < 4; i++) {
            char ch = c[offset + i];
            int digit;
            if (ch >= '0' && ch <= '9') digit = ch - '0';
            else if (ch >= 'a' && ch <= 'f') digit = ch - 'a' + 10;
            else if (ch >= 'A' && ch <= 'F') digit = ch - 'A' + 10;
            else return -1;
            value = (value << 4) | digit;
        }
        return value;
    }

    @Nullable
    public static WebView findWebView(View view) {
        // Searches depth-first, children in index order, and returns the first WebView found;
        // ViewStub and VideoView are never descended, and other leaf views give null.
        if (view == null) {
            return null;
        } else if (view instanceof WebView) {
            return (WebView) view;
        } else if (view instanceof ViewStub) {
            return null;
        } else if (view instanceof VideoView) {
            return null;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                WebView result = findWebView(viewGroup.getChildAt(index));
                if (result != null) {
                    return result;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public static int parseChromeMajorVersion(@Nullable String userAgent) {
        if (TextUtils.isEmpty(userAgent)) {
            return 0;
        }

        int majorVersion = 0;
        // The pattern is compiled on every call. The "." needs one character before "Chrome", and
        // the class [C|c] accepts C, c or a pipe.
        Matcher matcher = Pattern.compile("(\\n\\r)*.[C|c]hrome/(([0-9]|\\.)+)").matcher(userAgent);
        if (matcher.find()) {
            // group(0) includes that leading character, so " Chrome/12.3.4" splits on "/" into a
            // second piece "12.3.4", and then on dots into a first piece "12", giving 12.
            String[] split = matcher.group(0).split("/");
            if (split.length > 1) {
                split = split[1].split("\\.");
                // A version with no dot, such as "Chrome/12", leaves one piece and the result
                // stays 0.
                if (split.length > 1) {
                    majorVersion = Integer.parseInt(split[0]);
                }
            }
        }
        return majorVersion;
    }

    @NonNull
    public static Set<String> findMatches(
        @Nullable String content,
        @Nullable Pattern pattern
    ) {
        // A HashSet merges duplicate matches and does not keep their order; empty or null content,
        // or a null pattern, gives an empty set.
        Set<String> urls = new HashSet<>();
        if (!TextUtils.isEmpty(content) && pattern != null) {
            content = unescapeUnicode(content);
            Matcher m =
                pattern.matcher(
                    content
                );
            while (m.find()) {
                try {
                    String raw = m.group();
                    // Decoding HTML entities turns encoded quotes into real ones, so the split on
                    // double or single quotes can break one match into pieces. The first piece is
                    // always added, even when it is empty.
                    String body = Html.fromHtml(raw).toString();
                    String[] parts = body.split("[\"']");
                    urls.add(parts[0]);
                    for (int i = 1; i < parts.length; i++) {
                        String part = parts[i];
                        // Later pieces are scanned again only when they have at least 11
                        // characters and start with a letter, and only the first match in each is
                        // added.
                        if (part.length() < 11 || !Character.isLetter(part.charAt(0))) {
                            continue;
                        }
                        Matcher m2 =
                            pattern.matcher(
                                part
                            );
                        if (m2.find()) {
                            urls.add(m2.group());
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
        return urls;
    }
}
