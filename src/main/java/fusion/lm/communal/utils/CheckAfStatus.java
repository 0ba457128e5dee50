/*
 * Polls an attribution-status endpoint about once a minute until it gets a final answer.
 * reportHeart stores the CommonInterface used for requests and schedules heartRunnable on the
 * MessageManager handler. Each run calls checkStatus, which does the request and decryption on a
 * ThreadManager worker, and then reposts itself. A status of "1" copies the plan, platform-name
 * and package ids into PolymerParams and stops polling, and removeHeart cancels the pending run.
 */
package fusion.lm.communal.utils;

import android.text.TextUtils;
import android.util.Log;

import fusion.lm.communal.primary.PolymerParams;
import fusion.lm.communal.urlRequest.PolymerApiUtil;
import fusion.lm.communal.urlRequest.PolymerUrls;
import fusion.lm.communal.utils.encode.Encryption;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ThreadManager;
import fusion.lm.means.module.CommonInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckAfStatus {
    private static CheckAfStatus instance;

    protected static String TAG = "lmgame_sdk";

    /**
     * 60,000 ms. The first check runs one interval after reportHeart, not at once.
     */
    private static long HEARTBEATINTERVAL = 1000 * 60;

    public static CheckAfStatus getInstance() {
        if (instance == null) {
            synchronized (CheckAfStatus.class) {
                if (instance == null) {
                    instance = new CheckAfStatus();
                }
            }
        }
        return instance;
    }

    private CommonInterface mCommonInterface;


    /**
     * Removing the callback before posting means repeated calls restart the wait instead of
     * queuing extra runs.
     */
    public void reportHeart(CommonInterface commonInterface) {
        mCommonInterface = commonInterface;
        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
            MessageManager.getInstance().getHandler().postDelayed(heartRunnable, HEARTBEATINTERVAL);
        }
    }

    public void removeHeart() {

        if (heartRunnable != null) {
            MessageManager.getInstance().getHandler().removeCallbacks(heartRunnable);
        }

    }

    /**
     * Posts itself again after every run, so polling continues until removeHeart takes away the
     * pending post.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            checkStatus();
            MessageManager.getInstance().getHandler().postDelayed(heartRunnable, HEARTBEATINTERVAL);
        }
    };
    /**
     * Counts calls to checkStatus for the life of the singleton. reportHeart does not reset it,
     * and it is updated on the calling thread, not on the worker.
     */
    private int checkTime = 0;

    public void checkStatus() {
        checkTime += 1;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = PolymerUrls.getInstance().getUrl(PolymerUrls.TYPE_RHA, "init", "attribution");
                String jsonStr = PolymerApiUtil.postNafDataApi(mCommonInterface, url, null);
                // An empty response, a body without "data", or a status other than "0" or "1"
                // leaves polling running for the next tick.
                if (TextUtils.isEmpty(jsonStr)) {
                    return;
                }
                try {
                    JSONObject responseObj;
                    responseObj = new JSONObject(jsonStr);
                    if (responseObj.has("data")) {
                        JSONObject data = responseObj.getJSONObject("data");
                        String encrypted = data.getString("d");
                        String ts = data.getString("ts");
                        // Key derivation: the MD5 of the server's ts string is doubled and passed
                        // to getEncKey with the current time in milliseconds. The last 13
                        // characters of that result are dropped before d is decrypted.
                        String md5 = MD5Provider.md5string(ts);
                        String key = md5 + md5;
                        key = PolymerApiUtil.getEncKey(key, System.currentTimeMillis() + "");
                        key = key.substring(0, key.length() - 13);
                        String result = Encryption.decrypt(encrypted, key);
                        Log.e(TAG, result);
                        JSONObject resultObj = new JSONObject(result);
                        String status = resultObj.getString("af_status");
                        // Status "0" keeps polling. It stops when the tenth or a later check
                        // returns "0".
                        if (status.equals("0")) {
                            LmGameLogger.e("check afstatus:0");
                            if (checkTime >= 10) {
                                LmGameLogger.e("stop the check afstatus:0");
                                removeHeart();
                            }
                        } else if (status.equals("1")) {
                            // getString throws if any of these three keys is absent. Control then
                            // goes to the catch, which stops polling before any PolymerParams
                            // setter runs.
                            String planid = resultObj.getString("tf_planid");
                            String tf_pfname = resultObj.getString("tf_pfname");
                            String package_id = resultObj.getString("package_id");
                            PolymerParams.getInstance().setTf_planId(planid);
                            PolymerParams.getInstance().setTf_pfname(tf_pfname);
                            PolymerParams.getInstance().setNaf_package_id(package_id);
                            LmGameLogger.i("stop the check afstatus:1");
                            removeHeart();
                        }


                    }


                } catch (JSONException e) {
                    // A JSONException, whether from the response or from the decrypted payload,
                    // stops polling.
                    e.printStackTrace();
                    removeHeart();

                }

            }
        });

    }
}
