/*
 * Shows a launch screen for the game and then opens the game's entry activity. onCreate reads a
 * picture flag from manifest meta-data and a consent flag from shared preferences, then calls
 * dealSplash. If the channel plugin implements IwelcomeActivityProxy, dealSplash takes its
 * lifecycle proxy, which every later lifecycle override forwards to. The entry activity can be
 * opened from several places: onCreate on first run, the proxy callbacks, the animation end and
 * the branch with no picture. goCpLauncherActivity keeps a hasEnter flag, so only the first of
 * these calls starts the entry activity.
 */
package fusion.lm.communal.element;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import fusion.lm.communal.ui.PermissionDialog;
import fusion.lm.communal.ui.UserAuthPolicyDesDialog;
import fusion.lm.communal.ui.UserAuthTipsDialog;
import fusion.lm.communal.utils.various.LmGameLogger;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;
import fusion.lm.communal.utils.various.ResUtils;
import fusion.lm.communal.utils.various.SharePreferencesUtil;
import fusion.lm.means.callback.ICommonCallBack;
import fusion.lm.means.module.CommonInterface;
import fusion.lm.means.module.ModuleFactory;

/**
 * 渠道启动页适配
 */
public class SplashScreenActivity extends Activity {
    /**
     * Tag for the log lines in this class; the two proxy log lines in dealSplash use their own
     * tag.
     */
    private String TAG = "lmgame_sdk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, and dealSplash may
        // call setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Must be set before dealSplash, which checks this plugin for the welcome proxy.
        channelPlugin = ModuleFactory.getInstance().getChannelModule(this);
        LmGameLogger.i(TAG, "渠道sdk对接实例化成功,类名:" + channelPlugin.getModuleName());
        // Defaults to false when the meta-data key is absent; it decides whether dealSplash shows
        // an image and waits for its animation.
        hasPic = ManifestUtil.getMetaBoolean(this, "fusion_lm_splash_pic", false);
        LmGameLogger.i(TAG, "hasPic=" + hasPic);
        // Reads as "" when the key has never been stored, which the branches below treat as the
        // first run.
        isAgree = SharePreferencesUtil.getString(this, "fusion_isAgree", "");
        LmGameLogger.i(TAG, "isAgree=" + isAgree);
        // dealSplash runs with the value as read, so on a first run ("") it does not launch
        // through any of its own "1" checks.
        dealSplash(isAgree);

        // First run: stores "1" so later starts take the next branch, then launches at once
        // without waiting for a picture.
        if (isAgree != null && isAgree.equals("")) {
            SharePreferencesUtil.setString(this, "fusion_isAgree", "1");
            goCpLauncherActivity();
        } else if (isAgree != null && isAgree.length() > 0 && isAgree.equals("1")) {
            LmGameLogger.d(TAG, "获取 fusion_isAgree isAgree");
        } else {
            LmGameLogger.d(TAG, "获取 fusion_isAgree failed");

        }

    }

    CommonInterface channelPlugin;
    /**
     * Stays null unless the plugin implements IwelcomeActivityProxy; every forwarding override
     * checks it first.
     */
    private IwelcomeActivityProxy.IwelcomeActivityLifeCycle proxy;
    private boolean hasPic = false;

    //是否已经进入业务团队activity
    private boolean hasEnter = false;

    /**
     * Also called again from onRequestPermissionsResult, which calls welcomeActivityOnCreate on
     * the proxy again and rebuilds the content view.
     */
    public void dealSplash(final String isAgree) {
        LmGameLogger.i(TAG, "channelPlugin=" + channelPlugin);

        if (null != channelPlugin && channelPlugin instanceof IwelcomeActivityProxy) {
            IwelcomeActivityProxy welcomeActivityProxy = (IwelcomeActivityProxy) channelPlugin;

            LmGameLogger.d("welcomeActivityProxy", String.valueOf(welcomeActivityProxy));

            if (null != welcomeActivityProxy) {
                // Lifecycle forwarding starts only once this is assigned, so onStart and later
                // events reach the proxy but onCreate itself does not.
                proxy = welcomeActivityProxy.getProxy();
                LmGameLogger.d("welcomeActivityProxy", String.valueOf(proxy));
                // Both outcomes launch the game only when there is no picture; with a picture,
                // launching waits for the animation listener.
                proxy.welcomeActivityOnCreate(this, new ICommonCallBack() {
                    @Override
                    public void onSuccess(int code, String msg) {
                        LmGameLogger.d(TAG, "code:" + code + " msg:" + msg);
                        if (!hasPic)
                            goCpLauncherActivity();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        LmGameLogger.e(TAG, "code:" + code + " msg:" + msg);
                        if (!hasPic)
                            goCpLauncherActivity();
                    }
                });
            }
        }
        if (hasPic) {
            // Fades from half to full opacity over 1500 ms.
            Animation mAnimation = new AlphaAnimation(0.5f, 1.0f);
            mAnimation.setDuration(1500);
            // The listener keeps the consent value passed to this call, not any later change to
            // the field.
            mAnimation.setAnimationListener(new SplashAnimationListener(isAgree));
            Drawable drawable = null;
            // Only landscape and portrait choose a drawable; any other orientation value leaves it
            // null.
            int ori = getResources().getConfiguration().orientation;
            LmGameLogger.d(TAG, "ori:" + ori);
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                drawable = ResUtils.getInstance().getDrawable("fusion_commonsdk_welecome_land");
            } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                drawable = ResUtils.getInstance().getDrawable("fusion_commonsdk_welecome");
            }
            // Returning here sets no content view and starts no animation, so this method launches
            // nothing in that case.
            if (drawable == null) {
                LmGameLogger.e(TAG, "drawable == null");
                return;
            }
            LmGameLogger.e(TAG, "drawable:" + drawable);
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackground(drawable);
            frameLayout.setAnimation(mAnimation);
            setContentView(frameLayout);

        } else {
            LmGameLogger.e(TAG, " this channel hasPic :false ");
            // With no picture, the game is opened at once only when consent is "1".
            if (isAgree != null && isAgree.length() > 0 && isAgree.equals("1")) {
                goCpLauncherActivity();
            }
        }
    }

    /**
     * Opens the game when the fade ends, but only when the consent value it was given is "1".
     */
    private class SplashAnimationListener implements Animation.AnimationListener {

        private final String agree;

        SplashAnimationListener(String agree) {
            this.agree = agree;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            LmGameLogger.d(TAG, "onAnimationEnd");
            if (agree != null && agree.length() > 0 && agree.equals("1")) {
                goCpLauncherActivity();
            }
        }
    }


    /**
     * Reads the fully qualified class name from manifest meta-data "fusion_lm_entryactivity",
     * starts it and closes the splash. hasEnter is set before the lookup, so even a failed
     * attempt, such as an unknown class, blocks every later call; exceptions are only logged.
     */
    private void goCpLauncherActivity() {
        try {
            if (hasEnter) {
                LmGameLogger.e(TAG, "goCpLauncherActivity return!");
                return;
            }
            hasEnter = true;
            Class<?> c = Class.forName(ManifestUtil.getMetaString(this, "fusion_lm_entryactivity"));
            Intent intent = new Intent();
            intent.setClass(SplashScreenActivity.this, c);
            SplashScreenActivity.this.startActivity(intent);
            // Closes the splash so back navigation from the game does not return to it.
            finish();
        } catch (Exception e) {
            LmGameLogger.Ex(TAG, e);
        }
    }


    /**
     * Every lifecycle override here calls super first and then forwards to the proxy with this
     * activity when a proxy exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LmGameLogger.i(TAG, "onStart");
        if (proxy != null) {
            proxy.welcomeActivityOnStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LmGameLogger.i(TAG, "welcomeActivityOnResume");
        if (proxy != null) {
            proxy.welcomeActivityOnResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LmGameLogger.i(TAG, "onPause");

        if (proxy != null) {
            proxy.welcomeActivityOnPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LmGameLogger.i(TAG, "onStop");
        if (proxy != null) {
            proxy.welcomeActivityOnStop(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LmGameLogger.i(TAG, "onRestart");
        if (proxy != null) {
            proxy.welcomeActivityOnRestart(this);
        }
    }

    /**
     * Only permission results with this request code re-run dealSplash.
     */
    private final int mRequestCode = 100;
    String isAgree = "";

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 re-runs dealSplash, whatever the grant results hold.
        if (mRequestCode == requestCode) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasPermissionDismiss = true;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                dealSplash(isAgree);
            } else {
                dealSplash(isAgree);
            }
        }
        // Forwarded for every request code, after any re-run of dealSplash above.
        if (proxy != null) {
            proxy.welcomeActivityOnRequestPermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    private UserAuthTipsDialog userAuthTipsDialog;
    private UserAuthPolicyDesDialog userAuthPolicyDesDialog;

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and the proxy is notified afterwards.
        super.onBackPressed();
        if (proxy != null) {
            proxy.onBackPressed(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (proxy != null) {
            proxy.welcomeActivityOnNewIntent(this, intent);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proxy != null) {
            proxy.welcomeActivityOnDestroy(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (proxy != null) {
            proxy.welcomeActivityOnWindowFocusChanged(this, hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) {
            proxy.welcomeActivityOnConfigurationChanged(this, newConfig);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy != null) {
            proxy.welcomeActivityOnActivityResult(this, requestCode, resultCode, data);
        }
    }


    /**
     * 显示缺失权限提示
     */
    private void showPermissionDialog(Activity context) {

        PermissionDialog permissionDialog = new PermissionDialog(context);
        permissionDialog.show();
    }

}
