/*
 * Login screen that hosts one login fragment at a time in the container of a FragmentBaseView.
 * processLogic picks the first fragment from the intent's "type" extra, and fragments switch
 * screens through jump from IFragmentInterface. Each fragment is created by reflection from its
 * class and always given an arguments Bundle. recordLog counts visits to a page type in shared
 * preferences.
 */
package cn.lm.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.lm.sdk.ui.BaseForLoginActivity;
import cn.lm.sdk.ui.BaseFragment;
import cn.lm.sdk.ui.HelpDialog;
import cn.lm.sdk.ui.fragment.AccountLoginFragment;
import cn.lm.sdk.ui.fragment.AutoLoginFragment;
import cn.lm.sdk.ui.fragment.IFragmentInterface;
import cn.lm.sdk.ui.fragment.view.AbstractView;
import cn.lm.sdk.ui.fragment.view.FragmentBaseView;
import cn.lm.sdk.util.SpUtils;

public class LoginActivity extends BaseForLoginActivity implements IFragmentInterface {

    private AbstractView mContentView;

    @Override
    protected void findViewById() {

    }

    @Override
    protected void loadViewLayout() {
        // mContentView has to be set here before any fragment is placed, since getContentId reads
        // its container id.
        mContentView = getBaseView();
        if (null != mContentView) {
            setContentView(mContentView, mContentView.layoutParams());
        }
    }

    private int getContentId() {
        return mContentView.getFragmentContainerId();
    }

    private AbstractView getBaseView() {
        return new FragmentBaseView(this, false, false);
    }


    private void replaceFragment(Class<? extends BaseFragment> clz, Bundle bundle) {
        // replace removes whatever fragment the container currently holds before adding the new
        // one.
        getSupportFragmentManager().beginTransaction().replace(getContentId(), createFragment(clz, bundle)).commit();
    }

    private Fragment createFragment(Class<? extends BaseFragment> clz, Bundle bundle) {
        // 通过反射创建界面
        try {
            // newInstance needs a public no-argument constructor; if reflection fails this method
            // returns null.
            BaseFragment fragment = clz.newInstance();
            // A null bundle becomes an empty one, so fragments always receive non-null arguments.
            fragment.setArguments(bundle == null ? new Bundle() : bundle);
            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }



    @Override
    protected void processLogic() {

        int type;
        // With no intent, type 3 falls through to the default branch.
        if (getIntent() == null) {
            type = 3;
        } else {
            type = getIntent().getIntExtra("type", 0);
        }
        switch (type) {
            case 1:
                replaceFragment(AutoLoginFragment.class, null);
                break;
            case 2:
                String data;
                if (TextUtils.isEmpty(getIntent().getStringExtra("from_page"))) {
                    data = "";
                } else {
                    data = getIntent().getStringExtra("from_page");
                }
                Bundle b = new Bundle();
                b.putString("from_page", data);
                b.putInt("from_type", 0);
                break;
            default:
                // Default branch: with a session present and phoneLoginAuth false it goes to auto
                // login; otherwise it records a visit to page type 1 and shows account login.
                // Example: type 0, session set, flag false gives AutoLoginFragment.
                boolean isPhoneLoginAuth =  SpUtils.getBooleanValue(LoginActivity.this,"phoneLoginAuth");
                // 如果已经登录,会去自动登录
                if (null != CallbackResultService.mSession && type != 1 && !isPhoneLoginAuth) {
                    replaceFragment(AutoLoginFragment.class, null);
                } else {
                    recordLog(this, 1);
                    replaceFragment(AccountLoginFragment.class, null);
                }
                break;
        }
    }


    @Override
    protected void setListener() {

    }

    private void help() {
        try {
            HelpDialog d = new HelpDialog(this);
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "异常", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void getExtraParams() {


    }


    @Override
    public void jump(Class<? extends BaseFragment> toClz, Bundle bundle) {
        // Called by hosted fragments to swap in the next screen, built the same way as in
        // replaceFragment.
        getSupportFragmentManager().beginTransaction().replace(getContentId(), createFragment(toClz, bundle)).commit();

    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Increments a per-page counter stored under "log2_" plus the page type; e.g. for page 1 a
     * stored 4 becomes 5 under "log2_1".
     */
    public static void recordLog(Context context, int pageType) {
        int times = SpUtils.getIntValue(context, "log2_"+pageType);
        SpUtils.setIntValue(context, "log2_" + pageType, ++times);
    }




}
