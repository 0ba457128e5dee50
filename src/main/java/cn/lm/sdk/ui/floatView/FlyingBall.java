/*
 * Keeps one shared FlyingBall that binds to FloatBallService, forwards display calls to it, and
 * holds the cache paths of the floating-ball logo images. load only works out where each logo
 * would sit under the cache's imgcache folder, while reload also starts background downloads for
 * missing images and then asks a connected service to reload. Cached files are named by the MD5 of
 * their URL, so each URL maps to one png. init must run first, because the service reference
 * arrives later through serviceConnection; until then every forwarding method does nothing and
 * isDisappear reports true.
 */
package cn.lm.sdk.ui.floatView;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import cn.lm.sdk.download.SmallFileDownloader;
import fusion.lm.communal.utils.various.ThreadManager;
import cn.lm.sdk.entry.InitResult;
import fusion.lm.communal.utils.encode.MD5Provider;
import cn.lm.sdk.util.FileUtil;

import fusion.lm.communal.utils.various.LmGameLogger;

import java.io.File;

public class FlyingBall {

    /**
     * Null until onServiceConnected sets it, and null again after onServiceDisconnected.
     */
    private FloatBallService flyingBallService = null;
    /**
     * Cleared by destroy, so the next getInstance call builds a fresh instance.
     */
    private static FlyingBall flyingBall = null;
    private Activity mContext = null;
    /**
     * Set only by init; destroy checks it to know whether a bind was requested.
     */
    private Intent intent = null;
    private String lightLogoPath;
    private String darkLogoPath;
    private String leftLogoPath;
    private String rightLogoPath;
    /**
     * Set to true when isdisplay is "1" and never set back to false in this class; the paths are
     * likewise only overwritten, so a path from an earlier call stays when a later URL is
     * rejected.
     */
    private boolean hasOnlineLogo;
    private FlyingBall() {

    }

    public String getLightLogoPath() {
        return lightLogoPath;
    }

    public String getDarkLogoPath() {
        return darkLogoPath;
    }

    public String getLeftLogoPath() {
        return leftLogoPath;
    }

    public String getRightLogoPath() {
        return rightLogoPath;
    }

    public boolean hasOnlineLogo() {
        return hasOnlineLogo;
    }

    /**
     * Returns the existing instance, or creates one when none exists or after destroy cleared it.
     */
    public static FlyingBall getInstance() {
        if (flyingBall == null) {
            synchronized (FlyingBall.class) {
                flyingBall = new FlyingBall();
            }
        }
        return flyingBall;
    }

    /**
     * Computes the logo paths without downloading anything, so a path can point to a file that is
     * not cached yet.
     */
    public void load(Activity activity, InitResult initResult){
        File imageDir = new File(activity.getCacheDir(), "imgcache");
        if (!imageDir.exists()) {
            // mkdir creates only the final folder, which is enough because the app cache directory
            // already exists.
            imageDir.mkdir();
        }
        if("1".equals(initResult.getIsdisplay())){
            hasOnlineLogo = true;
            File lightLogo = buildFile(imageDir, initResult.getLight_logo());
            if (lightLogo != null) {
                lightLogoPath = lightLogo.getAbsolutePath();
            }
            File darkLogo = buildFile(imageDir, initResult.getDark_logo());
            if (darkLogo != null) {
                darkLogoPath = darkLogo.getAbsolutePath();
            }
            File leftLogo = buildFile(imageDir, initResult.getLeft_logo());
            if (leftLogo != null) {
                leftLogoPath = leftLogo.getAbsolutePath();
            }
            File rightLogo = buildFile(imageDir, initResult.getRight_logo());
            if (rightLogo != null) {
                rightLogoPath = rightLogo.getAbsolutePath();
            }
        }
    }

    /**
     * Accepts only non-empty URLs ending in "png", matched without a dot and case-sensitively, and
     * names the file after the URL's MD5, giving imgcache/<md5 of url>.png for a URL ending in
     * "/ball.png".
     */
    private File buildFile(File root,String url){
        if(!TextUtils.isEmpty(url) && url.endsWith("png")){
            String logoName = MD5Provider.md5string(url);
            return new File(root,logoName+".png");
        }
        return null;
    }

    /**
     * Same download routine as reloadImage, without the log lines.
     */
    private void loadImage(Activity activity, String logoUrl) {
        if (TextUtils.isEmpty(logoUrl) || !logoUrl.endsWith("png")) {
            return;
        }
        String logoName = MD5Provider.md5string(logoUrl);
        File imageDir = new File(activity.getCacheDir(), "imgcache");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        File imgPng = new File(imageDir, logoName + ".png");
        if (imgPng.exists()) {
            return;
        }
        File tmpFile = new File(imageDir, logoName + ".tmpl");
        if (tmpFile.exists()) {
            tmpFile.delete();
        }
        SmallFileDownloader smallFileDownLoader = new SmallFileDownloader(logoUrl, tmpFile.getAbsolutePath(), new SmallFileDownloader.DownloadListener() {
            @Override
            public void progress(int progress) {
                LmGameLogger.d("progress:" + progress);
            }

            @Override
            public void onComplete() {
                LmGameLogger.d("download onComplete:");
                tmpFile.renameTo(imgPng);

            }

            @Override
            public void onFailure() {
                tmpFile.delete();
            }
        });
        ThreadManager.getInstance().execute(smallFileDownLoader);
    }
    /**
     * Sets the same paths as load and also starts a download for each logo whose cached png is
     * missing.
     */
    public void reload(Activity activity, InitResult initResult) {
        File imageDir = new File(activity.getCacheDir(), "imgcache");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        LmGameLogger.d("imgDir="+imageDir.getAbsolutePath());
        if("1".equals(initResult.getIsdisplay())){
            hasOnlineLogo = true;
            File lightLogo = buildFile(imageDir, initResult.getLight_logo());
            if (lightLogo != null) {
                lightLogoPath = lightLogo.getAbsolutePath();
                reloadImage(activity, initResult.getLight_logo());
            }
            File darkLogo = buildFile(imageDir, initResult.getDark_logo());
            if (darkLogo != null) {
                darkLogoPath = darkLogo.getAbsolutePath();
                reloadImage(activity, initResult.getDark_logo());
            }
            File leftLogo = buildFile(imageDir, initResult.getLeft_logo());
            if (leftLogo != null) {
                leftLogoPath = leftLogo.getAbsolutePath();
                reloadImage(activity, initResult.getLeft_logo());
            }
            File rightLogo = buildFile(imageDir, initResult.getRight_logo());
            if (rightLogo != null) {
                rightLogoPath = rightLogo.getAbsolutePath();
                reloadImage(activity, initResult.getRight_logo());
            }
            // The login logo is downloaded into the cache, but no path for it is stored here.
            reloadImage(activity, initResult.getLogin_logo());
            // The service is asked to redraw only when it is connected; otherwise the new paths
            // are simply kept for later.
            if (flyingBallService != null) {
                flyingBallService.reload(activity);
            }
        }
    }

    private void reloadImage(final Activity activity, String logoUrl) {
        LmGameLogger.d("logoUrl:" + logoUrl);
        if (TextUtils.isEmpty(logoUrl) || !logoUrl.endsWith("png")) {
            return;
        }
        String logoName = MD5Provider.md5string(logoUrl);
        File imageDir = new File(activity.getCacheDir(), "imgcache");
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }
        File imgPng = new File(imageDir, logoName + ".png");
        LmGameLogger.d("imgPng.exists():" + imgPng.exists());
        // An existing png is never fetched again, so new image content served under the same URL
        // is not picked up.
        if (imgPng.exists()) {
            return;
        }
        File tmpFile = new File(imageDir, logoName + ".tmpl");
        if (tmpFile.exists()) {
            // A partial file left by an earlier attempt is removed so the new download starts from
            // an empty file.
            tmpFile.delete();
        }
        // The download goes to the .tmpl file and is renamed only on completion, so the .png name
        // appears only for a finished download; a failure deletes the partial file.
        SmallFileDownloader smallFileDownLoader = new SmallFileDownloader(logoUrl, tmpFile.getAbsolutePath(), new SmallFileDownloader.DownloadListener() {
            @Override
            public void progress(int progress) {
                LmGameLogger.d("progress:" + progress);
            }

            @Override
            public void onComplete() {
                LmGameLogger.d("download onComplete:");
                tmpFile.renameTo(imgPng);

            }

            @Override
            public void onFailure() {
                tmpFile.delete();
            }
        });
        ThreadManager.getInstance().execute(smallFileDownLoader);
    }

    /**
     * Binding is asynchronous: this returns before the service is connected, and init can be
     * called again to bind again while no service is connected.
     */
    public void init(Activity activity) {
        mContext = activity;
        if (flyingBallService == null) {
            synchronized (FlyingBall.class) {
                intent = new Intent(mContext, FloatBallService.class);
                // BIND_AUTO_CREATE starts the service if it is not already running.
                mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service is initialised with the activity stored by the most recent init call.
            flyingBallService = ((FloatBallService.FlyingBallServiceBinder) service).getService();
            flyingBallService.init(mContext);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference turns every forwarding method back into a no-op.
            flyingBallService = null;
        }
    };

    public void displayFull(Activity activity) {
        if (flyingBallService != null) {
            flyingBallService.displayFull(activity);
        }
    }

    public void displaySmall() {
        if (flyingBallService != null) {
            flyingBallService.displaySmall();
        }
    }

    public void disappear() {
        if (flyingBallService != null) {
            flyingBallService.disappear();
        }
    }

    /**
     * Tells the service to tear down first, then unbinds and drops the shared instance.
     */
    public void destroy() {
        if (flyingBallService != null) {
            this.flyingBallService.destroy();
        }
        // bound by init, even if the service has not connected yet
        if (intent != null) {
            mContext.unbindService(serviceConnection);
            // Dropping the singleton means the next getInstance returns a new object that needs
            // init again.
            flyingBall = null;

        }
    }

    public boolean isDisappear() {
        if (flyingBallService != null) {
            return flyingBallService.isDisappear();
        }
        // With no connected service the ball counts as hidden.
        return true;

    }

    public void hidePopupWindow() {
        if (flyingBallService != null) {
            flyingBallService.hidePopupWindow();
        }
    }

    /**
     * Both flags are passed to the service as given.
     */
    public void displayRedDot(boolean showTweetDot, boolean showPackageDot) {
        if (flyingBallService != null) {
            flyingBallService.displayRedDot(showTweetDot, showPackageDot);
        }
    }

    public void hideRedDot() {
        if (flyingBallService != null) {
            flyingBallService.hideRedDot();
        }
    }
}
