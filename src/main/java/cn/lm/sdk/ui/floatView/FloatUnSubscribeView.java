/*
 * Inflates an unsubscribe dialog layout into this RelativeLayout, narrows its side panel in
 * landscape, and keeps the saved account list in step with the current session. syncSession writes
 * a session to the encrypted USER.DAT file and to the user database on a background thread.
 * saveUser reads that file through read(), changes the matching password and rewrites it with
 * write(). dealSendCode handles a verification-code reply, decrypting its data block with
 * decryptResponseResult and storing the returned sign and timeout in fields. Only the Context
 * constructor sets mActivity and calls init, and the other methods rely on the view having been
 * built through it.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lm.sdk.db.UserDataBase;
import fusion.lm.communal.utils.various.ThreadManager;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.entry.UserInfoList;
import cn.lm.sdk.ui.weight.CountDownTimerButton;
import cn.lm.sdk.util.AesUtil;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.encode.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.ScreenInfoUtils;
import cn.lm.sdk.util.ScreenOrientationUtil;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;
import cn.lm.sdk.util.UserJsonParserUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatUnSubscribeView extends RelativeLayout {

    private Activity mActivity;
    private View mMenuView;
    private TextView emailAccount;
    private EditText emailPswET;
    private Button confirmPswBtn;
    private int mScreenWidth = 0;
    private int mMenuWidth = 0;
    private EditText newPwdNumber;
    private TextView backBtn;

    private TextView sendCodeBtn;
    private EditText smsCodeNumberET;
    private EditText emailConfirmPswET;

    /**
     * Filled only by dealSendCode from the decrypted reply, so both stay null until a code send
     * succeeds.
     */
    private String sign;
    private String timeout;

    /**
     * Same path that saveUserDataSdcard builds, so read, write and the session sync all work on
     * one file.
     */
    String fileName = FileUtil.INFO_DIR + "USER.DAT";

    public FloatUnSubscribeView(Context context) {
        super(context);
        // The cast requires the Context to be an Activity; any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;
        init();
    }

    public FloatUnSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatUnSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mMenuView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "lmsdk_unsubscribe_loading_dialog"), this);

        mScreenWidth = ScreenInfoUtils.getScreenWidthAndHeight(mActivity)[0];
        // Integer division runs before the multiply, so a 1080 px wide screen gives 1080 / 5 =
        // 216, then 216 * 3 = 648, and a 1084 px screen also gives 648 because the remainder is
        // dropped.
        mMenuWidth = mScreenWidth / 5 * 3;

        // Only in landscape does the window go fullscreen and the panel get the reduced width with
        // full height; portrait keeps the sizes from the layout file.
        if (!ScreenOrientationUtil.isVerticalScreen(mActivity)) {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LinearLayout linearLayout = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_slide_native_view"));
            ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();
            lp.width = mMenuWidth;
            lp.height = LayoutParams.MATCH_PARENT;
            linearLayout.setLayoutParams(lp);
        }
    }

    /**
     * 同步到本地,sdk以及USER.DAT中
     */
    public void syncSession(final Session session){
        // Both steps run in one task off the UI thread, file first and database second, so a
        // caller returns before either write is done.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserDataBase user = UserDataBase.getInstance(mActivity);
                saveUserDataSdcard(session);
                user.update(session);
            }
        });
    }

    private void saveUserDataSdcard(Session session) {
        String SDState = Environment.getExternalStorageState();
        // With no mounted external storage the file step is skipped, but syncSession still goes on
        // to update the database.
        if (!SDState.equals(Environment.MEDIA_MOUNTED)) { //若无SD卡  
            return;
        }
        // Only the user name, password and mode are carried from the session into the saved
        // record.
        UserInfo info = new UserInfo(session.userName,session.password);
        info.setMode(session.mode);
        String sdCardPath = FileUtil.INFO_DIR + "USER.DAT";
        LmGameLogger.d("保存到="+sdCardPath);
        UserFileUtil.getInstance(sdCardPath).saveUser(info,mActivity);
    }

    /**
     * Rewrites USER.DAT with the given password set on every entry whose name matches, keeping all
     * other entries and their order as read.
     */
    public void saveUser(String userName,String psw){
        String userString = read();
        UserInfoList userList = UserJsonParserUtil.parserJsonForUserInfoList(userString);
        // When the file content cannot be parsed into a list, nothing is written and the file is
        // left as it was.
        if(userList!=null){
            ArrayList<UserInfo> userInfos = userList.getUserInfos();
            ArrayList<UserInfo> newUserInfos = new ArrayList<>();
            for(int i = 0 ; i < userInfos.size();i ++){
                UserInfo userInfo = userInfos.get(i);
                // Every match is updated, so duplicate entries for one name all receive the new
                // password.
                if(userInfo.getUserName().equals(userName)){
                    userInfo.setUserPassword(psw);
                }
                newUserInfos.add(userInfo);
            }
            userList.setUserInfos(newUserInfos);

            String content = userList.toJson();
            write(content);
        }
    }

    private void write(String content){
        FileWriter fileWriter;
        try{
            LmGameLogger.d("write content,fileName=="+fileName);
            File file = new File(fileName);
            // Keeps everything up to and including the last slash, so ".../info/USER.DAT" gives
            // ".../info/", which is created when missing.
            String dirPath = fileName.substring(0,fileName.lastIndexOf("/")+1);
            File dirFile = new File(dirPath);
            if(!dirFile.exists() || !dirFile.isDirectory()){
                dirFile.mkdirs();
            }
            if(!file.exists() || !file.isFile()){
                file.createNewFile();
            }
            // Opened with append false, so the encrypted text replaces the whole previous file
            // content.
            fileWriter = new FileWriter(file,false);
            AesUtil aesUtil = new AesUtil();
            // The directory path is passed to the encryptor together with the JSON text.
            String desContent = aesUtil.getEncString(dirPath,content);
            fileWriter.write(desContent);
            fileWriter.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the decrypted file text, or an empty string when the file does not exist.
     */
    private String read(){
        String content = "";
        File file = new File(fileName);
        BufferedReader reader = null;
        if(file.exists() && file.isFile()){
            try{
                reader = new BufferedReader(new FileReader(file));
                String tempString = null;
                LmGameLogger.d("reader="+reader);
                while ((tempString = reader.readLine()) != null) {
                    // Lines are joined with no separators, so line breaks in the stored text are
                    // dropped before decryption.
                    content += tempString;
                    LmGameLogger.d("从USER.DAT读取到的content="+content);
                }
                AesUtil aesUtil = new AesUtil();
                // If decryption throws, the assignment is skipped and the method returns the raw
                // joined text instead.
                content = aesUtil.getDesString(content);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return content;
    }

    /**
     * An empty reply shows the send-failure toast; a non-zero code shows the server's own msg
     * text.
     */
    private void dealSendCode(String result) {
        if (TextUtils.isEmpty(result)) {
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_send_fail_tips")));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code != 0) {
                String errorMsg = jsonObject.getString("msg");
                ToastUtil.ToastMessage(mActivity, errorMsg);
                return;
            }
            String decrypted = decryptResponseResult(result);
            JSONObject decryptedObj = new JSONObject(decrypted);
            sign = decryptedObj.getString("code_sign");
            timeout = decryptedObj.getString("timeout");
            // The countdown on the send button starts only after sign and timeout were both read
            // from the decrypted data.
            new CountDownTimerButton(sendCodeBtn).start();
            ToastUtil.ToastMessage(mActivity, mActivity.getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_email_send_success_tips")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads data.d and data.ts from the reply and decrypts d with a key built from ts alone: for a
     * ts of "123", the MD5 string of "123" is joined with itself and that doubled string goes
     * through StrUtil.getEvenStr to form the key.
     */
    public String decryptResponseResult(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        JSONObject dataObject = jsonObject.getJSONObject("data");
        String d = dataObject.getString("d");
        String ts = dataObject.getString("ts");
        String timestamp = MD5Provider.md5string(ts);
        String key = StrUtil.getEvenStr(timestamp + timestamp);
        String decryptResult = Encryption.decrypt(d, key);
        LmGameLogger.d("decrypt result: " + decryptResult);
        return decryptResult;
    }

    private void closeView() {
        // Removes the inflated layout from this view; the view itself stays in its parent.
        removeAllViews();
    }
}
