/*
 * Null-safe URL test: the whole input must match Android's WEB_URL pattern.
 */
package fusion.lm.communal.utils.various;

import android.util.Patterns;

public class RegexUtils {

    public static boolean isURL(CharSequence input) {
        return input != null && Patterns.WEB_URL.matcher(input).matches();
    }
}
