/*
 * Holds the login reply: fields filled from the server, which have no setters, and three
 * client-filled fields, which do.
 */
package fusion.lm.communal.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of user/login. age, adultStatus and isVisitors are set by the client from the channel
 * login.
 */
public class ServerLoginResult extends BaseResultInfo {
    /**
     * Any key missing from the reply leaves its field null.
     */
    private String user_id;
    private String new_sign;
    private String f_channel;
    private String timestamp;
    private String guid;
    private String cp_ext;
    private String purchase_retented;
    private Map<String, String> ext;
    private String age;
    private String adultStatus;
    private String isVisitors;

    public String getUser_id() {
        return user_id;
    }

    public String getNew_sign() {
        return new_sign;
    }

    public String getF_channel() {
        return f_channel;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getGuid() {
        return guid;
    }

    public String getCp_ext() {
        return cp_ext;
    }

    public String getPurchase_retented() {
        return purchase_retented;
    }

    /**
     * Never null: an empty map when the server sent no extras.
     */
    public Map<String, String> getExt() {
        // The map is created once and kept, not rebuilt on each call, so entries a caller puts
        // into the returned map stay in this object and later calls see them.
        if (ext == null) {
            ext = new HashMap<>();
        }
        return ext;
    }

    public String getAge() {
        return age;
    }

    /**
     * These three setters are the only way these values get in; parsing the reply doesn't provide
     * them.
     */
    public void setAge(String age) {
        this.age = age;
    }

    public String getAdultStatus() {
        return adultStatus;
    }

    public void setAdultStatus(String adultStatus) {
        this.adultStatus = adultStatus;
    }

    public String getIsVisitors() {
        return isVisitors;
    }

    public void setIsVisitors(String isVisitors) {
        this.isVisitors = isVisitors;
    }
}
