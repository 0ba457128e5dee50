/*
 * Resolves endpoint URLs for nine service types through one shared instance. init loads per-type
 * base URLs from a JSON string. getBaseUrl picks the stored base for a type; when that base is
 * empty, it fills in a built-in default and keeps it. The getUrl overloads join that base either
 * with an API name as a path segment or with ct and ac query parameters. getNotice reads the two
 * notice bases directly and applies no default.
 */
package fusion.lm.communal.urlRequest;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PolymerUrls {
    public static final int TYPE_ZF = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_HB = 2;
    public static final int TYPE_RHA = 3;
    public static final int TYPE_PFA = 4;
    public static final int TYPE_PFP = 5;
    public static final int TYPE_PFL = 6;
    public static final int TYPE_NOTICE_X = 7;
    public static final int TYPE_NOTICE_Y = 8;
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
    public static String PARPY_URL = "";
    private static PolymerUrls _instance = new PolymerUrls();

    public static PolymerUrls getInstance() {
        return _instance;
    }

    /**
     * Null or empty input leaves every field as it was. A string that is not a JSON object throws
     * in the JSONObject constructor before any field is assigned, so the fields also stay
     * unchanged then. Keys missing from valid JSON set their field to "", and getBaseUrl later
     * replaces that with the default.
     */
    public void init(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(urls);
            zf = obj.optString("zf", "");
            user = obj.optString("user", "");
            hb = obj.optString("hb", "");
            n_hb = obj.optString("n_hb", "");
            rha = obj.optString("rha", "");
            pfa = obj.optString("pfa", "");
            pfp = obj.optString("pfp", "");
            pfl = obj.optString("pfl", "");
            notice_x = obj.optString("notice_x", "");
            notice_y = obj.optString("notice_y", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a slash only when the base lacks one: base "x/" with "init" gives "x/init", and base
     * "x" with "init" also gives "x/init". An unknown type gives an empty base, so the result is
     * "/init".
     */
    public String getUrl(int urlType, String api_name) {
        StringBuffer _urlBase = getBaseUrl(urlType);
        if (!_urlBase.toString().endsWith("/")) {
            _urlBase.append("/");
        }
        _urlBase.append(api_name);
        return _urlBase.toString();
    }

    public String getUrl(int urlType, String ct, String ac) {
        StringBuffer _urlBase = getBaseUrl(urlType);
        return getUrl(_urlBase.toString(), ct, ac);
    }

    public String getUrl(String urlBase, String ct, String ac) {
        return getUrlStringBuffer(urlBase, ct, ac).toString();
    }

    /**
     * The "?" and "&" are added even when ct or ac is empty. ct "init" and ac "attribution" give
     * base?ct=init&ac=attribution, an empty ct gives base?&ac=attribution, and both empty give
     * base?&. Values are appended as given, without URL encoding.
     */
    public StringBuffer getUrlStringBuffer(String urlBase, String ct, String ac) {

        StringBuffer _url = new StringBuffer(urlBase);
        _url.append("?");
        if (!TextUtils.isEmpty(ct)) {

            _url.append("ct=" + ct);
        }
        _url.append("&");
        if (!TextUtils.isEmpty(ac)) {
            _url.append("ac=" + ac);
        }
        return _url;
    }

    /**
     * Returns a new buffer on each call, so callers can append to it without changing the stored
     * base. Each case writes its default back into the field when the field is null or empty, so
     * later calls and getNotice see that default. TYPE_HB resolves from n_hb, and any other
     * unlisted type gives an empty buffer.
     */
    public StringBuffer getBaseUrl(int urlType) {
        StringBuffer _url;
        switch (urlType) {
            case TYPE_ZF:
                if (TextUtils.isEmpty(zf)) {
                    zf = "https://account.gamesdk.example/v1/pay";
                }

                _url = new StringBuffer(zf);
                break;
            case TYPE_USER:
                if (TextUtils.isEmpty(user)) {
                    user = "https://account.gamesdk.example/v1/personal";
                }
                _url = new StringBuffer(user);
                break;
            case TYPE_HB:
                if (TextUtils.isEmpty(n_hb)) {
                    n_hb = "https://account.gamesdk.example/v1/hongbao";
                }
                _url = new StringBuffer(n_hb);
                break;
            case TYPE_RHA:
                if (TextUtils.isEmpty(rha)) {
                    rha = "https://rh-api.gamesdk.example/";
                }
                _url = new StringBuffer(rha);
                break;
            case TYPE_PFA:
                if (TextUtils.isEmpty(pfa)) {
                    pfa = "https://pf-api.gamesdk.example/";
                }
                _url = new StringBuffer(pfa);
                break;
            case TYPE_PFP:
                if (TextUtils.isEmpty(pfp)) {
                    pfp = "https://pf-pay.gamesdk.example/";
                }
                _url = new StringBuffer(pfp);
                break;
            case TYPE_PFL:
                if (TextUtils.isEmpty(pfl)) {
                    pfl = "https://pf-log.gamesdk.example/";
                }
                _url = new StringBuffer(pfl);
                break;
            case TYPE_NOTICE_X:
                if (TextUtils.isEmpty(notice_x)) {
                    notice_x = "https://account.gamesdk.example/v1/notice";
                }
                _url = new StringBuffer(notice_x);
                break;
            case TYPE_NOTICE_Y:
                if (TextUtils.isEmpty(notice_y)) {
                    notice_y = "https://account.gamesdk.example/v1/notice";
                }
                _url = new StringBuffer(notice_y);
                break;
            default:
                _url = new StringBuffer();
                break;
        }
        return _url;
    }

    /**
     * Returns the stored field with no default. It is null until init or getBaseUrl for that type
     * has set it, and "" if init found no such key.
     */
    public String getNotice(boolean isVertical) {
        return isVertical ? notice_y : notice_x;
    }
}
