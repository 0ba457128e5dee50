/*
 * Covers the game's entry activity with a full-screen welcome image the first time it starts, then
 * fades the image out and removes it. onActivityStarted reads the entry class name from the
 * manifest meta-data fusion_lm_entryactivity and, on the first match, calls buildFirstView.
 * buildFirstView adds a tagged FrameLayout over the activity's content view and attaches an alpha
 * animation whose end listener finds the view by tag and removes it. mainCls and hasSplash are the
 * only state, and they last as long as this callback object.
 */
package fusion.lm.means.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import fusion.lm.communal.utils.various.LmGameLogger;
import com.valtato.monitor.lmsdk.utils.ManifestUtil;
import fusion.lm.communal.utils.various.ResUtils;

public class FusionActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    private String mainCls = "";
    private boolean hasSplash = false;

    void buildFirstView(final Activity activity) {
        LmGameLogger.d("lmgame_sdk", "尝试覆盖闪屏");
        FrameLayout view = new FrameLayout(activity);
        view.setTag("game_for_splash");
        final FrameLayout layout = activity.findViewById(android.R.id.content);
        // The fade length comes from the meta-data fusion_splash_time_millis and defaults to 2000
        // ms, so with no entry the image goes from opaque to transparent over two seconds.
        int millis = ManifestUtil.getMetaInt(activity, "fusion_splash_time_millis", 2000);
        Animation mAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAnimation.setDuration(millis);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                LmGameLogger.d("lmgame_sdk", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LmGameLogger.d("lmgame_sdk", "onAnimationEnd");
                if (layout != null) {
                    // The view is found by the tag set above, so if it is already gone the
                    // listener does nothing.
                    View splashView = layout.findViewWithTag("game_for_splash");
                    if (splashView != null) {
                        layout.removeView(splashView);
                    }
                }
            }
        });

        Drawable drawable = null;
        int ori = activity.getResources().getConfiguration().orientation;
        LmGameLogger.d("ori:" + ori);
        // Landscape and portrait pick different images. Any other orientation value leaves
        // drawable null, and the method then returns before adding anything, so no overlay
        // appears.
        if (Configuration.ORIENTATION_LANDSCAPE == ori) {
            drawable = ResUtils.getInstance().getDrawable("fusion_commonsdk_welecome_land");
        } else if (Configuration.ORIENTATION_PORTRAIT == ori) {
            drawable = ResUtils.getInstance().getDrawable("fusion_commonsdk_welecome");
        }
        if(drawable == null){
            LmGameLogger.e("drawable == null");
            return;
        }else {
            LmGameLogger.e("drawable:"+ drawable);
        }
        // Below API 16 the background is not set, so the overlay is added without an image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }

        // setAnimation only schedules the fade, which starts when the view is first drawn after
        // being added.
        view.setAnimation(mAnimation);
        if (layout != null) {
            // MATCH_PARENT is -1 and goes to the addView(View, int) overload as the child index,
            // which appends the overlay last so it draws above the game's views. Its size comes
            // from FrameLayout's default layout params, which fill the parent.
            layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            LmGameLogger.d("content layout is null");
        }

    }

    /**
     * Only onActivityStarted does any work; this hook and the other lifecycle hooks are left
     * empty.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityPreStarted(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // An empty or missing meta-data value leaves mainCls empty or null, so it is read again on
        // every start and no activity class name can match.
        if (TextUtils.isEmpty(mainCls)) {
            mainCls = ManifestUtil.getMetaString(activity, "fusion_lm_entryactivity");
        }
        // The overlay is laid once per process, on the game's entry activity.
        if (!hasSplash && activity.getClass().getName().equals(mainCls)) {
            hasSplash = true;
            buildFirstView(activity);
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity) {

    }

    @Override
    public void onActivityPreResumed(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPostResumed(Activity activity) {

    }

    @Override
    public void onActivityPrePaused(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityPostPaused(Activity activity) {

    }

    @Override
    public void onActivityPreStopped(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPostStopped(Activity activity) {

    }

    @Override
    public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {

    }
}
