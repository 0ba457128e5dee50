/*
 * Displays the privacy policy or the user agreement in a WebView dialog, picking the page and
 * title from the type string given at construction. createDialog() inflates the layout, reads the
 * URL from the shared init result, configures the WebView, then calls create() and show(). The
 * class also holds an unsubscribe flow. A confirm click posts the shared session id, decrypts the
 * reply with decryptResponseResult, clears the stored name and password, and persists the session
 * on a worker thread through syncSession. Touches at or beyond the window edges cancel the dialog.
 */
package cn.lm.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.apiAndCallback.ApiClient;
import cn.lm.sdk.db.UserDataBase;
import fusion.lm.communal.utils.various.ThreadManager;
import cn.lm.sdk.entry.Session;
import cn.lm.sdk.entry.UserInfo;
import cn.lm.sdk.http.HttpRequestManager;
import cn.lm.sdk.http.ResponseErrorListener;
import cn.lm.sdk.http.ResponseListener;
import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.encode.Encryption;
import cn.lm.sdk.util.FileUtil;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.StrUtil;
import cn.lm.sdk.util.ToastUtil;
import cn.lm.sdk.util.UserFileUtil;

import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.means.callback.ICommonCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ShowPolicyWebViewDialog
 * 展示隐私政策,用户协议
 */
public class ShowPolicyWebViewDialog extends Dialog implements View.OnClickListener {

    /**
     * Drives the switch in createDialog(): only "privacyPolicy" and "agreement" load a page, and
     * any other value leaves the WebView empty and the title as laid out. It must be non-null
     * there, because a switch on a null String throws NullPointerException.
     */
    private String mPolicyType = "";
    private TextView dialogCloseBtn;
    private TextView dialogCancelBtn;
    private TextView dialogConfirmBtn;

    private Context mContext;
    private View inflate;

    /**
     * Set only by createDialog(ICommonCallBack); after a successful unsubscribe reply it receives
     * onSuccess(0, "").
     */
    private ICommonCallBack mICommonCallBack;

    public ShowPolicyWebViewDialog(Context context, String policyType) {
        super(context, ResUtils.getInstance().getStyleResIDByName("jg_dialog_style"));
        this.mContext = context;
        this.mPolicyType = policyType;
    }

    /***
     * 初始化界面的确定和取消
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    /**
     * 创建dialog
     */
    public void createDialog(ICommonCallBack iCommonCallBack) {
        // This variant stores the callback and shows the layout with the window's current width;
        // it loads no page.
        mICommonCallBack = iCommonCallBack;

        inflate = LayoutInflater.from(mContext).inflate(ResUtils.getInstance().getLayoutResByName("lmsdk_policy_dialog"), null);
        setContentView(inflate);

        Window window = getWindow();
        window.setBackgroundDrawableResource(ResUtils.getInstance().getColorResIDByName("lm_transparent"));
        window.setAttributes(window.getAttributes());
        create();
        show();

    }

    /**
     * The window is widened to MATCH_PARENT before the views are looked up by name, and the page
     * and title are set before create() and show().
     */
    public void createDialog() {
        inflate = LayoutInflater.from(mContext).inflate(ResUtils.getInstance().getLayoutResByName("lmsdk_policy_dialog"), null);
        setContentView(inflate);

        Window window = getWindow();
        window.setBackgroundDrawableResource(ResUtils.getInstance().getColorResIDByName("lm_transparent"));
        final WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        TextView closeBtn = inflate.findViewById(ResourceUtil.getId(mContext, "pb_close_dialog_btn"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        TextView titleName = inflate.findViewById(ResourceUtil.getId(mContext, "pb_title_name"));
        WebView webView = inflate.findViewById(ResourceUtil.getId(mContext, "pb_webview_container"));
        switch (mPolicyType) {
            case "privacyPolicy":
                // CallbackResultService.initResult must already hold its URLs when the dialog
                // opens.
                webView.loadUrl(CallbackResultService.initResult.getPolicyUrl());
                titleName.setText(mContext.getString(ResourceUtil.getStringId(mContext, "jgov_string_privacy_protocal_title")));
                break;
            case "agreement":
                webView.loadUrl(CallbackResultService.initResult.getAgreementUrl());
                titleName.setText(mContext.getString(ResourceUtil.getStringId(mContext, "jgov_string_user_protocal_title")));
                break;
        }
        // Page text is drawn at 50 percent of the default size; scrollbars are hidden and the view
        // is painted white behind the page.
        webView.getSettings().setTextZoom(50);
        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.WHITE);
        create();
        show();
    }

    @Override
    public void onClick(View view) {
        if (dialogCloseBtn == view) {
            dismiss();
        } else if (dialogCancelBtn == view) {
            dismiss();
        } else if (dialogConfirmBtn == view) {
            // The dialog closes before the request, so later toasts go to mContext. The request is
            // sent only when the shared session id is non-empty; otherwise the click just
            // dismisses.
            dismiss();
            //判断是否绑定了账号
            if (!TextUtils.isEmpty(CallbackResultService.mSession.sessionId)) {
                //注销操作
                HttpRequestManager.getInstance().submitStringHttpRequest(HttpRequestManager.EMETHOD.POST,
                        ApiClient.getInstance(mContext).unsubscribeAccount(CallbackResultService.mSession.sessionId)
                        , null, new ResponseListener<String>() {
                            @Override
                            public void onResponse(String result) {
                                try {
                                    JSONObject data = new JSONObject(result);
                                    // The reply is read as {"code":..., "msg":..., "data":{...}};
                                    // a missing key throws and ends in the conversion-failure
                                    // toast below.
                                    int code = data.getInt("code");
                                    String msg = data.getString("msg");
                                    if (code == 0) {
                                        String resultStr = decryptResponseResult(result);
                                        JSONObject userObj = new JSONObject(resultStr);
                                        String isLogin = userObj.getString("is_login");
                                        ToastUtil.ToastMessage(mContext, mContext.getString(ResourceUtil.getStringId(mContext, "jgov_string_user_unsubscribe_success")));
                                        // The shared session object is cleared in place, so every
                                        // reader of CallbackResultService.mSession sees the empty
                                        // name and password before syncSession writes them out.
                                        CallbackResultService.mSession.userName = "";
                                        CallbackResultService.mSession.password = "";
                                        syncSession(CallbackResultService.mSession);
                                        mICommonCallBack.onSuccess(0, "");

                                    } else {
                                        ToastUtil.ToastMessage(mContext, msg);
                                    }
                                } catch (Exception e) {
                                    // Any parse or decrypt exception lands here, and the callback
                                    // then gets no result.
                                    ToastUtil.ToastMessage(mContext,
                                            mContext.getString(
                                                    ResourceUtil.getStringId(mContext, "jgov_string_user_json_transition_fail")));
                                }
                            }
                        }, new ResponseErrorListener() {
                            @Override
                            public void onErrorResponse(Exception error) {
                                ToastUtil.ToastMessage(mContext, error.getMessage());
                            }
                        });
            }
        }
    }


    /***
     * 线程运行，把session信息同步到数据库中
     * @param session
     */
    public void syncSession(final Session session) {
        // Runs on a ThreadManager worker, so this returns before anything is written. The file is
        // saved first, then UserDataBase.update.
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserDataBase user = UserDataBase.getInstance(mContext);

                //将登陆信息更新到sdcard保存
                saveUserDataSdcard(session);

                //保存到数据库
                user.update(session);
            }
        });
    }

    /**
     * 更新保存玩家信息到文件
     */
    private void saveUserDataSdcard(Session session) {
        // With external storage unmounted, the file step is skipped and only the database update
        // in syncSession applies.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        UserInfo userInfo = new UserInfo(session.userName, session.password);
        userInfo.setMode(session.mode);

        String fileName = FileUtil.INFO_DIR + "USER.DAT";

        LmGameLogger.d("保存到=" + fileName);
        UserFileUtil.getInstance(fileName).saveUser(userInfo, mContext);
    }


    /**
     * The key comes from the reply's "ts": MD5Provider.md5string(ts) is joined to itself and
     * passed to StrUtil.getEvenStr, and that key decrypts "data"."d" via Encryption.decrypt. For
     * ts "123" the string given to getEvenStr is md5("123") twice in a row. A missing "data", "d"
     * or "ts" throws JSONException.
     */
    public String decryptResponseResult(String data) throws JSONException {
        JSONObject response = new JSONObject(data);
        JSONObject d = response.getJSONObject("data");
        String encrypted = d.getString("d");
        String ts = d.getString("ts");
        String tsMD5 = MD5Provider.md5string(ts);
        String key = StrUtil.getEvenStr(tsMD5 + tsMD5);
        String result = Encryption.decrypt(encrypted, key);
        LmGameLogger.d("decrypt result: " + result);
        return result;
    }


    /**
     * Dialog receives only touches no view consumed. A touch judged outside cancels the dialog and
     * returns true; any other touch returns false for default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window window = getWindow();
        if (window == null) {
            return false;
        }
        View decorView = window.getDecorView();
        if (isShowing()) {
            if (shouldCloseOnTouch(event, decorView)) {
                cancel();
                return true;
            }
        }
        return false;
    }

    /**
     * Truncated coordinates are tested against the decor size, with zero counted as outside. In a
     * 600 by 400 decor, (650, 100) returns true by x > 600, (0, 50) returns true by x <= 0, and
     * (300, 200) returns false.
     */
    private boolean shouldCloseOnTouch(MotionEvent event, View decorView) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (x <= 0 || y <= 0 || x > decorView.getWidth() || y > decorView.getHeight()) {
            return true;
        }
        return false;
    }
}
