/*
 * Holds one process-wide set of game settings that the constructor reads once from manifest
 * meta-data through ManifestUtil. Integer meta values are kept as strings. Channel name and
 * version, a parameter map and some overrides are set later through setters, and every caller sees
 * them because getInstance always returns the same object.
 */
package fusion.lm.communal.primary;

import android.content.Context;

import com.valtato.monitor.lmsdk.utils.ManifestUtil;
import fusion.lm.means.proxy.FusionCommonSdk;

import java.util.Map;

public class PolymerParams {
    /**
     * Taken when the class is first loaded; if the SDK has no context yet this is null, and the
     * constructor asks again.
     */
    private static Context context = FusionCommonSdk.getInstance().getContext();

    private String naf_game_id;
    private String naf_game_name;
    private String naf_package_id;
    private String naf_pf_gameid;
    private String naf_pf_key;
    private String naf_app_id;
    private String naf_appkey;
    private String oversea_pf_name;
    private String tf_planId;
    private String tf_pfname;
    public static final String SDK_VERSION = "2.5";
    public static final int SDK_VERSION_INT = 5;

    private String channelName;

    public String getChannelVersion() {
        return channelVersion;
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    private String channelVersion;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check inside stops two threads from each building one.
     */
    public static PolymerParams getInstance() {
        if (null == instance) {
            synchronized (PolymerParams.class) {
                if (null == instance) {
                    instance = new PolymerParams();
                }
            }
        }
        return instance;
    }

    /**
     * volatile makes a thread that reads a non-null instance also see the fields set in the
     * constructor.
     */
    private static volatile PolymerParams instance;

    private PolymerParams() {
        if (null == context) {
            context = FusionCommonSdk.getInstance().getContext();
        }

        // Integer values are turned into text, so a meta value of 1001 is stored as "1001".
        naf_game_id = "" + ManifestUtil.getMetaInt(context, "fusion_lm_game_id");
        naf_game_name = ManifestUtil.getMetaString(context, "fusion_lm_game_name");
        naf_package_id = "" + ManifestUtil.getMetaInt(context, "fusion_lm_package_id");
        naf_pf_gameid = "" + ManifestUtil.getMetaInt(context, "fusion_lm_gameid");
        naf_pf_key = ManifestUtil.getMetaString(context, "fusion_pf_key");

        naf_appkey = ManifestUtil.getMetaString(context, "fusion_lm_app_key");

        tf_planId = "" + ManifestUtil.getMetaInt(context, "fusion_lm_planId");
        tf_pfname = ManifestUtil.getMetaString(context, "fusion_lm_pfname");

        //海外
        oversea_pf_name = ManifestUtil.getMetaString(context, "pf_name");
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    /**
     * Null until setParamMap is called; the setter keeps the given reference rather than a copy.
     */
    private Map<String, String> paramMap;


    public String getFusionGameId() {
        return naf_game_id;
    }

    public String getFusionGameName() {
        return naf_game_name;
    }

    public String getFusionPackageId() {
        return naf_package_id;
    }

    /**
     * These setters replace the values read from the manifest for every later caller of the shared
     * instance.
     */
    public void setNaf_package_id(String naf_package_id) {
        this.naf_package_id = naf_package_id;
    }

    public String getFusionPfGameId() {
        return naf_pf_gameid;
    }

    public String getNafPfKey() {
        return naf_pf_key;
    }

    public String getNafAppId() {
        return naf_app_id;
    }

    public String getFusionAppKey() {
        return naf_appkey;
    }

    public void setTf_planId(String tf_planId) {
        this.tf_planId = tf_planId;
    }

    public void setTf_pfname(String tf_pfname) {
        this.tf_pfname = tf_pfname;
    }

    public String getTf_planId() {
        return tf_planId;
    }

    public String getTf_pfname() {
        return tf_pfname;
    }

    public String getOversea_pfname() {
        return oversea_pf_name;
    }

    public void setOversea_pfname(String name) {
        this.oversea_pf_name = name;
    }

    /**
     * Lists the naf fields, the overseas platform name and the channel name, but not tf_planId,
     * tf_pfname or channelVersion.
     */
    @Override
    public String toString() {
        return "PolymerParams{" +
                "naf_game_id='" + naf_game_id + '\'' +
                ", naf_game_name='" + naf_game_name + '\'' +
                ", naf_package_id='" + naf_package_id + '\'' +
                ", naf_pf_gameid='" + naf_pf_gameid + '\'' +
                ", naf_pf_key='" + naf_pf_key + '\'' +
                ", naf_app_id='" + naf_app_id + '\'' +
                ", naf_appkey='" + naf_appkey + '\'' +
                ", oversea_pf_name='" + oversea_pf_name + '\'' +
                ", channelName='" + channelName + '\'' +
                '}';
    }
}
