/*
 * Receives the url table from the decrypted reply and turns it back into a JSON string with the
 * same ten keys.
 */
package fusion.lm.communal.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's table of base urls (api_url/get_setting).
 */
public class UrlResult extends BaseResultInfo {
    private String zf;
    private String user;
    private String hb;
    private String n_hb;
    private String rha;
    private String pfa;
    private String pfp;
    private String pfl;
    private String notice_x;
    private String notice_y;

    /**
     * The table as the JSON that PolymerUrls.init reads.
     */
    public String buildJson() {
        // JSONObject.put with a null value removes the key, so any url the server left out is
        // absent from the output rather than written as null.
        JSONObject obj = new JSONObject();
        try {
            obj.put("zf", zf);
            obj.put("user", user);
            obj.put("hb", hb);
            obj.put("n_hb", n_hb);
            obj.put("rha", rha);
            obj.put("pfa", pfa);
            obj.put("pfp", pfp);
            obj.put("pfl", pfl);
            obj.put("notice_x", notice_x);
            obj.put("notice_y", notice_y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put fails, the keys added so far are kept and the partial object is still returned.
        return obj.toString();
    }
}
