/*
 * Null or zero-length counts as empty; a string of spaces does not.
 */
package fusion.lm.communal.utils.various;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
