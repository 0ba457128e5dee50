/*
 * Subclass of GameSdk that sends notifications to jiugong_notify.php under the base URL, defers
 * channel id and name to GameSdk, and supplies no package channel entries.
 */
package fusion.sdk.channel.lm;

import cn.lm.sdk.GameSdk;

import java.util.HashMap;
import java.util.Map;

public class Lm extends GameSdk {
    @Override
    public String getNotifyUrl() {
        return getBaseUrl() + "jiugong_notify.php";
    }

    @Override
    public int getChannelId() {
        return super.getChannelId();
    }

    @Override
    public String getChannelName() {
        return super.getChannelName();
    }

    @Override
    public Map<String, String> getPackageChannelInfo() {
        // A new empty map is built on each call, so callers get no entries and nothing they add is
        // shared.
        Map<String, String> channelMap = new HashMap<String, String>();
        return channelMap;
    }
}
