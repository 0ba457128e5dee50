/*
 * Builds and animates a sliding user-center panel that sits on top of the game's activity content
 * view. getInstance or create makes the panel, setMenuView inflates the layout, fills it from the
 * shared login session in CallbackResultService and attaches the panel, and show and dismiss then
 * slide it in and out through a Scroller driven by computeScroll. Buttons on the panel lead to
 * account binding, password change, policy dialogs, account deletion and logout; logout ends with
 * a "cn.lm.change.user" broadcast. The constructor also installs a process-wide SdkCallBack so
 * that third-party bind results come back here. dismiss clears the static instance, so the next
 * getInstance builds a new panel.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.LoginActivity;
import cn.lm.sdk.ui.BaseHintDialog;
import cn.lm.sdk.ui.apple.AppleUtils;
import cn.lm.sdk.ui.dialog.BindAccountDialog;
import cn.lm.sdk.ui.dialog.FloatEmailBindAccountDialog;
import cn.lm.sdk.ui.dialog.ShowPolicyWebViewDialog;
import cn.lm.sdk.ui.dialog.UnsubscribeDialog;
import cn.lm.sdk.ui.dialog.WarmingAlterDialog;
import cn.lm.sdk.ui.facebook.FaceBookActivity;
import cn.lm.sdk.ui.facebook.FaceBookUtils;
import cn.lm.sdk.ui.google.GoogleActivity;
import cn.lm.sdk.ui.google.GoogleUtils;
import cn.lm.sdk.util.DialogHelper;
import cn.lm.sdk.util.ResourceUtil;
import cn.lm.sdk.util.ScreenInfoUtils;
import cn.lm.sdk.util.ScreenOrientationUtil;
import cn.lm.sdk.util.SpUtils;
import cn.lm.sdk.util.ToastUtil;
import fusion.lm.communal.utils.various.WebSettingsUtils;

import fusion.lm.communal.JGCallbackManager;
import fusion.lm.communal.SdkCallBack;
import fusion.lm.communal.utils.TimeValidation;
import fusion.lm.communal.utils.ThirdHelper;
import fusion.lm.communal.utils.various.AppInfo;
import fusion.lm.communal.utils.various.LmGameLogger;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;
import fusion.lm.means.callback.ICommonCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A RelativeLayout that holds the inflated menu and scrolls its own content to hide or reveal it;
 * setMenuView must run before show, dismiss or computeScroll, because they use mSlideView and
 * mMaskLayer.
 */
public class FloatSlideNativeView extends RelativeLayout {

    public static String webViewUrl;
    /**
     * Message codes for the handler. Only HANDLER_GO_LOGOUT has a branch there, but dismiss
     * removes all three.
     */
    private static final int HANDLER_INIT_VIEW = 1;
    private static final int HANDLER_GO_LOGOUT = 2;
    private static final int HANDLER_GO_CONTACT = 3;
    /**
     * Singleton slot. getInstance fills it and dismiss resets it to null.
     */
    private static FloatSlideNativeView instance = null;

    /**
     * Chooses the initial off-screen offset, the gravity in the content view and the scroll sign
     * that show and dismiss use.
     */
    public enum Position {
        LEFT, RIGHT, UP
    }

    private View mMenuView;
    /**
     * Mask found in the inflated layout under the id "mongolian". show makes it visible, dismiss
     * hides it, and tapping it closes the panel.
     */
    Mongolian mMaskLayer = null;
    /**
     * Sliding container inside the inflated layout. Its layout params are resized for the
     * orientation in setMenuView, showView and computeScroll.
     */
    LinearLayout mSlideView = null;

    private Scroller mScroller = null;
    /**
     * Horizontal travel of the slide. In landscape init sets it to 3/5 of the screen width, and
     * the post in setMenuView later replaces it with the measured width of the inflated menu.
     */
    private int mMenuWidth = 0;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Vertical travel for UP. Only init in portrait sets it (to the full screen height), so it
     * stays 0 in landscape.
     */
    private int mMenuHeight = 0;

    /**
     * True while the Scroller is still running. show and dismiss test it so that a reversal during
     * an animation is still allowed.
     */
    private boolean mIsMoving = false;
    private boolean mShow = false;

    private Context mContext;
    /**
     * Scroll animation length in milliseconds, passed to every startScroll.
     */
    private int mDuration = 600;
    private Position mPosition = Position.LEFT;

    private View mMaskView;
    /**
     * Set at the end of setMenuView and cleared by dismiss; isCreate reports it.
     */
    private boolean mIsCreate = false;

    private TextView accountMsg;
    private TextView unSubscribeAccount;
    private TextView mUserId;
    private TextView userProtocol;
    private Button modifyPswBtn;
    private Button bindAccountBtn;
    private TextView privacyProtocol;
    private Button logoutBtn;
    private ImageView floatViewPic;
    private Activity mActivity;

    private FloatCloseClick mFloatCloseClick = null;

    private LinearLayout rootView;
    private TextView serverCenterHelp;
    private int flag = 0;

    private String account_personal_url;
    private WebView webView;

    /**
     * Handles only HANDLER_GO_LOGOUT, by showing a two-button confirm dialog. It returns true for
     * every message, so no message falls through to another handler.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == HANDLER_GO_LOGOUT) {
                final BaseHintDialog baseHintDialog = new BaseHintDialog(mActivity);
                baseHintDialog.setTitle("切换账号提示");
                baseHintDialog.setContent("请确认是否退出当前角色\n使用其他账号登录游戏");
                baseHintDialog.showBottomAction();
                baseHintDialog.setBottomActionClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first listener only closes the prompt and leaves the session as it
                        // is.
                        baseHintDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm path: clears the login flag, hides the floating ball, steps the
                        // web view back if one was set up, then broadcasts the user-change action
                        // and closes the panel.
                        CallbackResultService.isLogin = false;
                        FlyingBall.getInstance().disappear();
                        baseHintDialog.dismiss();
                        if (webView != null) {
                            webView.goBack();
                        }
                        // The stored flag is copied into "phoneLoginAuth" only when it is true. A
                        // false value leaves the existing "phoneLoginAuth" entry unchanged.
                        boolean isPhoneLoginAuth = SpUtils.getBooleanValue(mActivity, "isPhoneLoginAuth");
                        if (isPhoneLoginAuth) {
                            SpUtils.setBooleanValue(mActivity, "phoneLoginAuth", true);
                        }
                        Intent intent = new Intent();
                        intent.setAction("cn.lm.change.user");
                        mActivity.sendBroadcast(intent);
                        dismiss();
                    }
                });
                baseHintDialog.show();
            }
            return true;
        }
    });



    /**
     * Every constructor ends here, so each new panel runs init and then replaces the global
     * SdkCallBack. As a result only the most recently built panel receives callbacks.
     */
    public FloatSlideNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        setSdkCallback(new SdkCallBack() {
            @Override
            public void callback(int code, String response) {
                // 9010972 and 9050572 are the callBackCode extras this class puts on its Facebook
                // and Google intents, so the results of those activities come back through this
                // switch. On a successful bind the header is rebuilt for the new session mode.
                // 9050570 closes the loading dialog, and any other code is ignored.
                switch (code) {
                    case 9010972:
                        LmGameLogger.e("开始绑定facebook 账号");
                        FaceBookUtils.getInstance().bindfaceBookInter(mActivity, ThirdHelper.getInstance().getIdToken(),
                                ThirdHelper.getInstance().getThirdUserId(), new ICommonCallBack() {
                                    @Override
                                    public void onSuccess(int code, String data) {
                                        setMenuViewClickListener();
                                    }

                                    @Override
                                    public void onFailed(int code, String data) {
                                    }
                                });
                        break;
                    case 9050572:
                        LmGameLogger.e("开始绑定google 账号");
                        GoogleUtils.getInstance().bindGoogleInter(mActivity, ThirdHelper.getInstance().getIdToken(), new ICommonCallBack() {
                            @Override
                            public void onSuccess(int code, String data) {
                                setMenuViewClickListener();
                            }

                            @Override
                            public void onFailed(int code, String data) {
                            }
                        });
                        break;
                    case 9050570:
                        dismissLoading();
                        break;
                }
            }
        });
    }

    /**
     * Delegates to the three-argument constructor, so init and the callback registration still
     * run.
     */
    public FloatSlideNativeView(Context context) {
        this(context, null);
    }

    public FloatSlideNativeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Double-checked lazy creation. The context must be an Activity because create casts it.
     * Landscape picks LEFT and portrait picks UP. Once an instance exists, later calls return it
     * whatever context they pass, until dismiss clears it.
     */
    public static FloatSlideNativeView getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatSlideNativeView.class) {
                if (instance == null) {
                    if (!ScreenOrientationUtil.isVerticalScreen(context)) {
                        instance = create((Activity) context, Position.LEFT);
                    } else {
                        instance = create((Activity) context, Position.UP);

                    }
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the default LEFT position.
     */
    public static FloatSlideNativeView create(Activity activity) {
        return new FloatSlideNativeView(activity);
    }

    /**
     * The position is set after construction. This works because init never reads mPosition; only
     * setMenuView, show and dismiss do.
     */
    public static FloatSlideNativeView create(Activity activity, Position position) {
        FloatSlideNativeView panel = new FloatSlideNativeView(activity);
        panel.mPosition = position;
        return panel;
    }

    /**
     * Records screen size and the initial menu size. The context is cast to Activity, so any other
     * context type throws ClassCastException.
     */
    private void init(Context _context) {
        mContext = _context;
        // A software layer makes the view draw without hardware acceleration.
        // FOCUS_AFTER_DESCENDANTS lets child inputs such as text fields take focus before the
        // panel itself.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setFocusable(true);
        mScroller = new Scroller(_context);
        mScreenWidth = ScreenInfoUtils.getScreenWidthAndHeight(_context)[0];
        mScreenHeight = ScreenInfoUtils.getScreenWidthAndHeight(_context)[1];

        if (!ScreenOrientationUtil.isVerticalScreen(_context)) {
            // Integer division happens before the multiply. A width of 2340 gives 468 * 3 = 1404,
            // and 2341 also gives 1404.
            mMenuWidth = mScreenWidth / 5 * 3;
        } else {
            mMenuHeight = mScreenHeight;
        }

        mActivity = (Activity) _context;
    }

    /**
     * Adds a hidden, clickable mask view to the first child of the content root, reusing that
     * child's layout params. A tap on it while the panel is shown hides the keyboard, reports type
     * 1 to the close listener and dismisses the panel.
     */
    private void attachToContentView(Activity activity) {
        mActivity = activity;
        final ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        LmGameLogger.d("attachToContentView contentView=" + contentView.getChildCount());
        mMaskView = new View(activity);
        mMaskView.setBackgroundColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "slideview_transparent")));
        contentView.addView(mMaskView, contentView.getLayoutParams());
        LmGameLogger.d("attachToContentView mMaskView contentView=" + contentView.getChildCount());
        mMaskView.setVisibility(View.GONE);
        mMaskView.setClickable(true);
        mMaskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LmGameLogger.d("mMaskView onClick");
                if (isShow()) {
                    LmGameLogger.d("mMaskView isShow onClick");
                    AppInfo.getInstance().hideInput(mActivity);
                    if (mFloatCloseClick != null)
                        mFloatCloseClick.onClick(1);
                    dismiss();
                }
            }
        });

    }

    /**
     * Builder-style setter. The listener is called with type 1 when a mask tap closes the panel.
     */
    public FloatSlideNativeView addFloatMenuCloseClick(FloatCloseClick floatCloseClick) {
        mFloatCloseClick = floatCloseClick;
        return this;
    }

    /**
     * Must run after setMenuView, since mSlideView is assigned there. The post in setMenuView can
     * later overwrite mMenuWidth with the measured width, and in landscape computeScroll resets
     * the slide width to 3/5 of the screen on each pass.
     */
    public FloatSlideNativeView setMenuWidth(int width) {
        RelativeLayout.LayoutParams slideParams = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
        slideParams.width = width;
        mMenuWidth = width;
        mSlideView.setLayoutParams(slideParams);
        return this;
    }

    public interface FloatCloseClick {
        void onClick(int type);
    }

    /**
     * Stores the callback in a static field, so it replaces whatever callback any earlier panel or
     * caller registered.
     */
    public static void setSdkCallback(SdkCallBack sdkcallback) {
        JGCallbackManager.sdkCallBack = sdkcallback;
    }

    /**
     * Main build step, to be called once per panel before show. It inflates the layout named
     * viewName, wires the widgets from the current session, sizes the slide, hooks the mask, adds
     * the menu, queues the hidden start offset, inserts this panel into the activity content view
     * and sets its gravity and margins.
     */
    public FloatSlideNativeView setMenuView(String viewName) {
        LmGameLogger.d("setMenuView");
        initView();
        mMenuView = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, viewName), null);
        mSlideView = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_slide_native_view"));
        rootView = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_user_center_root_view"));
        setCallBackListener();
        setMenuViewClickListener();
        updateMenuView();

        // In landscape the slide takes mMenuWidth. In portrait it takes the full width and half
        // the height, so 1080x2340 gives a 1080x1170 slide.
        LayoutParams slideParams = (LayoutParams) mSlideView.getLayoutParams();
        if (!ScreenOrientationUtil.isVerticalScreen(mContext)) {
            slideParams.width = mMenuWidth;
        } else {
            slideParams.width = mScreenWidth;
            slideParams.height = mScreenHeight / 2;
        }
        mSlideView.setLayoutParams(slideParams);
        mMaskLayer = mMenuView.findViewById(ResourceUtil.getId(mActivity, "mongolian"));
        // Same close sequence as the mask in attachToContentView: hide the keyboard, report type 1
        // and dismiss, and only while the panel is shown.
        mMaskLayer.setMaskClickListener(new Mongolian.OnMaskClickListener() {
            @Override
            public void onMaskClick() {
                LmGameLogger.d("mMonggoView onClick");
                if (isShow()) {
                    LmGameLogger.d("mMonggoView isShow onClick");
                    AppInfo.getInstance().hideInput(mActivity);
                    if (mFloatCloseClick != null)
                        mFloatCloseClick.onClick(1);
                    dismiss();
                }
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mMenuView, params);
        // Posted so that it runs after layout, when getWidth returns the measured size. Each case
        // then scrolls the content out of the visible area so that show can animate it back to
        // offset 0. A positive x moves content to the left and a negative x to the right. UP
        // shifts x by the screen height, which in portrait is at least the width.
        mMenuView.post(new Runnable() {
            @Override
            public void run() {
                mMenuWidth = mMenuView.getWidth();
                switch (mPosition) {
                    case LEFT:
                        scrollTo(mScreenWidth, 0);
                        break;
                    case RIGHT:
                        scrollTo(-mScreenWidth, 0);
                        break;
                    case UP:
                        scrollTo(mScreenHeight, 0);
                        break;

                    default:
                        break;
                }
            }
        });
        // add float view to the activity content view
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        // With only the game root present, the panel is simply appended. Otherwise every child
        // above index 1 is removed, scanning from the end so that the indices not yet visited do
        // not shift. For example, with 4 children indices 3 and 2 go, and the new panel becomes
        // index 2.
        if (contentView.getChildCount() == 1) {
            contentView.addView(this);
        } else {
            // Index 1 is the ball (FlyingBallNativeView.attachTo); earlier panels above it go.
            int childCount = contentView.getChildCount();
            for (int i = childCount - 1; i > 1; i--) {
                contentView.removeView(contentView.getChildAt(i));
            }
            contentView.addView(this);
        }

        // The cast works because the panel was just added to the content root, which is a
        // FrameLayout. LEFT and UP pin it to the left edge, RIGHT to the right edge.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        switch (mPosition) {
            case LEFT:
            case UP:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.leftMargin = 0;
                break;
            case RIGHT:
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.rightMargin = 0;
                break;
        }
        // Pushes the panel below the status bar when the window has a title view or a translucent
        // status bar.
        TextView titleView = mActivity.findViewById(android.R.id.title);
        if (titleView != null) {
            layoutParams.topMargin = ScreenInfoUtils.getStatusBarHeight(mActivity);
        }
        // Masks out the single flag bit. The result equals FLAG_TRANSLUCENT_STATUS only when that
        // bit is set on the window. This local shadows the flag field.
        int flag = mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (flag == WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) {
            layoutParams.topMargin = ScreenInfoUtils.getStatusBarHeight(mActivity);
        }
        this.setLayoutParams(layoutParams);

        mIsCreate = true;
        return this;
    }

    private void setCallBackListener() {
    }

    /**
     * Can be called again at any time to refresh the header after a bind. It reads
     * CallbackResultService.mSession.mode to choose the logo, account text and which of the
     * password and bind buttons to show. A mode outside 0 to 4 leaves those header widgets
     * untouched, while the user ID, policy links, logout and delete-account listeners below are
     * always rewired.
     */
    private void setMenuViewClickListener() {
        //显示用户中心和切换用户
        accountMsg = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_username"));
        switch (CallbackResultService.mSession.mode) {
            //游客
            case 0:
                floatViewPic = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_float_view_pic"));
                floatViewPic.setImageResource(ResourceUtil.getDrawableId(mActivity, "jgov_float_view_user_center_visitor_logo"));

                // Formats the account string with the nickname and colors it black from index 4 to
                // the end of the nickname. For example, a nickname found at index 6 with length 5
                // gives a span from 4 to 11.
                String tips = getContext().getString(ResourceUtil.getStringId(mActivity, "jgov_string_account_msg"), CallbackResultService.mSession.nickName);
                int position = tips.indexOf(CallbackResultService.mSession.nickName);
                SpannableString spannable = new SpannableString(tips);
                spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 4, position + CallbackResultService.mSession.nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                accountMsg.setText(spannable);
                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.INVISIBLE);
                bindAccountBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_bind_account"));
                bindAccountBtn.setVisibility(View.VISIBLE);
                // Bind choices returned by BindAccountDialog: 0 opens the email bind dialog, which
                // refreshes this header on success. 1 starts the Facebook activity, and 2 starts
                // the Google activity with the client id read from the manifest meta
                // "GG_Client_Id". The third-party results return through the constructor's
                // SdkCallBack.
                bindAccountBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BindAccountDialog bindAccountDialog = new BindAccountDialog(mActivity);
                        bindAccountDialog.createDialog(new ICommonCallBack() {
                            @Override
                            public void onSuccess(int code, String data) {
                                switch (code) {
                                    case 0:
                                        FloatEmailBindAccountDialog floatEmailBindAccountDialog = new FloatEmailBindAccountDialog(mActivity, new ICommonCallBack() {
                                            @Override
                                            public void onSuccess(int code, String data) {
                                                setMenuViewClickListener();
                                            }
                                            @Override
                                            public void onFailed(int code, String data) {
                                            }
                                        });
                                        floatEmailBindAccountDialog.createDialog();
                                        break;
                                    case 1:
                                        LmGameLogger.e("用户中心facebook 绑定");
                                        Intent faceBookIntent = new Intent(mActivity, FaceBookActivity.class);
                                        faceBookIntent.putExtra("callBackCode", 9010972);
                                        mActivity.startActivity(faceBookIntent);
                                        break;
                                    case 2:
                                        LmGameLogger.e("用户中心google 绑定");
                                        Intent googleIntent = new Intent(mActivity, GoogleActivity.class);
                                        String clientId = ManifestUtil.getMetaMsg(mActivity, "GG_Client_Id");
                                        googleIntent.putExtra("clientId", clientId);
                                        googleIntent.putExtra("callBackCode", 9050572);
                                        mActivity.startActivity(googleIntent);
                                        break;
                                }
                            }

                            @Override
                            public void onFailed(int code, String data) {
                            }
                        });
                    }
                });
                break;
            case 1:
                floatViewPic = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_float_view_pic"));
                floatViewPic.setImageResource(ResourceUtil.getDrawableId(mActivity, "jgov_float_view_user_center_email_logo"));

                String tips1 = getContext().getString(ResourceUtil.getStringId(mActivity, "jgov_string_account_msg"), CallbackResultService.mSession.nickName);
                int position1 = tips1.indexOf(CallbackResultService.mSession.nickName);
                SpannableString spannable1 = new SpannableString(tips1);
                spannable1.setSpan(new ForegroundColorSpan(Color.BLACK), 4, position1 + CallbackResultService.mSession.nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                accountMsg.setText(spannable1);
                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                // In mode 1 the password button swaps in a FloatModifyPwdByCodeView through
                // showView, and the bind button is hidden.
                modifyPswBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FloatModifyPwdByCodeView floatModifyPwdByCodeView =
                                new FloatModifyPwdByCodeView(mActivity);
                        showView(floatModifyPwdByCodeView);
                    }
                });

                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.VISIBLE);
                bindAccountBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_bind_account"));
                bindAccountBtn.setVisibility(View.INVISIBLE);
                break;
            case 2:
                floatViewPic = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_float_view_pic"));
                floatViewPic.setImageResource(ResourceUtil.getDrawableId(mActivity, "jgov_float_view_user_center_google_logo"));

                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.INVISIBLE);
                String tips2 = getContext().getString(ResourceUtil.getStringId(mActivity, "jgov_string_account_msg"), CallbackResultService.mSession.nickName);
                int position2 = tips2.indexOf(CallbackResultService.mSession.nickName);
                SpannableString spannable2 = new SpannableString(tips2);
                spannable2.setSpan("", 0, position2 + CallbackResultService.mSession.nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                accountMsg.setText(spannable2);
                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.INVISIBLE);
                bindAccountBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_bind_account"));
                bindAccountBtn.setVisibility(View.INVISIBLE);
                break;
            case 3:
                floatViewPic = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_float_view_pic"));
                floatViewPic.setImageResource(ResourceUtil.getDrawableId(mActivity, "jgov_float_view_user_center_facebook_logo"));

                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.INVISIBLE);
                String tips3 = getContext().getString(ResourceUtil.getStringId(mActivity, "jgov_string_account_msg"), CallbackResultService.mSession.nickName);
                int position3 = tips3.indexOf(CallbackResultService.mSession.nickName);
                SpannableString spannable3 = new SpannableString(tips3);
                spannable3.setSpan("", 0, position3 + CallbackResultService.mSession.nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                accountMsg.setText(spannable3);
                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.INVISIBLE);
                bindAccountBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_bind_account"));
                bindAccountBtn.setVisibility(View.INVISIBLE);
                break;
            case 4:
                floatViewPic = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_float_view_pic"));
                floatViewPic.setImageResource(ResourceUtil.getDrawableId(mActivity, "jgov_float_view_user_center_apple_logo"));

                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.INVISIBLE);
                String tips4 = getContext().getString(ResourceUtil.getStringId(mActivity, "jgov_string_account_msg"), CallbackResultService.mSession.nickName);
                int position4 = tips4.indexOf(CallbackResultService.mSession.nickName);
                SpannableString spannable4 = new SpannableString(tips4);
                spannable4.setSpan("", 0, position4 + CallbackResultService.mSession.nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                accountMsg.setText(spannable4);
                modifyPswBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_get_code"));
                modifyPswBtn.setVisibility(View.INVISIBLE);
                bindAccountBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jg_bind_account"));
                bindAccountBtn.setVisibility(View.INVISIBLE);
                break;
        }


        // The ID line is filled only when sessionId is non-empty; otherwise it keeps whatever text
        // it already shows. The black span starts at index 4 and ends after the session id.
        mUserId = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_register_account_id"));
        if(!TextUtils.isEmpty(CallbackResultService.mSession.sessionId)){
            String idTips = getContext().getString(ResourceUtil.getStringId(mActivity, "jgov_string_user_id_msg"), CallbackResultService.mSession.sessionId);
            int idPosition = idTips.indexOf(CallbackResultService.mSession.sessionId);
            SpannableString idSpannable = new SpannableString(idTips);
            idSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 4, idPosition + CallbackResultService.mSession.sessionId.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mUserId.setText(idSpannable);
        }

        userProtocol = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jgov_center_user_protol"));
        userProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement dialog only when init results exist and carry a non-empty
                // agreement URL, and records log entry 7 first. Otherwise it shows a toast.
                if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getAgreementUrl())) {
                    LoginActivity.recordLog(mActivity, 7);
                    ShowPolicyWebViewDialog showPolicyWebViewDialog = new ShowPolicyWebViewDialog(mActivity, "agreement");
                    showPolicyWebViewDialog.createDialog();
                } else {
                    ToastUtil.ToastMessage(mActivity, "获取网络协议失败");
                }
            }
        });

        privacyProtocol = mMenuView.findViewById(ResourceUtil.getId(mActivity, "jgov_center_privacy_protol"));
        privacyProtocol.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check for the privacy dialog, using the policy URL and no log record.
                if (CallbackResultService.initResult != null && !TextUtils.isEmpty(CallbackResultService.initResult.getPolicyUrl())) {
                    ShowPolicyWebViewDialog showPolicyWebViewDialog = new ShowPolicyWebViewDialog(mActivity, "privacyPolicy");
                    showPolicyWebViewDialog.createDialog();
                } else {
                    ToastUtil.ToastMessage(mActivity, "获取隐私协议失败");
                }
            }
        });

        logoutBtn = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_switch_account_btn"));
        logoutBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mode 0 logout first shows a warning dialog. Its success branch runs the same
                // bind flow as the bind button, and its failure branch opens the delete-account
                // dialog, whose success logs out. Any other mode logs out at once.
                if (CallbackResultService.mSession.mode == 0) {
                    WarmingAlterDialog warmingAlterDialog = new WarmingAlterDialog(mActivity);
                    warmingAlterDialog.createDialog(new ICommonCallBack() {
                        @Override
                        public void onSuccess(int code, String data) {
                            //绑定账号
                            BindAccountDialog bindAccountDialog = new BindAccountDialog(mActivity);
                            bindAccountDialog.createDialog(new ICommonCallBack() {
                                @Override
                                public void onSuccess(int code, String data) {
                                    switch (code) {
                                        case 0:
                                            FloatEmailBindAccountDialog floatEmailBindAccountDialog = new FloatEmailBindAccountDialog(mActivity, new ICommonCallBack() {
                                                @Override
                                                public void onSuccess(int code, String data) {
                                                    setMenuViewClickListener();
                                                }

                                                @Override
                                                public void onFailed(int code, String data) {
                                                }
                                            });
                                            floatEmailBindAccountDialog.createDialog();
                                            break;
                                        case 1:
                                            LmGameLogger.e("用户中心facebook 绑定");
                                            Intent faceBookIntent = new Intent(mActivity, FaceBookActivity.class);
                                            faceBookIntent.putExtra("callBackCode", 9010972);
                                            mActivity.startActivity(faceBookIntent);
                                            break;
                                        case 2:
                                            LmGameLogger.e("用户中心google 绑定");
                                            Intent googleIntent = new Intent(mActivity, GoogleActivity.class);
                                            String clientId = ManifestUtil.getMetaMsg(mActivity, "GG_Client_Id");
                                            googleIntent.putExtra("clientId", clientId);
                                            googleIntent.putExtra("callBackCode", 9050572);
                                            mActivity.startActivity(googleIntent);
                                            break;
                                    }
                                }

                                @Override
                                public void onFailed(int code, String data) {
                                }
                            });

                        }

                        @Override
                        public void onFailed(int code, String data) {
                            UnsubscribeDialog unsubscribeDialog = new UnsubscribeDialog(mActivity);
                            unsubscribeDialog.createDialog(new ICommonCallBack() {
                                @Override
                                public void onSuccess(int code, String data) {
                                    CallbackResultService.isLogin = false;
                                    FlyingBall.getInstance().disappear();
                                    Intent intent = new Intent();
                                    intent.setAction("cn.lm.change.user");
                                    mActivity.sendBroadcast(intent);
                                    dismiss();
                                }

                                @Override
                                public void onFailed(int code, String data) {
                                }
                            });

                        }
                    });
                } else {
                    // Logout order: clear the login flag, hide the floating ball, reset the
                    // Google, Facebook and Apple login state, broadcast "cn.lm.change.user", then
                    // close the panel.
                    CallbackResultService.isLogin = false;
                    FlyingBall.getInstance().disappear();
                    //重置第三方登录SDK状态
                    GoogleUtils.getInstance().logoutUnbindGoogleLogin();
                    FaceBookUtils.getInstance().logoutUnbindFaceBookLogin();
                    AppleUtils.getInstance().logoutAppleLogin();
                    Intent intent = new Intent();
                    intent.setAction("cn.lm.change.user");
                    mActivity.sendBroadcast(intent);
                    dismiss();
                }
            }
        });

        unSubscribeAccount = mMenuView.findViewById(ResourceUtil.getId(mActivity, "pb_account_username_unsubscribe"));
        unSubscribeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early, opening nothing, when TimeValidation.timeValidation() returns
                // true.
                if (TimeValidation.timeValidation()) return;
                UnsubscribeDialog unsubscribeDialog = new UnsubscribeDialog(mActivity);
                unsubscribeDialog.createDialog(new ICommonCallBack() {
                    @Override
                    public void onSuccess(int code, String data) {
                        // After a confirmed deletion the same logout broadcast and dismiss run as
                        // in the normal logout path.
                        CallbackResultService.isLogin = false;
                        FlyingBall.getInstance().disappear();
                        Intent intent = new Intent();
                        intent.setAction("cn.lm.change.user");
                        mActivity.sendBroadcast(intent);
                        dismiss();
                    }

                    @Override
                    public void onFailed(int code, String data) {
                    }
                });
            }
        });

    }


    /**
     * TextUtils.equals treats two nulls as equal. A null process name from getProcessName against
     * a non-null application process name therefore gives false.
     */
    public static boolean inMainProcess(Context context) {
        String mainProcessName = context.getApplicationInfo().processName;
        String processName = getProcessName();
        return TextUtils.equals(mainProcessName, processName);
    }


    /**
     * /proc/<pid>/cmdline holds the process name followed by NUL bytes. trim strips those because
     * they are at or below the space character, so "name\0" becomes "name". An IOException yields
     * null, and the reader is closed on every path.
     */
    public static String getProcessName() {
        BufferedReader reader = null;
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine().trim();
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void updateMenuView() {
    }

    public void initView() {
    }

    /**
     * Consumes ACTION_DOWN while the panel is shown, so the gesture stops here instead of reaching
     * the game views underneath. When the panel is hidden, every event goes to the default
     * handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isShow()) {
                    return true;
                }
                break;


        }
        return super.onTouchEvent(event);
    }

    /**
     * Skips the call only when the panel is already shown and at rest. During a dismiss animation
     * it reverses. LEFT scrolls x from mMenuWidth to 0 (for example 1404 to 0), RIGHT from
     * -mMenuWidth to 0, and UP from -mMenuHeight to 0.
     */
    public void show() {
        if (isShow() && !mIsMoving) {
            return;
        }
        LmGameLogger.d("显示侧滑菜单View " + mMenuWidth);
        switch (mPosition) {
            case LEFT:
                startScroll(mMenuWidth, -mMenuWidth, mDuration);
                break;
            case RIGHT:
                startScroll(-mMenuWidth, mMenuWidth, mDuration);
                break;
            case UP:
                startScroll(-mMenuHeight, mMenuHeight, mDuration);
                break;

            default:
                break;
        }
        switchMaskView(true);
        mShow = true;
    }

    /**
     * Needs mMaskLayer, which setMenuView assigns.
     */
    private void switchMaskView(boolean bShow) {
        if (bShow) {
            mMaskLayer.setVisibility(View.VISIBLE);
        } else {
            mMaskLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls from the current offset by the menu size in the hiding direction. For LEFT at
     * scrollX 0 with width 1404 it ends at 1404; for UP at scrollY 0 with height 2340 it ends at
     * -2340. It then drops the handler for good, marks the panel as not created and clears the
     * singleton. The view itself is not removed here.
     */
    public void dismiss() {
        if (!isShow() && !mIsMoving) {
            return;
        }
        switch (mPosition) {
            case LEFT:
                startScroll(getScrollX(), mMenuWidth, mDuration);
                break;
            case RIGHT:
                startScroll(getScrollX(), -mMenuWidth, mDuration);
                break;
            case UP:
                startScroll(getScrollY(), -mMenuHeight, mDuration);
                break;

            default:
                break;
        }
        switchMaskView(false);
        mShow = false;
        if(handler != null){
            handler.removeMessages(HANDLER_INIT_VIEW);
            handler.removeMessages(HANDLER_GO_LOGOUT);
            handler.removeMessages(HANDLER_GO_CONTACT);
            handler = null;
        }
        mIsCreate = false;
        instance = null;
    }

    public boolean isCreate() {
        return mIsCreate;
    }

    public boolean isShow() {
        return mShow;
    }

    /**
     * Runs on each draw pass. While the Scroller is still running it applies the current offset
     * and posts another invalidate, which sets up the next frame; mIsMoving turns false once
     * computeScrollOffset returns false. In landscape it also resets the slide width to 3/5 of the
     * screen every time.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            mIsMoving = true;
        } else {
            mIsMoving = false;
        }

        if(!ScreenOrientationUtil.isVerticalScreen(mContext)){
            LayoutParams slideParams = (LayoutParams) mSlideView.getLayoutParams();
            slideParams.width = mScreenWidth / 5 * 3;
            mSlideView.setLayoutParams(slideParams);
        }


        super.computeScroll();
    }

    /**
     * The axis depends on the screen orientation, not on mPosition. Landscape animates x, and
     * portrait reuses startX and dx as the y values. invalidate starts the draw passes that
     * computeScroll turns into frames.
     */
    public void startScroll(int startX, int dx, int duration) {
        mIsMoving = true;
        if (!ScreenOrientationUtil.isVerticalScreen(mContext)) {
            mScroller.startScroll(startX, 0, dx, 0, duration);
        } else {
            mScroller.startScroll(0, startX, 0, dx, duration);
        }
        invalidate();
    }


    /**
     * 复制文本
     *
     * @param source String 待复制文本
     */
    private void copyContent(String source) {
        // Replaces the system clipboard's primary clip with source as plain text under the label
        // "Label".
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData mClipData = ClipData.newPlainText("Label", source);
        cm.setPrimaryClip(mClipData);
    }


    /**
     * Toggles between masked and visible text by comparing against the shared
     * PasswordTransformationMethod instance, and swaps the icon to match. After each switch the
     * cursor is moved to the end of the current text.
     */
    protected void setPasswordTransformation(EditText et, ImageView img, String openDrawable, String closeDrawable) {

        if (et.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码
            img.setImageResource(ResourceUtil.getDrawableId(mActivity, openDrawable));
            String pwdStr = et.getText().toString();
            et.setSelection(pwdStr.length());

        } else {
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());//隐藏密码
            img.setImageResource(ResourceUtil.getDrawableId(mActivity, closeDrawable));
            String pwdStr = et.getText().toString();
            et.setSelection(pwdStr.length());
        }
    }

    //展示网页
    private void initWebView(String accountPersonalUrl) {
        if (webView == null) {
            webView = mSlideView.findViewById(ResourceUtil.getId(mActivity, "lm_account_webview"));
            WebSettingsUtils.webSettings(mActivity, webView, accountPersonalUrl);
            webView.setHorizontalScrollBarEnabled(false);//水平不显示
            webView.setVerticalScrollBarEnabled(false); //垂直不显示
        }
    }

    /**
     * Sizes the slide params the same way setMenuView does. An empty panel gets the view added
     * with default params. Otherwise the view is added on top using the slide view's own params
     * object.
     */
    private void showView(View view) {
        RelativeLayout.LayoutParams slideParams = (RelativeLayout.LayoutParams) mSlideView.getLayoutParams();
        if (!ScreenOrientationUtil.isVerticalScreen(mActivity)) {
            slideParams.width = mMenuWidth;
        } else {
            slideParams.width = mScreenWidth;
            slideParams.height = mScreenHeight / 2;
        }

        if (this.getChildCount() == 0) {
            this.addView(view);
        } else {
            this.removeView(this);
            this.addView(view, slideParams);
        }
    }


    /**
     * Truncates toward zero. 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    private int dp2px(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }



    /**
     * A single progress dialog is shared by showLoading and dismissLoading.
     */
    private Dialog dialog;

    /**
     * Does nothing without an activity. The dialog is built once with the first message, so while
     * it exists later calls only show it again and their msg is ignored.
     */
    public void showLoading(String msg) {
        if(mActivity == null){
            return;
        }
        if (dialog == null) {
            dialog = DialogHelper.showProgress(mActivity, msg, false);
        }
        dialog.show();
    }

    /**
     * The finally block clears the dialog even if dismissing throws, so the next showLoading
     * builds a new one with its own message. SdkCallBack code 9050570 also leads here.
     */
    public void dismissLoading() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            dialog = null;
        }
    }


}
