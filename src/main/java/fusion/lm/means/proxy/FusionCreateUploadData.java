/*
 * Builds FusionUploadEventData for event reporting from an event name, an optional user id and an
 * optional source of server and role fields. Each overload sets the event value to the event name
 * by default. The FusionPayParams overload replaces that value with the total price when it is
 * nonzero.
 */
package fusion.lm.means.proxy;

import android.text.TextUtils;

public class FusionCreateUploadData {

    public static FusionUploadEventData createUploadData(String eventName, String userId, FusionPayParams payParams) {
        FusionUploadEventData eventData = new FusionUploadEventData();
        // A null or empty userId leaves the event's user id unset rather than storing an empty
        // value.
        if (!TextUtils.isEmpty(userId)) {
            eventData.setUserId(userId);
        }
        eventData.setEventName(eventName);
        eventData.setEventValue(eventName);
        if (null != payParams) {
            eventData.setServerId(payParams.getServerId());
            eventData.setServerName(payParams.getServerName());
            eventData.setRoleName(payParams.getRoleName());
            eventData.setRoleId(payParams.getRoleId());
            eventData.setRoleLevel(payParams.getRoleLevel());
            // A price of 0 keeps the event name as the value; with totalPrice 600, eventValue
            // becomes the string "600".
            if (payParams.getTotalPrice() != 0) {
                eventData.setEventValue(payParams.getTotalPrice() + "");
            }
        }
        return eventData;
    }

    /**
     * Name-only variant: no server or role fields are filled.
     */
    public static FusionUploadEventData createUploadData(String eventName, String userId) {
        FusionUploadEventData eventData = new FusionUploadEventData();
        if (!TextUtils.isEmpty(userId)) {
            eventData.setUserId(userId);
        }
        eventData.setEventName(eventName);
        eventData.setEventValue(eventName);
        return eventData;
    }

    /**
     * Copies the same server and role fields from user extra data, but has no price, so eventValue
     * always stays the event name.
     */
    public static FusionUploadEventData createUploadData(String eventName, String userId, FusionUserExtraData payParams) {
        FusionUploadEventData eventData = new FusionUploadEventData();
        if (!TextUtils.isEmpty(userId)) {
            eventData.setUserId(userId);
        }
        eventData.setEventName(eventName);
        eventData.setEventValue(eventName);
        if (null != payParams) {
            eventData.setServerId(payParams.getServerId());
            eventData.setServerName(payParams.getServerName());
            eventData.setRoleName(payParams.getRoleName());
            eventData.setRoleId(payParams.getRoleId());
            eventData.setRoleLevel(payParams.getRoleLevel());
        }
        return eventData;
    }

}
