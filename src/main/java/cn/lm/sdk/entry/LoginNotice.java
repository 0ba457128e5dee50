/*
 * Holds the id, title and content of the login screen notice, filled once by parseJson from the
 * init reply.
 */
package cn.lm.sdk.entry;

import org.json.JSONObject;

/**
 * The notice shown on the login screen.
 */
public class LoginNotice {

    private String id;
    private String title;
    private String content;

    /**
     * A null object gives null, and a missing key gives "".
     */
    static LoginNotice parseJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        LoginNotice notice = new LoginNotice();
        notice.id = obj.optString("id");
        notice.title = obj.optString("title");
        notice.content = obj.optString("content");
        return notice;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
