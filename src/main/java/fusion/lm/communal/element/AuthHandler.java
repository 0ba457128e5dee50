/*
 * Runs a one-time runtime permission request and then tells a single stored caller to go on. The
 * public checkPermission(callback) stores the callback and defers work through BaseTask.post. The
 * deferred work goes through showPreviewDialog, which answers at once with false, and then reads a
 * shared-preferences flag. If the flag is unset, the required permissions are checked and
 * requested; otherwise success is reported straight away. The permission-result callback sets that
 * flag, so later launches skip the request. A failed checkValid at either stage drops the chain
 * without notifying anyone.
 */
package fusion.lm.communal.element;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import fusion.lm.communal.base.BaseEngineHandler;
import fusion.lm.communal.base.BaseTask;
import fusion.lm.communal.utils.various.LmGameLogger;
import fusion.lm.communal.utils.various.PermissionHelper;
import fusion.lm.communal.utils.various.SharePreferencesUtil;

public class AuthHandler extends BaseEngineHandler {
    private static final AuthHandler ourInstance = new AuthHandler();

    private AuthHandler() {
    }

    public static AuthHandler getInstance() {
        return ourInstance;
    }

    @Override
    public void init(Context con) {
        super.init(con);
        // Stores the Activity returned by checkValid in the inherited context field; the
        // preference reads and writes below use that field.
        context = checkValid();
    }

    public interface AgreeCallback {
        void invoke(boolean need);
    }

    public interface PermissionCallback {
        void invoke();
    }

    /**
     * No dialog is shown: with a valid activity the callback is always invoked with false, and
     * with none it is never invoked, so a pending checkPermission chain stops silently.
     */
    public void showPreviewDialog(AgreeCallback callback) {
        LmGameLogger.i("AuthHandler showPreviewDialog");
        final Activity act = checkValid();
        if (act == null) {
            LmGameLogger.e("AuthHandler showPreviewDialog return");
            return;
        }
        LmGameLogger.i("AuthHandler needShow");
        if(callback != null){
            callback.invoke(false);
        }
    }

    /**
     * Only the most recent caller is kept: a second checkPermission before results arrive replaces
     * the first, and handlePermissionSuccess notifies only this one.
     */
    private PermissionCallback permissionCallback;

    public void checkPermission(final PermissionCallback callback) {
        permissionCallback = callback;
        BaseTask.post(new Runnable() {
            @Override
            public void run() {
                LmGameLogger.i("AuthHandler checkPermission showPreviewDialog");
                showPreviewDialog(new AgreeCallback() {
                    @Override
                    public void invoke(boolean need) {
                        LmGameLogger.i("AuthHandler showPreviewDialog invoke");
                        // The flag is written only after a permission-result callback, so once one
                        // request has finished, later calls report success without checking
                        // permissions again.
                        boolean hasCheckUserAuthPermission = SharePreferencesUtil.getBoolean(context,
                                AuthHandler.hasCheckUserAuthPermission, false);
                        if (!hasCheckUserAuthPermission) {
                            // need is always false here, so this enters the non-direct,
                            // not-from-result path, which requests permissions whenever they are
                            // not already held.
                            checkPermission(need,false);
                        }else {
                            handlePermissionSuccess();
                        }
                    }
                });
            }
        });
    }
    /**
     * On API 33 (TIRAMISU) and above the tiramisuInitPermissions set is requested, below it
     * mInitPermissions; both use request code 1110 and deliver results to mPermissionCallback.
     */
    private void requestPermissions(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.getInstance().requestPermissions(PermissionHelper.mInitPermissions, 1110, mPermissionCallback);
        } else {
            PermissionHelper.getInstance().requestPermissions(PermissionHelper.tiramisuInitPermissions, 1110, mPermissionCallback);
        }
    }
    /**
     * 检测是否有权限，没有权限就申请权限
     */
    public void checkPermission(boolean checkDirect, boolean fromActivityResult) {
        LmGameLogger.i("AuthHandler checkPermission checkDirect " + checkDirect
                + " fromActivityResult " + fromActivityResult);
        // The held-check always uses mInitPermissions, whatever the API level; when it passes,
        // success is reported without any request.
        if (PermissionHelper.getInstance().checkPermissions(PermissionHelper.mInitPermissions)) {
            LmGameLogger.i("");
            handlePermissionSuccess();
        } else {
            LmGameLogger.i("AuthHandler 权限申请开始");
            // Every branch ends in requestPermissions; the flags only decide whether
            // checkPermissionForbidden is evaluated and logged first.
            if (!checkDirect) {
                if (!fromActivityResult) {
                    requestPermissions();
                } else {
                    if (!checkPermissionForbidden()) {
                        requestPermissions();
                    } else {
                        // 禁止授权后申请，没有二次申请机会了
                        requestPermissions();
                    }
                }
            } else {
                requestPermissions();
            }
        }
    }

    private PermissionHelper.PermissionCallback mPermissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onRequestPermissionsResult(String[] permissions, int[] grantedList) {
            final Activity act = checkValid();
            // With no activity nothing happens: the caller is not notified and the flag stays
            // unset, so the next checkPermission will request again.
            if (act == null)
                ;
            else {
                LmGameLogger.i("");
                for (int i = 0; i < grantedList.length; i++) {
                    if (grantedList[i] == PackageManager.PERMISSION_GRANTED) {
                        LmGameLogger.i("AuthHandler mPermissionCallback " + permissions[i] + " 权限审核通过");
                    } else {
                        LmGameLogger.i("AuthHandler mPermissionCallback " + permissions[i] + "");
                        // 此分支为，用户点击了权限授权弹框的拒绝按钮后，对当前权限的说明
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(act,
                                permissions[i]);
                        LmGameLogger.i("AuthHandler mPermissionCallback 权限是否被禁止: " + showRationale);
                        if (!showRationale) {
                            LmGameLogger.i("");
                            handlePermissionSuccess();
                            SharePreferencesUtil.setBoolean(context, hasCheckUserAuthPermission, true);
                            return;
                        } else {
                            // 此分支是 点击了拒绝并且勾选了后置的选项 那么下次应用启动，不会再有权限申请的弹框了
                            // 除非在应用设置里面手动点击去授权，那么在你系统授权设置界面赋予权限后就不会弹出了
                            // 到此一样当做用户已经同意隐私协议
                        }
                    }

                }
                handlePermissionSuccess();
                SharePreferencesUtil.setBoolean(context, hasCheckUserAuthPermission, true);
            }
        }
    };

    /**
     * 判断权限是否都不再显示申请说明
     */
    private boolean checkPermissionForbidden() {
        final Activity act = checkValid();
        boolean isForbidden = true;
        for (String mInitPermission : PermissionHelper.mInitPermissions) {
            if (act != null) {
                boolean apply = ActivityCompat.shouldShowRequestPermissionRationale(act, mInitPermission);
                LmGameLogger.i("AuthHandler mInitPermission " + mInitPermission + " " + isForbidden);
                isForbidden = isForbidden & !apply;
            }
        }
        LmGameLogger.i("AuthHandler checkPermissionForbidden " + isForbidden);
        return isForbidden;
    }

    /**
     * 权限申请通过，通知回调
     */
    private void handlePermissionSuccess() {
        if (permissionCallback != null) {
            permissionCallback.invoke();
        }
    }

    /**
     * Shared-preferences key for the flag that marks the permission request as already handled.
     */
    public static final String hasCheckUserAuthPermission = "hasCheckUserAuthPermission";
}
