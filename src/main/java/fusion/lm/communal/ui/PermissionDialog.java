/*
 * Fills the shared auth layout with permission texts and maps its two buttons. Only the OK path
 * leaves the game, by opening the system settings page.
 */
package fusion.lm.communal.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import fusion.lm.communal.ui.view.AuthBaseDialog;
import fusion.lm.communal.utils.various.ResUtils;

/**
 * Tells the player that permissions are missing; OK opens the app's system settings.
 */
public class PermissionDialog extends AuthBaseDialog {

    public PermissionDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void doEngine() {
        // The text view and strings are looked up by name, so renaming tv_content or these string
        // names breaks this dialog.
        TextView tvContent = findViewById(findId("tv_content"));
        tvContent.setText(ResUtils.getInstance().getStringResByName("fusion_permission_content"));
        tvOk.setText(ResUtils.getInstance().getStringResByName("fusion_permission_settings"));
    }

    @Override
    public String getContainerLayout() {
        return "fusion_auth_content";
    }

    @Override
    public String getTitle() {
        return mContext.getString(ResUtils.getInstance().getStringResByName("fusion_permission_title"));
    }

    @Override
    public void onClickOk() {
        // The dialog is closed before settings open, and nothing here checks the permissions again
        // when the player comes back.
        dismiss();
        // The package: uri built from this app's own package name selects its application details
        // page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mContext.getPackageName(), null));
        mContext.startActivity(intent);
    }

    @Override
    public void onClickCancel() {
        dismiss();
    }
}
