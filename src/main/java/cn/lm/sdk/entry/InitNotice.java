/*
 * Holds one announcement from the init reply: parseJson copies its seven fields out of the JSON
 * object, and the getters only read them back.
 */
package cn.lm.sdk.entry;

import org.json.JSONObject;

/**
 * The announcement of the init reply: an image notice, or a text notice with an optional link.
 */
public class InitNotice {

    private String id;
    private String title;
    private String content;
    private String image;
    private String landImage;
    private String url;
    private String urlType;// "1" = open in the browser

    /**
     * This is package-private, so InitResult builds it. A null object gives a null notice, and a
     * missing key gives "" because optString defaults to an empty string.
     */
    static InitNotice parseJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        InitNotice notice = new InitNotice();
        notice.id = obj.optString("id");
        notice.title = obj.optString("title");
        notice.content = obj.optString("content");
        notice.image = obj.optString("image");
        notice.landImage = obj.optString("land_image");
        notice.url = obj.optString("url");
        notice.urlType = obj.optString("url_type");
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

    public String getImage() {
        return image;
    }

    public String getLandImage() {
        return landImage;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlType() {
        return urlType;
    }
}
