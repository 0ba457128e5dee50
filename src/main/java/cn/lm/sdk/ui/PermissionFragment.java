/*
 * Requests runtime permissions and reports the outcome to a PermissionListener. requestPermissions
 * records the permissions in cache and asks the system; granted ones are removed from cache as
 * results arrive, so cache ends up holding those still missing. When some are denied and goSetting
 * is set, a TipsDialog offers the app's system settings page, and onActivityResult rechecks
 * everything left in cache on return. Otherwise the listener hears onPermissionGranted or
 * onPermissionDenied directly.
 */
package cn.lm.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.lm.sdk.CallbackResultService;
import cn.lm.sdk.ui.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionFragment extends Fragment {

    PermissionListener permissionListener;

    /**
     * Separate request codes let onRequestPermissionsResult and onActivityResult tell the
     * permission dialog apart from the trip to settings.
     */
    private final int REQUEST_PERMISSION_CODE = 1000;
    private final int REQUEST_SETTING_CODE = 1001;

    boolean goSetting = false;
    boolean hasGoSetting = false;
    /**
     * Permissions asked for and not yet seen granted; it accumulates across calls and is emptied
     * only by grants in onRequestPermissionsResult.
     */
    private Set<String> cache;

    public final void requestPermissions(String[] permissions, boolean goSetting, PermissionListener
            permissionListener) {
        if(cache == null){
            cache = new HashSet<>();
        }
        cache.addAll(Arrays.asList(permissions));

        // goSetting and the listener are replaced on each call, so the last call's values apply to
        // any pending result.
        this.goSetting = goSetting;
        this.permissionListener = permissionListener;
        this.requestPermissions(permissions, REQUEST_PERMISSION_CODE);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTING_CODE) {
            // Only a return from the settings page opened by showTips counts, since hasGoSetting
            // is set there; with an empty cache or the flag unset, no listener is called. Both
            // flags are reset, so the next request starts clean.
            if(cache != null && cache.size() > 0 && hasGoSetting){
                hasGoSetting = false;
                goSetting = false;
                FragmentActivity activity = getActivity();
                boolean success = true;
                if (activity != null) {
                    // Every permission still in cache is rechecked for this process; one missing
                    // makes the result denied, and a detached fragment also reports denied.
                    for (String permission : cache) {
                        if (activity.checkPermission(permission,
                                android.os.Process.myPid(),
                                android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                            success = false;
                        }
                    }
                    if(success){
                        if(permissionListener != null){
                            permissionListener.onPermissionGranted();
                        }
                    }else {
                        if(permissionListener != null) {
                            permissionListener.onPermissionDenied();
                        }
                    }
                } else {
                    if(permissionListener != null) {
                        permissionListener.onPermissionDenied();
                    }
                }
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // An empty grantResults, as from an interrupted request, counts as not granted.
            boolean allSuccess = grantResults.length > 0;
            // Example: asking for [A, B] with A granted and B denied removes A from cache, leaves
            // {B}, and takes the denied branch.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allSuccess = false;
                }else {
                    if(cache != null){
                        cache.remove(permissions[i]);
                    }
                }
            }
            if(allSuccess){
                if(permissionListener != null) {
                    permissionListener.onPermissionGranted();
                }
            }else {
                if(goSetting){
                    FragmentActivity activity = getActivity();
                    if(activity != null){
                        showTips(activity);
                    }
                }else {
                    if(permissionListener != null) {
                        permissionListener.onPermissionDenied();
                    }
                }
            }
        }
    }

    private void showTips(Activity activity) {
       // The help string is parsed as in HelpUIDialog. An empty help string returns before any
       // dialog is shown, and the listener hears the denial.
       String qq = "";
        if(CallbackResultService.initResult != null){
          String  help = CallbackResultService.initResult.getHelpUrl();
            if(TextUtils.isEmpty(help)){
                if(permissionListener != null) {
                    permissionListener.onPermissionDenied();
                }
                return;
            }

            String[]  split = help.split("_");
            if(help.contains("群")){
                qq = String.format("%s_%s", split[0], split[1]);
            }else {
                qq = split[0];
            }
        }

        TipsDialog.getAndShow(activity, "已禁用权限，请手动授予", "存储、设备信息权限已禁用，需前往设置开启,才能正常体验游戏，若有疑问，请联系客服QQ"+qq,
                "打开设置", new TipsDialog.ActionListener() {
            @Override
            public void onClick(Dialog dialog) {

                // Opens this app's details page in system settings, but only if some activity
                // resolves the intent; otherwise a toast asks the user to grant the permissions
                // manually and the listener hears the denial.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                if (getContext().getPackageManager().queryIntentActivities(intent, PackageManager
                        .MATCH_DEFAULT_ONLY).size() > 0) {
                    // hasGoSetting is set just before the launch, so onActivityResult knows the
                    // result belongs to this trip to settings.
                    hasGoSetting = true;
                    startActivityForResult(intent, REQUEST_SETTING_CODE);
                } else {
                    Toast.makeText(getContext(), "请打开应用设置授权存储、设备信息权限", Toast.LENGTH_SHORT).show();

                    if(permissionListener != null) {
                        permissionListener.onPermissionDenied();
                    }
                }

            }

        });
    }


    public List<String> findDeniedPermissions(Activity activity, String...permission) {
        List<String> denyPermissions = new ArrayList<>();
        // Below Android M permissions are granted at install, so the list is empty; otherwise it
        // holds the given permissions not yet granted, in argument order.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return denyPermissions;
        }
        for (String value : permission) {
            if (ActivityCompat.checkSelfPermission(activity, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }



    protected interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }

}
