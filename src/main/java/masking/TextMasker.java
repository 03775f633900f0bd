/*
 * Masks text by replacing every second matching character with '*', and wraps Android logging.
 * mask() walks the string. maskIf() picks the masked or raw copy and turns null into an empty
 * string. The two log helpers skip empty messages and pass the text through maskIf with masking
 * off.
 */
package masking;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Pattern;

public class TextMasker {
    /**
     * Each part of the pattern may match nothing, so a single character matches only if it is a
     * digit, an ASCII letter, '|' or a CJK ideograph from U+4E00 to U+9FA5. Spaces and other
     * symbols never match.
     */
    public static final Pattern MASK_PATTERN = Pattern.compile("[0-9]*[a-z|A-Z]*[\\u4E00-\\u9FA5]*");

    // Replaces every second matching character with '*'.
    public static String mask(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        } else if (source.length() == 1) {
            return String.valueOf('*');
        }
        StringBuilder stringBuilder = new StringBuilder(source.length());
        // Only matching characters advance the counter, so non-matching ones stay in place and do
        // not shift the pattern. For example, "ab-cd" becomes "a*-c*".
        int i = 1;
        for (int j = 0; j < source.length(); j++) {
            char chars = source.charAt(j);
            if (MASK_PATTERN.matcher(String.valueOf(chars)).matches()) {
                if (i % 2 == 0) {
                    chars = '*';
                }
                i++;
            }
            stringBuilder.append(chars);
        }
        return stringBuilder.toString();
    }

    public static String maskIf(String source, boolean needMask) {
        // Null or empty input gives "" instead of null.
        StringBuilder stringBuilder = new StringBuilder(512);
        if (!TextUtils.isEmpty(source)) {
            if (needMask) {
                stringBuilder.append(mask(source));
            } else {
                stringBuilder.append(source);
            }
        }
        return stringBuilder.toString();
    }

    public static void logError(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Masking is turned off here, so the message is logged as given.
        Log.e(tag, maskIf(message, false));
    }

    public static void logInfo(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.i(tag, maskIf(message, false));
    }
}
