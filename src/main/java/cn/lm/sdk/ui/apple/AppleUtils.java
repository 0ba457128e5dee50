/*
 * Keeps one shared helper that saves a login Session in the background, shows and hides a single
 * reusable loading dialog, and decrypts server responses using a key built from a response
 * timestamp. The activity field is passed to the database, user file and dialog calls; while it is
 * null, showLoading does nothing.
 */
package cn.lm.sdk.ui.apple;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;

import cn.lm.sdk.db.UserDataBase;
import fusion.lm.communal.utils.various.ThreadManager;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.util.DialogHelper;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.encode.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.UserFileUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class AppleUtils {
    
    private Activity mActivity;
    private Dialog dialog;
    
    private static AppleUtils instance;
    
    public static AppleUtils getInstance(){
        try{
            if(instance==null){
                synchronized(AppleUtils.class){
                    instance=new AppleUtils();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return instance;
    }
   
    /**
     * 解密返回信息
     * 
     * @param result
     *            返回后台的加密结果
     * @return 返回结果
     * @throws JSONException
     */
    public static String decryptResponseResult(String result) throws JSONException {
        // Expects the payload under data, with the ciphertext in d and a timestamp in ts; a
        // missing key throws JSONException to the caller. The key is the MD5 of ts written twice
        // in a row and passed through StrUtil.getEvenStr, so decrypting needs the exact ts the
        // server sent.
        JSONObject data = new JSONObject(result).getJSONObject("data");
        String p = data.getString("d");// 密文
        String ts = data.getString("ts");// 时间戳
        String tsMD5 = MD5Provider.md5string(ts);

        // 密钥
        String key = StrUtil.getEvenStr(tsMD5 + tsMD5);
        String decryptResult = Encryption.decrypt(p, key);
        return decryptResult;
    }
    
    /**
     * Returns at once; on a ThreadManager worker, the user file on external storage is written
     * before the local database record is updated.
     */
    public void syncSession(final Session session) {
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 写本地和SD卡数据库
                UserDataBase user = UserDataBase.getInstance(mActivity);
                saveUserDataSdcard(session);
                user.update(session);
            }
        });
    }
    
    private void saveUserDataSdcard(Session session) {
        // 1.先判断SD卡是否存在
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage the file copy is skipped silently, while the database
        // update in syncSession still runs.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        // Only the user name, password and mode are carried into the saved record.
        UserInfo userInfo = new UserInfo(session.userName, session.password);
        userInfo.setMode(session.mode);

        String fileName = FileUtil.INFO_DIR + "USER.DAT";

        LmGameLogger.d("保存到=" + fileName);
        UserFileUtil.getInstance(fileName).saveUser(userInfo, mActivity);
    }
    
    public void showLoading(String msg){
        if(mActivity==null){
            return;
        }
        // An existing dialog is reused unchanged, so msg only takes effect when a new dialog is
        // built.
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, msg, false);
        }
        dialog.show();
    }
    
    public void dismissLoading(){
        try{
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally{
            // Clearing the field in finally, even after a failed dismiss, makes the next
            // showLoading build a fresh dialog with its own message.
            dialog=null;
        }
    }
    
    public void logoutAppleLogin(){
        
    }

}
