/*
 * A base dialog for agreement and permission prompts: it loads a landscape or portrait preview
 * layout, inserts a content layout named by the subclass into its container, and connects the OK
 * and Cancel buttons to both an external ClickCallback and overridable hooks. The constructor
 * reads the user-agreement and privacy URLs from an asset properties file. setLink turns the two
 * bracketed titles in a string into orange, non-underlined links that open those URLs through a
 * browser chooser. Subclasses supply the title, the container layout name and doEngine, which
 * onCreate runs after doBase, so the base views already exist by then.
 */
package fusion.lm.communal.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 公用的基础dialog
 */

@SuppressWarnings("JavaDoc")
public abstract class AuthBaseDialog extends Dialog {
    /**
     * Asset file name read by readProperties; its keys are the two constants below.
     */
    private static final String CONFIG_SDK = "lm_sdk_config";
    private static final String USER_PROTOL_URL = "userprotol";
    private static final String PRIVACY_PROTOL_URL = "privacyprotol";

    //内部活动
    protected Context mContext;

    //外部回调
    private ClickCallback clickCallback;

    //用户协议的地址
    protected String privacyprotol = "";
    /**
     * Both URLs start empty so that initConfig's both-empty check passes on first construction;
     * they become null if the config lacks the keys.
     */
    protected String userprotol = "";

    protected TextView tvTitle;
    protected TextView tvOk;
    protected TextView tvCancel;

    public AuthBaseDialog(Context context) {
        super(context, ResUtils.getInstance().getStyleResIDByName("lmgame_customDialog"));
        this.mContext = context;
        LmGameLogger.d("AuthBaseDialog init");
        initConfig(context);
    }

    public ClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once at creation and decides both the layout and the window width
        // below.
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        setContentView(findLayout(isLandscape ?
                "lmgame_sdk_permission_preview_land" : "lmgame_sdk_permission_preview_port"));
        setCanceledOnTouchOutside(false);
        // Back and outside touches cannot dismiss the dialog; only the button handlers act on it.
        setCancelable(false);
        // doBase must run before doEngine so subclasses can use tvTitle, tvOk, tvCancel and the
        // inflated container content.
        doBase();
        doEngine();
        Display d = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        if (isLandscape) {
            // Integer division runs before the multiply: a 1920-pixel-wide display gives 1920/4 =
            // 480, then 480*3 = 1440.
            p.width = d.getWidth() / 4 * 3;
            p.gravity = Gravity.BOTTOM | Gravity.CENTER;
        } else {
            p.gravity = Gravity.BOTTOM | Gravity.LEFT;
            p.width = d.getWidth();
        }
        getWindow().setAttributes(p);
    }

    /**
     * 用于执行基本的绑定操作
     */
    public void doBase() {
        // Both preview layouts must contain rl_container, tv_ok, tv_title and tv_cancel, or the
        // calls below fail on null.
        ViewGroup rlContainer = findViewById(findId("rl_container"));
        rlContainer.addView(View.inflate(mContext, findLayout(getContainerLayout()), null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        tvOk = findViewById(findId("tv_ok"));
        tvTitle = findViewById(findId("tv_title"));
        tvTitle.setText(getTitle());
        tvCancel = findViewById(findId("tv_cancel"));
        tvOk.setSelected(true);
        tvCancel.setSelected(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The external callback fires first, then the subclass hook; a null callback skips
                // only the first step.
                if (clickCallback != null) {
                    clickCallback.onClickCancel();
                }
                onClickCancel();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onClickOk();
                }
                onClickOk();
            }
        });
    }

    /**
     * 初始化引擎的相关配置
     */
    public abstract void doEngine();

    public abstract String getContainerLayout();

    public abstract String getTitle();

    /**
     * 关闭活动并退出进程
     */
    public void exit() {
        // With a non-Activity context this does nothing; otherwise it finishes the Activity and
        // then ends the whole process.
        if (mContext instanceof Activity) {
            ((Activity) mContext).finish();
            System.exit(0);
        }
    }

    @Override
    public void show() {
        // Shows for any non-Activity context, but skips showing while the owning Activity is
        // finishing.
        if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
            super.show();
        }
    }

    public void onClickCancel() {
    }

    /**
     * 继承类可选择重写
     */
    public void onClickOk() {

    }

    /**
     * 对两个关键的超文本链接进行操作
     *
     * @param tvContent  显示的view
     * @param showString 要显示的超文本链接
     */
    public SpannableString setLink(TextView tvContent, String showString) {
        SpannableString spannableString = new SpannableString(showString);
        // The offset +6 is the length of a four-character title plus its two brackets, so
        // showString must contain both bracketed titles; a missing title gives a start of -1,
        // which setSpan rejects.
        spannableString.setSpan(new URLSpanNoUnderline(userprotol), showString.indexOf("《用户协议》"), showString.indexOf("《用户协议》") + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new URLSpanNoUnderline(privacyprotol), showString.indexOf("《隐私政策》"), showString.indexOf("《隐私政策》") + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(spannableString);
        // The movement method is required for the link spans to receive clicks, and the
        // transparent highlight hides the press colour.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(Color.TRANSPARENT);
        return spannableString;
    }

    public int findId(String id) {
        return ResUtils.getInstance().getIdResByName(id);
    }

    public int findLayout(String id) {
        return ResUtils.getInstance().getLayoutResByName(id);
    }


    /**
     * Kept as an inner class so clicks can reach the outer mContext when opening the browser.
     */
    public class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            String url = getURL();
            LmGameLogger.i("url " + url);
            // A null or empty URL, for example when the config was missing, only gets logged on
            // click.
            if (!TextUtils.isEmpty(url))
                openBrowser(mContext, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#f59a23"));
        }
    }

    /**
     * 通过浏览器打开某链接
     *
     * @param context 上下文
     * @param url     待打开的链接
     */
    public void openBrowser(Context context, String url) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Checks that some activity handles the view intent before starting the chooser; with no
        // handler, a toast is shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context, "链接错误或无浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    public interface ClickCallback {
        void onClickOk();

        void onClickCancel();
    }

    /**
     * Empty implementations let callers override just one of the two callbacks.
     */
    public static class ClickCallbackAdapter implements ClickCallback {
        @Override
        public void onClickOk() {

        }

        @Override
        public void onClickCancel() {

        }
    }

    /**
     * 从lm_sdk_config中加载用户协议与隐私政策的地址
     */
    public void initConfig(Context context) {
        Properties p = readProperties(context);
        if (p == null) {
            Log.e("lmgame_sdk", "lm_sdk_config is null!");
            return;
        }
        // URLs are loaded only while both are still empty.
        if (TextUtils.isEmpty(userprotol) && TextUtils.isEmpty(privacyprotol)) {
            userprotol = p.getProperty(USER_PROTOL_URL);
            privacyprotol = p.getProperty(PRIVACY_PROTOL_URL);
            Log.e("lmgame_sdk", "lm_sdk_config config: userprotol: " + userprotol + ", privacyprotol: " + privacyprotol);
        }
    }

    /**
     * Returns null when the asset cannot be opened, which makes initConfig log an error and keep
     * the empty URLs.
     */
    private Properties readProperties(Context context) {
        Properties p = null;
        try {
            InputStream inputStream = context.getResources().getAssets().open(CONFIG_SDK);
            p = new Properties();
            p.load(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
    }

}
