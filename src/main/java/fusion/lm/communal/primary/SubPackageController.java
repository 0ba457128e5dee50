/*
 * Sends the app's signing fingerprints and component names to a "restrict_package" endpoint and
 * passes any restriction answer to a listener. check runs its work inside a Runnable given to
 * ThreadManager: collectInfo builds sorted JSON arrays from PackageInfo, and the request carries
 * that JSON plus an MD5 of it taken without the signature array. The response's d string is parsed
 * twice to reach res_status and message. A failed lookup, a null result or a JSON error returns
 * without calling the listener.
 */
package fusion.lm.communal.primary;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import fusion.lm.communal.bean.InitResult;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.ThreadManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报包组件信息，检查当前包是否受限
 */
public class SubPackageController {

    /**
     * May be null; it is checked before onRestrict is called.
     */
    Listener listener;

    public SubPackageController(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called from inside the Runnable, so callers should not assume it runs on the
     * thread that called check.
     */
    public void check(Context context, String channelName, String channelVersion) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = collectInfo(context);
                if (jsonObject == null) {
                    return;
                }
                HashMap<String, String> sPathValue = new HashMap<>();
                // The "data" value is taken before the signature array is removed, so the server
                // receives the signatures while the MD5 covers only the component lists.
                sPathValue.put("data", jsonObject.toString());
                //MD5判断当前数据完整性
                jsonObject.remove("signature");
                //设置签名
                String sign = MD5Provider.md5string(jsonObject.toString());
                // A null digest is sent as "", so the "md" key is always present.
                if (null == sign) {
                    sign = "";
                }
                sPathValue.put("md", sign);

                String callPath = PolymerUrls.getInstance().getUrl(3, "init", "restrict_package");

                InitResult initResult = (InitResult) PolymerApiUtil.postNafCommonApi(channelName, channelVersion, callPath, sPathValue, InitResult.class);
                // Each of these early returns ends the check without calling the listener.
                if (initResult == null) {
                    return;
                }
                if (initResult.getData() == null) {
                    return;
                }
                if (initResult.getData().getD() == null) {
                    return;
                }
                //分包管理
                try {
                    // d is itself a JSON string whose "restrict_package" value is another JSON
                    // string. For example, d =
                    // {"restrict_package":"{\"res_status\":1,\"message\":\"x\"}"} leads to
                    // onRestrict(1, "x"). A missing status becomes 0 and a missing message becomes
                    // "".
                    JSONObject subPackStatement = new JSONObject(initResult.getData().getD());
                    String value = subPackStatement.optString("restrict_package", "");
                    if (!TextUtils.isEmpty(value)) {
                        JSONObject jsonStr = new JSONObject(value);
                        int resStatus = jsonStr.optInt("res_status", 0);
                        String message = jsonStr.optString("message", "");
                        if (listener != null) {
                            listener.onRestrict(resStatus, message);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns null only when the package lookup fails. Each null array in PackageInfo becomes an
     * empty JSON array, and each list is sorted so the output does not depend on the order
     * PackageInfo returns.
     */
    private JSONObject collectInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES | PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA | PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        //signature
        JSONArray signature = new JSONArray();
        if (packageInfo.signatures != null) {
            String[] strings = new String[packageInfo.signatures.length];
            // Filling by index means the loop direction does not matter; the sort that follows
            // sets the final order.
            for (int i = packageInfo.signatures.length - 1; i >= 0; i--) {
                strings[i] = getSignatureString(packageInfo.signatures[i], "MD5");
            }
            Arrays.sort(strings);
            for (String str : strings) {
                signature.put(str);
            }
        }
        //activities
        JSONArray activities = new JSONArray();
        if (packageInfo.activities != null) {
            String[] strings = new String[packageInfo.activities.length];
            for (int i = packageInfo.activities.length - 1; i >= 0; i--) {
                strings[i] = packageInfo.activities[i].name;
            }
            Arrays.sort(strings);
            for (String str : strings) {
                activities.put(str);
            }
        }
        //services
        JSONArray services = new JSONArray();
        if (packageInfo.services != null) {
            String[] strings = new String[packageInfo.services.length];
            for (int i = packageInfo.services.length - 1; i >= 0; i--) {
                strings[i] = packageInfo.services[i].name;
            }
            Arrays.sort(strings);
            for (String str : strings) {
                services.put(str);
            }
        }
        //providers
        JSONArray provider = new JSONArray();
        if (packageInfo.providers != null) {
            String[] strings = new String[packageInfo.providers.length];
            for (int i = packageInfo.providers.length - 1; i >= 0; i--) {
                strings[i] = packageInfo.providers[i].name;
            }
            Arrays.sort(strings);
            for (String str : strings) {
                provider.put(str);
            }
        }
        //receivers
        JSONArray receiver = new JSONArray();
        if (packageInfo.receivers != null) {
            String[] strings = new String[packageInfo.receivers.length];
            for (int i = packageInfo.receivers.length - 1; i >= 0; i--) {
                strings[i] = packageInfo.receivers[i].name;
            }
            Arrays.sort(strings);
            for (String str : strings) {
                receiver.put(str);
            }
        }
        // The keys set here are the ones the server reads, and "signature" must match the key that
        // check removes before hashing.
        try {
            jsonObject.put("activities", activities);
            jsonObject.put("providers", provider);
            jsonObject.put("receivers", receiver);
            jsonObject.put("services", services);
            jsonObject.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Receives res_status and message from the server's "restrict_package" answer.
     */
    public interface Listener {
        void onRestrict(int status, String msg);
    }


    /**
     * Hashes the signature bytes with the named algorithm and writes each byte as two lowercase
     * hex digits; MD5 gives 32 characters. Returns "error!" when the algorithm is not available.
     */
    public static String getSignatureString(Signature sig, String type) {
        byte[] hexBytes = sig.toByteArray();
        String fingerprint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(type);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // OR-ing 0x100 makes the result always three hex digits and substring(1, 3)
                    // drops the leading 1, so byte 0x0A gives "10a" and then "0a".
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerprint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerprint;
    }
}
