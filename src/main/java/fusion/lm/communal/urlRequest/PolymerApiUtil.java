/*
 * Builds, encrypts and posts requests to the SDK server, then turns the responses into typed
 * IResponse objects. Request maps start from getHeadInfo, which gathers channel, game, SDK and
 * device fields, and caller parameters are merged over them. encodeNafParams serializes the map to
 * JSON and encrypts it under a key derived from a random ts, so only "p" and "ts" are sent. On a
 * success code with non-empty d and ts, processResultInfo decrypts d using the same derivation
 * applied to the returned ts. postNafApi then deserializes d into the requested class and copies
 * code, msg and data onto it. Failures are logged and yield "" or null.
 */
package fusion.lm.communal.urlRequest;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valtato.monitor.lmsdk.Distribute;

import fusion.lm.communal.bean.BaseResultInfo;
import fusion.lm.communal.bean.IResponse;
import fusion.lm.communal.bean.ServerResult;
import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.utils.EmulatorCheck;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.DevicesUtils;
import fusion.lm.communal.utils.various.GsonUtil;
import fusion.lm.communal.utils.various.LmGameLogger;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;
import fusion.lm.communal.utils.various.PhoneInfo;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.proxy.FusionCommonSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求相关
 */

public class PolymerApiUtil {
    //代表请求成功的返回码
    public static final int SUCCESS_CODE = 0;

    /**
     * Returns the raw response body; caller parameters are merged after the head fields, so
     * duplicate keys take the caller's value, and any exception yields "".
     */
    public static String postNafDataApi(CommonInterface loginInterface, String url, Map<String, String> oriParams) {
        try {
            Map<String, String> params = getHeadInfo(loginInterface);
            if (oriParams != null) {
                params.putAll(oriParams);
            }
            return HttpRequest.post(url, encodeNafParams(params));
        } catch (Exception e) {
            LmGameLogger.Ex("lmgame_sdk", e);
        }
        return "";
    }


    /**
     * 发送请求，获得服务器返回的实例
     *
     * @param url         请求的url
     * @param params      参数
     * @param serverValue 构造时传入的类型信息
     */
    @Deprecated
    public static <T extends IResponse> T postNafApi(String url, Map<String, String> params,
                                                     ServerResult<T> serverValue) {
        // Deprecated overload: delegates to the class-based version and stores the result in the
        // serverValue holder, which it returns.
        Class<? extends IResponse> aClass = serverValue.getResponseClassType();
        T infoResultInfo = postNafApi(url, params, aClass);
        serverValue.setValue(infoResultInfo);
        return serverValue.getValue();
    }


    public static <T extends IResponse> T postNafApi(String url, Map<String, String> params,
                                                     Class<? extends IResponse> responseClass) {
        // Null or empty params, or a null class, return null without sending anything.
        if (params == null || params.isEmpty()) {
            return null;
        }
        if (responseClass == null) {
            return null;
        }
        try {
            BaseResultInfo baseResultInfo = HttpRequest.post(url, encodeNafParams(params), BaseResultInfo.class);
            baseResultInfo = processResultInfo(baseResultInfo);
            // A null parse result still produces a response instance, carrying whatever code and
            // msg a fresh BaseResultInfo holds.
            if (baseResultInfo == null) {
                baseResultInfo = new BaseResultInfo();
            }
            LmGameLogger.v("lmgame_sdk", "解密序列化:" + baseResultInfo);
            if (baseResultInfo.getData() == null || baseResultInfo.getData().getD() == null) {
                // With no payload the response comes from the class's no-arg constructor and holds
                // only code and msg; if instantiation fails, the catch below returns null.
                IResponse response = responseClass.newInstance();
                response.setCode(baseResultInfo.getCode());
                response.setMsg(baseResultInfo.getMsg());
                return (T) response;
            } else {
                String v = "" + baseResultInfo.getData().getD();
                IResponse response = GsonUtil.GsonToBean(v.trim(), responseClass);
                // If Gson yields null for the decrypted text, an empty instance is used so that
                // code and msg are still set.
                if (response == null) {
                    response = responseClass.newInstance();
                }
                response.setCode(baseResultInfo.getCode());
                response.setMsg(baseResultInfo.getMsg());
                // The whole data block is attached as well, so callers can read the decrypted d
                // directly.
                response.setData(baseResultInfo.getData());
                return (T) response;
            }
        } catch (Exception e) {
            LmGameLogger.Ex("lmgame_sdk", e);
        }
        return null;
    }

    public static <T extends IResponse> T postNafCommonApi(CommonInterface loginInterface, String url
            , Map<String, String> params, Class<? extends IResponse> responseClass) {
        // Head info first, then caller params override any duplicate keys.
        Map<String, String> allParams = getHeadInfo(loginInterface);
        if (params != null)
            allParams.putAll(params);
        return postNafApi(url, allParams, responseClass);
    }

    public static <T extends IResponse> T postNafCommonApi(String channelName, String channelVersion
            , String url, Map<String, String> params, Class<? extends IResponse> responseClass) {
        Map<String, String> allParams = getHeadInfo(channelName, channelVersion);
        if (params != null)
            allParams.putAll(params);
        return postNafApi(url, allParams, responseClass);
    }

    /**
     * 处理请求后得到的结果
     */
    private static BaseResultInfo processResultInfo(BaseResultInfo oriResultInfo) {
        // Only a success code with data and non-empty d and ts is decrypted; every other result is
        // returned untouched. On success, d is replaced in place by the plaintext.
        if (oriResultInfo == null) return null;
        if (oriResultInfo.getCode() != SUCCESS_CODE) {
            return oriResultInfo;
        }
        if (oriResultInfo.getData() == null) {
            return oriResultInfo;
        }
        if (TextUtils.isEmpty(oriResultInfo.getData().getD()) || TextUtils.isEmpty(oriResultInfo.getData().getTs())) {
            return oriResultInfo;
        }
        String result = decodeResult(oriResultInfo.getData().getD(), oriResultInfo.getData().getTs());
        LmGameLogger.i("lmgame_sdk", "解密密文:" + result);
        oriResultInfo.getData().setD(result);
        return oriResultInfo;
    }

    public static Map<String, String> getHeadInfo(CommonInterface commonInterface) {
        // commonInterface must be non-null; this method reads only the channel name and version
        // from it.
        return getHeadInfo(commonInterface.getChannelName(), commonInterface.getChannelVersion());
    }

    public static Map<String, String> getHeadInfo(String channelName, String channelVersion) {
        // Requires FusionCommonSdk to hold a context before the first request is built.
        final Context context = FusionCommonSdk.getInstance().getContext();
        Map<String, String> params = new HashMap<>();
        params.put("channel", channelName);
        // The channel name is sent under two keys; the package id and the device info are likewise
        // each sent twice below.
        params.put("channel_id", channelName);
        params.put("platform_version", channelVersion);
        params.put("game_id", PolymerParams.getInstance().getFusionGameId());
        params.put("game_name", PolymerParams.getInstance().getFusionGameName());
        params.put("package_id", PolymerParams.getInstance().getFusionPackageId());
        params.put("from_id", PolymerParams.getInstance().getFusionPackageId());
        params.put("pf_game_id", PolymerParams.getInstance().getFusionPfGameId());
        params.put("tf_planid", PolymerParams.getInstance().getTf_planId());
        Log.e("tf_planid", PolymerParams.getInstance().getTf_planId());
        params.put("tf_pfname", PolymerParams.getInstance().getTf_pfname());

        params.put("version", PolymerParams.SDK_VERSION);
        params.put("version_int", "" + PolymerParams.SDK_VERSION_INT);
        params.put("game_version", ManifestUtil.getVersionName(context));
        PhoneInfo.getInstance(context);
        params.put("oaid", PhoneInfo.getOAID());
        params.put("mac", PhoneInfo.getInstance(context).mac);
        params.put("deviceId", PhoneInfo.getInstance(context).deviceInfo);
        params.put("device", PhoneInfo.getInstance(context).deviceInfo);
        params.put("utma", PhoneInfo.getInstance(context).utma);
        params.put("screen", PhoneInfo.getInstance(context).resolution);
        params.put("model", PhoneInfo.model);
        params.put("brand", PhoneInfo.brand);
        // The os field is always "1" here.
        params.put("os", "1");
        params.put("os_api", "" + PhoneInfo.getInstance(context).androidLevel);
        PhoneInfo.getInstance(context);
        params.put("os_version", PhoneInfo.androidVersion);
        params.put("simulator", PhoneInfo.getInstance(context).isEmulator);
        params.put("isroot", PhoneInfo.getInstance(context).isRoot);
        PhoneInfo.getInstance(context);
        params.put("serial", PhoneInfo.serial);
        params.put("serial_number", PhoneInfo.getInstance(context).serialNumber);
        params.put("imsi", PhoneInfo.getInstance(context).IMSI);
        PhoneInfo.getInstance(context);
        params.put("android_id", PhoneInfo.android_Id);
        params.put("net", PhoneInfo.getInstance(context).getNetWorkType());
        params.put("operators", PhoneInfo.getInstance(context).operatorCode);
        params.put("location", PhoneInfo.getInstance(context).getLocation());
        params.put("local_uuid", PhoneInfo.getInstance(context).uuidstr);
        params.put("package_name", ManifestUtil.getPackageName(context));
        params.put("is_qemu", "" + EmulatorCheck.pingQemu());
        params.put("cpuinfo", DevicesUtils.getSimpleCpuInfo());
        params.put("has_x86", EmulatorCheck.checkX86() ? "1" : "0");
        params.put("has_lightsensor", DevicesUtils.hasLightSensorManager(context) ? "1" : "0");
        params.put("has_bin", EmulatorCheck.checkStaticBin() ? "1" : "0");
        params.put("abis", PhoneInfo.getInstance(context).abi);
        params.put("system", PhoneInfo.getInstance(context).getPhoneSystem());
        params.put("system_language", PhoneInfo.getInstance(context).getLanguage() + "_" + PhoneInfo.getInstance(context).getCountry());
        params.put("country", PhoneInfo.getInstance(context).getCountry());
        params.put("pf_name", PolymerParams.getInstance().getOversea_pfname());
        params.put("appsflyer_id", Distribute.getInstance().getAppsFlyerId());
        params.put("gaid", DevicesUtils.getAdid());
        LmGameLogger.i("lmgame_sdk", "imei === :" + PhoneInfo.getInstance(context).IMEI);
        LmGameLogger.i("lmgame_sdk", "oaid === :" + PhoneInfo.getInstance(context).OAID);
        LmGameLogger.i("lmgame_sdk", "utma === :" + PhoneInfo.getInstance(context).utma);

        // unique_label names the identifier in use. From Android 10, a non-empty OAID gives "OAID"
        // and anything else gives "UUID". Below Android 10, IMEI decides in the same way; for
        // example, Android 9 with an empty IMEI gives "UUID".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (PhoneInfo.getInstance(context).OAID == null || PhoneInfo.getInstance(context).OAID.equals("")) {
                params.put("unique_label", "UUID");
            } else {
                params.put("unique_label", "OAID");
            }
        } else {
            if (PhoneInfo.getInstance(context).IMEI == null || PhoneInfo.getInstance(context).IMEI.equals("")) {
                params.put("unique_label", "UUID");
            } else {
                params.put("unique_label", "IMEI");
            }

        }
        // These three always start as an empty phone and "0" flags; the callers' putAll can
        // override them.
        params.put("phone", "");
        params.put("is_bind_phone", "0");
        params.put("is_realname", "0");
        return params;
    }

    public static Map<String, String> encodeNafParams(Map<String, String> params) {
        // The plaintext JSON is logged at verbose level before encryption.
        String oristr = GsonUtil.GsonToString(params);
        LmGameLogger.v("lmgame_sdk", "加密前的参数:" + oristr);
        // ts is a random token sent in clear; the server can rebuild the key from it by running
        // the same derivation.
        String ts = getRandomMd5string();
        String tmpKey = MD5Provider.md5string(ts);
        String rawKey = tmpKey + tmpKey;
        // Trace: tmpKey is the digest of ts, rawKey is tmpKey twice, and a millisecond time is
        // appended. getEncKey keeps the first 16 characters and appends another time string, and
        // substring then drops the last 13 characters. While that time string has 13 digits and
        // the digest has at least 16 characters, the key is the digest's first 16 characters, and
        // neither time value affects it.
        String userToken = rawKey + System.currentTimeMillis();
        userToken = getEncKey(userToken, System.currentTimeMillis() + "");
        String encodestr = Encryption.encrypt(oristr, userToken.substring(0, userToken.length() - 13));
        HashMap<String, String> encodemap = new HashMap<>();
        encodemap.put("p", encodestr);
        encodemap.put("ts", ts);
        return encodemap;
    }

    /**
     * Hashes the current time, then hashes the first hash's hashCode joined with the time and ten
     * random digits.
     */
    private static String getRandomMd5string() {
        String time = "" + System.currentTimeMillis();
        String randomstr = MD5Provider.md5string(time);
        randomstr = MD5Provider.md5string(randomstr.hashCode() + time + ranNumber());
        return randomstr;
    }

    /**
     * Builds ten characters, each a digit from 0 to 9, for example "0384719265".
     */
    private static String ranNumber() {
        String ran = "";
        for (int i = 0; i < 10; i++) {
            ran = ran + (int) (Math.random() * 10);
        }
        return ran;
    }


    /**
     * Mirrors the key derivation in encodeNafParams using the server's ts; an empty secret or ts
     * returns "" without decrypting.
     */
    private static String decodeResult(String secret, String ts) {
        if (TextUtils.isEmpty(secret) || TextUtils.isEmpty(ts)) return "";
        String tmpRawKey = MD5Provider.md5string(ts);
        String rawKey = tmpRawKey + tmpRawKey;
        String tmpDeKey = rawKey + System.currentTimeMillis();
        String decodeKey = PolymerApiUtil.getEncKey(tmpDeKey, System.currentTimeMillis() + "");
        return Encryption.decrypt(secret, decodeKey.substring(0, decodeKey.length() - 13));
    }

    /**
     * 取用作加密key的算法：data的前16位拼接mKey
     */
    public static String getEncKey(String data, String mKey) {
        // Keeps at most the first 16 characters of data, then appends mKey; for example, data
        // "abc" with mKey "99" gives "abc99". A null data makes the call fail, and the catch logs
        // it and returns "".
        try {
            String ss = new String();
            int temp = data.length();
            for (int i = 0; i <= temp - 1; i++) {
                if (ss.length() < 16) {
                    ss = ss + data.charAt(i);
                }
            }
            return ss + mKey;
        } catch (Exception e) {
            LmGameLogger.Ex("lmgame_sdk", e);
        }
        return "";
    }
}
