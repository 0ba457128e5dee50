/*
 * Shared compile-time constants for the SDK: service endpoints, validation regexes, a local file
 * path, a click interval, HTTP result codes and preference keys.
 */
package cn.lm.sdk.apiAndCallback;

import fusion.lm.communal.ReleaseSwitch;

public class Constants {

    public static final String SDK_PAG = "cn.md.charge.widget";
    public static final int SDK_PAG_Code = 3;

    public static final String RED_DOT_UPDATE_URL = "https://apk.vendor-one.example/qxsdk/qx_update.json";
    public static final String SDK_VERSION = "2.8";
    public static final String JS_INTERFACE_NAME = "GAMESDK";

    public static final String REGEX_EMAIL = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    /**
     * Lookaheads require at least one lowercase letter, one uppercase letter and one digit
     * anywhere, with no length limit; aB1 matches but ab1 does not.
     */
    public static final String REGEX_PSW = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)[\\s\\S]{0,}$";


    public static final String ACCOUNT_PASSWORD_FILE = "/Android/data/lm/ZM.DAT";
    public static final long CLICK_INTER = 1000;
    public static final int HTTP_RESULT_CODE = 0;
    public static final int HTTP_RESULT_CODE_UNSUBSCRIBE = -1;


    /**
     * '#-----------------SP------------------
     */
    //获取悬浮球开关权限
    public static final String SP_FLOAT_CONFIG_URL = "float_config_url";

    public static final String ALIPAY_URL = "https://d.alipay.com";
    public static final String PAY_404_URL = "https://user.vendor-two.example/v1/alipay404?";
    public static final String ASSETS_RES_PATH = "lm_res/";

    /**
     * Chosen once at class load from ReleaseSwitch.ON_LINE: the first host when it is true, the
     * second otherwise. LOG_SEND_URL below follows the same switch.
     */
    public static final String BASIC_GAMECENTER_URL = (ReleaseSwitch.ON_LINE) ? "https://api.vendor-one.example/" : "https://api.vendor-test.example/";

    public static final String LOG_SEND_URL = (ReleaseSwitch.ON_LINE) ? "https://log.vendor-one.example/" : "https://log.vendor-test.example/";
    /**
     * '#-----------------fromKey------------------
     */
    public static final String FROM_PAGE = "from_page";

    /***
     *'#-----------------apiUrl------------------
     */
    public static final String ACCOUNT_NOTICE_UPDATE_URL = "https://apk.vendor-one.example/yisdk/lm_sdk_conf.json";//获取公告更新标识

}
