/*
 * Flags rapid repeat clicks. timeValidation returns true when called less than CLICK_INTER (1000
 * ms) after the previous call, and every call restarts the window.
 */
package fusion.lm.communal.utils;

public class TimeValidation {
    private static long currClickTime = 0;
    public static final long CLICK_INTER = 1000;

    public static boolean timeValidation() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - currClickTime < CLICK_INTER) {
            currClickTime = nowTime;
            return true;
        }
        currClickTime = nowTime;
        return false;
    }

}
