/*
 * Base class for the SDK's fragments. onCreateView runs a fixed template: subclasses read their
 * arguments in getExtraParams and pick a layout in loadViewLayout through setContentView; once the
 * layout is inflated, they bind views, run their logic and attach listeners. The host must be a
 * FragmentActivity that implements IFragmentInterface; it is captured in onAttach and released in
 * onDetach. When the init data allows, a logo image is filled from a locally cached file. The
 * hidden state is saved and reapplied after recreation, so restored fragments keep their
 * visibility.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.ui.fragment.BackHandlerHelper;
import cn.lm.sdk.ui.fragment.FragmentBackHandler;
import cn.lm.sdk.ui.fragment.IFragmentInterface;
import cn.lm.sdk.util.GetResourceId;
import cn.lm.sdk.util.ResourceUtil;

import fusion.lm.communal.utils.encode.MD5Provider;
import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.File;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * <li>类描述：</li>  Fragment基类
 */
public abstract class BaseFragment extends OnClickFragment implements
        FragmentBackHandler, CustomAdapt {

    /**
     * Host callback, set in onAttach and cleared to null in onDetach, so it is null outside the
     * attached period.
     */
    protected IFragmentInterface mFragmentCallBack;
    protected FragmentActivity mActivity;
    public LayoutInflater mInflater;
    public View mContentView;
    public static final String IS_PORTRAIT = "_is_portrait";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.mInflater = inflater;
        // getExtraParams runs before loadViewLayout, so a subclass can choose its layout from its
        // arguments; loadViewLayout must call setContentView, or resId stays 0 and the superclass
        // view is returned.
        getExtraParams();
        loadViewLayout();
        if (this.resId != 0) {
            this.mContentView = inflater.inflate(this.resId, container, false);
            // The subclass hooks run only after mContentView is set, because findViewById(String)
            // and findViewById(int) look up views inside it.
            findViewById();
            processLogic();
            setListener();
            mContentView.requestFocus();
            mContentView.setFocusableInTouchMode(true);

            // 修改logo
            if (CallbackResultService.initResult != null){

                // The logo is shown only when isdisplay is "1" and the logo string is non-empty,
                // and the layout also needs a view with the id img_logo.
                String login_logo = CallbackResultService.initResult.getLogin_logo();
                if (CallbackResultService.initResult != null
                        && "1".equals(CallbackResultService.initResult.isdisplay)
                        && !TextUtils.isEmpty(login_logo)) {
                    ImageView imgLogo = mContentView.findViewById(GetResourceId
                            .getId(getActivity(), "img_logo", "id"));
                    if (imgLogo != null) {
                        imgLogo.setVisibility(View.VISIBLE);

                        // The cache file is named by the MD5 of the logo string plus .png under
                        // cacheDir/imgcache; this code only reads that file, so if it is missing
                        // or fails to decode, the view is made visible with whatever image the
                        // layout gives it.
                        String name = MD5Provider.md5string(login_logo);
                        File imgCacheDir = new File(getActivity().getCacheDir(), "imgcache");
                        File logoFile = new File(imgCacheDir, name + ".png");
                        if (logoFile.exists()) {
                            Bitmap bitmap = BitmapFactory
                                    .decodeFile(logoFile.getAbsolutePath());
                            if (bitmap != null) {
                                imgLogo.setImageBitmap(bitmap);
                            }
                        }
                    }
                }
            }


            return this.mContentView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only when the fragment is recreated; the flag written by
        // onSaveInstanceState is then applied in a new transaction, so a fragment that was hidden
        // comes back hidden rather than shown.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            LmGameLogger.d("isSupportHidden:" + isSupportHidden);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";
    /** 加载Fragment布局 **/
    protected abstract void loadViewLayout();

    protected abstract void getExtraParams();

    protected abstract void findViewById();

    protected abstract void processLogic();

    protected abstract void setListener();

    /**
     * 重写Fragment生命周期中的onAttach方法, 在这里获得activity并赋值.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException for a host that is not a FragmentActivity; a host
        // without IFragmentInterface gets the RuntimeException below.
        this.mActivity = (FragmentActivity) context;
        if (context instanceof IFragmentInterface) {
            this.mFragmentCallBack = (IFragmentInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IFragmentInterface");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallBack = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = (FragmentActivity) activity;

        // The interface is checked here only below Android M, while onAttach(Context) checks it on
        // every release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (activity instanceof IFragmentInterface) {
                this.mFragmentCallBack = (IFragmentInterface) activity;
            } else {
                throw new RuntimeException(activity.toString()
                        + " must implement ABC_Listener");
            }
        }
    }

    /**
     * Layout resource chosen by setContentView; 0 means none was set, and onCreateView then falls
     * back to the superclass.
     */
    private int resId = 0;

    /**
     * 设置内容view方法
     */
    public void setContentView(int resId) {
        this.resId = resId;
    }

    public void setContentView(String layoutId) {
        // Resolves the layout by name through ResourceUtil against the current activity, so the
        // fragment must already be attached.
        resId = ResourceUtil.getLayoutId(getActivity(), layoutId);
    }

    /**
     * 查找View，和Activity中查找view一样
     */
    public View findViewById(String resId) {
        // Both lookups read mContentView, which is null until onCreateView inflates a layout.
        return this.mContentView.findViewById(ResourceUtil.getId(getActivity(), resId));
    }

    public View findViewById(int resId) {
        return this.mContentView.findViewById(resId);
    }

    protected String getFragmentTitle() {
        return "title";
    }

    /**
     * 调用activity的finish()
     */
    protected void finishFragment() {
        // Finishes the host activity rather than removing only the fragment; any exception, such
        // as one from a detached fragment with no activity, is printed and ignored.
        try {
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        return BackHandlerHelper.handleBackPress(this);
    }

    public void toast(String tips) {
        // Empty tips are skipped, and so is a detached fragment whose getActivity() is null.
        if (!TextUtils.isEmpty(tips) && getActivity() != null) {
            Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();

        }
    }

}
